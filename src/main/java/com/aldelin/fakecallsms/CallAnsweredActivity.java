/*
 * Shows an in-progress call screen. The layout is chosen by a theme extra, and the caller's name,
 * phone and picture come from the intent. A background thread wakes once a second and posts a tick
 * to the UI thread, which advances an mm:ss call timer. Ending the call opens the home screen and
 * finishes the activity, and onDestroy interrupts the timer thread so it stops.
 */
package com.aldelin.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtargetapps.fakecall.sms.R;

public class CallAnsweredActivity extends Activity {


    ImageView imgIncommingCall;
    TextView txtCallTimer;
    /**
     * Defaults to 1, but a missing "theme" key in existing extras reads as 0 through getInt.
     */
    int currentThemeId = 1;
    timeThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = this.getIntent().getExtras();

        if (extra != null) {

            // Themes 1 to 3 each select a layout; any other value matches no case, and no layout
            // is set.
            currentThemeId = extra.getInt("theme");

            switch (currentThemeId) {

                case 1:
                    setContentView(R.layout.activity_answered_calll);
                    break;
                case 2:
                    setContentView(R.layout.activity_answered_call_lollipop);
                    break;
                case 3:
                    setContentView(R.layout.activity_answered_call_lg);
                    break;
            }


            txtCallTimer = (TextView) findViewById(R.id.txtCallTimer);
            imgIncommingCall = (ImageView) findViewById(R.id.imgIncommingCall);


            TextView txtCallerName = (TextView) findViewById(R.id.txtCallerName);
            TextView txtCallerPhone = (TextView) findViewById(R.id.txtCallerPhone);

            // Chooses how to read "image": as a Bitmap parcelable when true, or as a drawable
            // resource id when false.
            Boolean isBitmap = extra.getBoolean("isBitmap");

            if (isBitmap) {

                Bitmap b = extra.getParcelable("image");

                // A missing bitmap falls back to a blank drawable, so no earlier picture is left
                // showing.
                if (b == null) {
                    imgIncommingCall.setImageResource(R.drawable.img_blank);
                } else {
                    imgIncommingCall.setImageBitmap(b);
                }

            } else {
                imgIncommingCall.setImageResource(extra.getInt("image"));

            }


            txtCallerName.setText(extra.getString("name"));

            // Only theme 3 puts the "Mobile " label in front of the number.
            if (currentThemeId == 3 ) {
                txtCallerPhone.setText("Mobile " + extra.getString("phone"));
            } else {
                txtCallerPhone.setText(extra.getString("phone"));
            }

        }

        //Start timer here
        thread = new timeThread();
        thread.start();

    }

    public void OnEndCallClick(View view) {

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        finish();


    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread from sleep, and its catch returns. If the interrupt lands
        // between sleeps, the loop test sees it instead.
        thread.interrupt();
    }


    /**
     * sec and min are only changed inside timeRunnable, which always runs on the UI thread, so a
     * single thread updates them.
     */
    class timeThread extends Thread {

        int sec = 0, min = 0;

        @Override
        public void run() {

            while (!isInterrupted()) {
                try {
                    Thread.sleep(1000);
                    // A fresh runnable is posted for every tick, because views may only be changed
                    // on the UI thread.
                    runOnUiThread(new timeRunnable());
                } catch (InterruptedException e) {
                    return;
                }
            }

        }


        class timeRunnable implements Runnable {

            @Override
            public void run() {

                sec++;

                // Rolls seconds into minutes: when sec reaches 60 after 0:59, min becomes 1 and
                // sec becomes 0, which shows "01:00".
                if (sec == 60) {
                    min++;
                    sec = 0;
                }

                // The four branches pad each part to two digits; for example, min 3 and sec 7
                // gives "03:07", and min 12 and sec 5 gives "12:05". Minutes have no cap, so from
                // 100 they print three digits.
                if (sec < 10 && min < 10) {
                    txtCallTimer.setText("0" + Integer.toString(min) + ":0" + Integer.toString(sec));
                } else if (sec < 10 && min >= 10) {
                    txtCallTimer.setText(Integer.toString(min) + ":0" + Integer.toString(sec));

                } else if (sec >= 10 && min < 10) {
                    txtCallTimer.setText("0" + Integer.toString(min) + ":" + Integer.toString(sec));
                } else {
                    txtCallTimer.setText(Integer.toString(min) + ":" + Integer.toString(sec));
                }
            }
        }

    }

}
