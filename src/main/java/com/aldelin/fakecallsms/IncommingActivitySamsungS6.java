/*
 * Shows a simulated incoming call screen. onCreate fills the caller name, number and photo from
 * the launching intent's extras and starts the default ringtone, or the notification sound if no
 * ringtone is set. Tapping receive runs callReceived to switch the screen to in-call mode, stops
 * the ringtone and starts timeThread. That thread posts a timeRunnable to the UI thread each
 * second to advance an mm:ss counter. Reject or end call stops the ringtone and finishes the
 * activity, and onDestroy stops the ringtone again and interrupts the counter thread.
 */
package com.aldelin.fakecallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vtargetapps.fakecall.sms.R;

public class IncommingActivitySamsungS6 extends Activity implements View.OnClickListener {

    /**
     * Created in callReceived with its base set at the moment of answering; the time shown on
     * screen is written by timeThread into tvChronometer instead.
     */
    private Chronometer timeMeter;

    /**
     * Static so the ringtone started in onCreate can be stopped from onClick and onDestroy. Each
     * new instance overwrites it.
     */
    public static Ringtone ringtone; // ringtone

    private ImageView receive, reject, end_call; // buttons

    /**
     * Set to true by callReceived, while isCall is set to false there, marking the switch from
     * ringing to answered.
     */
    public boolean noCall = false;
    boolean isCall = true;
    private Sensor ProxymitySensor;

    private TextView txtCallerName; // name of caller
    private TextView txtCallerPhone; // phone of caller

    private RelativeLayout up_layout;

    private RelativeLayout down_layout;
    private TextView incomingTV, hold, handle;
    private LinearLayout endcall_layout;
    private RelativeLayout receive_layout;
    private RelativeLayout incall_fullscreen_black;
    private ImageView imgIncommingCall;
    private Chronometer tvChronometer;
    private ImageView speaker;

    Bitmap bitmapFromGalery;
    Boolean isBitmap;
    private Integer imageResId;

    String name = "";
    String phoneNumber = "";

    /**
     * Stays null until receive is tapped, which is why onDestroy checks it before interrupting.
     */
    timeThread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomming_gs6);
        // The launching intent must carry extras, because they are read below with no null check.
        Bundle extras = this.getIntent().getExtras();

        up_layout = (RelativeLayout) findViewById(R.id.up_layout);
        down_layout = (RelativeLayout) findViewById(R.id.down_layout);

        incomingTV = (TextView) findViewById(R.id.incomingTV);
        hold = (TextView) findViewById(R.id.hold);
        hold.setText("HOLD");
        imgIncommingCall = (ImageView) findViewById(R.id.photoIV);
        txtCallerName = (TextView) findViewById(R.id.nameTV);
        txtCallerPhone = (TextView) findViewById(R.id.numberTV);
        tvChronometer = (Chronometer) findViewById(R.id.time);

        receive_layout = (RelativeLayout) findViewById(R.id.receive_layout);
        // The answer controls start visible and the end-call controls hidden; callReceived swaps
        // them.
        receive_layout.setVisibility(View.VISIBLE);
        receive = (ImageView) findViewById(R.id.receive);
        receive.setOnClickListener(this);
        reject = (ImageView) findViewById(R.id.reject);
        reject.setOnClickListener(this);

        handle = (TextView) findViewById(R.id.handle);
        handle.setText("REJECT CALL WITH MESSAGE");

        endcall_layout = (LinearLayout) findViewById(R.id.endcall_layout);
        endcall_layout.setVisibility(View.GONE);
        end_call = (ImageView) findViewById(R.id.end_call);
        end_call.setOnClickListener(this);

        incall_fullscreen_black = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);

        speaker = (ImageView) findViewById(R.id.speaker);
        speaker.setOnClickListener(this);

        isCall = true;

        name = extras.getString("name");
        txtCallerName.setText(name);

        phoneNumber = extras.getString("phone");
        txtCallerPhone.setText(phoneNumber);

        // Missing "isBitmap" reads as false, so "image" is then taken as a drawable id, and a
        // missing id reads as 0. The two forms match what MyCallReceiver puts in the intent.
        isBitmap = extras.getBoolean("isBitmap");
        if (isBitmap) {
            bitmapFromGalery = extras.getParcelable("image");
            if (bitmapFromGalery == null) {
                imgIncommingCall.setImageResource(R.drawable.img_blank);
            } else imgIncommingCall.setImageBitmap(bitmapFromGalery);
        } else {
            imageResId = extras.getInt("image");
            imgIncommingCall.setImageResource(imageResId);
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        }
        ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), alarmSound);
        // Keeps ringing until a button in onClick or onDestroy stops it.
        ringtone.play();


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receive:
                callReceived();
                ringtone.stop();
                thread = new timeThread();
                thread.start();
                break;
            case R.id.reject:
                ringtone.stop();
                finish();
                break;

            case R.id.end_call:
                ringtone.stop();
                finish();
                break;


            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ringtone.stop();
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void callReceived() {
        // Height 0 lets the weights split the space. At 404 to 826, the upper area takes about a
        // third (404/1230) once the call is answered.
        up_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,404));
        down_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,826));

        // Hides the incoming label and answer buttons, then shows the timer, hold label and
        // end-call controls.
        incomingTV.setVisibility(View.GONE);
        receive_layout.setVisibility(View.GONE);

        tvChronometer.setVisibility(View.VISIBLE);
        hold.setVisibility(View.VISIBLE);
        endcall_layout.setVisibility(View.VISIBLE);




        noCall = true;
        isCall = false;

        timeMeter = new Chronometer(getApplicationContext());
        timeMeter.setBase(SystemClock.elapsedRealtime());
        timeMeter.start();


        // Makes the hardware volume keys adjust the voice call stream while "in call".
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);


    }

    /**
     * min and sec belong to the thread object but are changed only by timeRunnable on the UI
     * thread, so they are never touched from two threads.
     */
    class timeThread extends Thread {
        int min = 0;
        int sec = 0;

        @Override
        public void run() {

            while (true) {
                try {

                    // The loop ends either here or through InterruptedException when interrupt()
                    // hits during sleep.
                    if (isInterrupted()) {
                        break;
                    }
                    Thread.sleep(1000);
                    // Counting happens in the posted runnable so that the view is updated on the
                    // UI thread.
                    runOnUiThread(new timeRunnable());
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        class timeRunnable implements Runnable {
            @Override
            public void run() {

                // Example: at 0:59 the tick makes sec 60, which rolls over to min 1 and sec 0 and
                // shows "01:00". Each field below 10 gets a leading "0", while minutes above 99
                // show three digits, such as "125:07".
                sec++;


                if (sec == 60) {
                    min++;
                    sec = 0;
                }
                if (sec < 10 && min < 10) {
                    tvChronometer.setText("0" + Integer.toString(min) + ":0" + Integer.toString(sec));

                } else if ((sec < 10) && (min >= 10)) {

                    tvChronometer.setText(Integer.toString(min) + ":0" + Integer.toString(sec));

                } else if ((sec >= 10) && (min < 10)) {


                    tvChronometer.setText("0" + Integer.toString(min) + ":" + Integer.toString(sec));
                } else
                    tvChronometer.setText(Integer.toString(min) + ":" + Integer.toString(sec));
            }
        }
        }

    }
