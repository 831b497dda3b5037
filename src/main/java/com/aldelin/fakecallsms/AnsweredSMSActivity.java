/*
 * Shows a scripted text conversation with one contact. onCreate reads the contact's name, phone,
 * three incoming messages and an optional avatar from the launching intent, then binds six
 * alternating rows: odd rows are the contact's and even rows hold the user's replies.
 * onSendMessageClick fills the reply rows, and the two runnables show the contact's later messages
 * ten seconds after each of the first two replies. numMessages is the step counter that the click
 * handler and the runnables advance in turn, which keeps the rows appearing in order.
 */
package com.aldelin.fakecallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vtargetapps.fakecall.sms.R;

public class AnsweredSMSActivity extends Activity {

    /**
     * msg1, msg2 and msg3 are the contact's lines for rows 1, 3 and 5. All five strings stay null
     * when the intent carries no extras.
     */
    String name, phone, msg1, msg2, msg3;
    /**
     * Avatar shown beside each incoming row. When it is null, those image views keep whatever the
     * layout gives them.
     */
    Bitmap bitmap;

    ImageView imgMsg1, imgMsg3, imgMsg5;
    TextView txtName, txtPhone, txtMsg1, txtMsg2, txtMsg3, txtMsg4, txtMsg5, txtMsg6;
    /**
     * Code here only ever sets rows 2 to 6 visible. Nothing hides a row again, and row 1 is never
     * changed.
     */
    LinearLayout layMsg1, layMsg2, layMsg3, layMsg4, layMsg5, layMsg6;

    EditText editText;


    /**
     * Conversation step. Steps 1, 3 and 5 accept a reply. A send moves 1 to 2 and 3 to 4, where
     * sends are ignored until the runnables move 2 to 3 and 4 to 5; a send at 5 moves to 6, and
     * after that sends are ignored.
     */
    int numMessages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answered_sms);

        // With no extras, the text views below are set to null strings, which TextView shows as
        // empty text.
        Bundle extra = this.getIntent().getExtras();

        if (extra != null) {

            name = extra.getString("name");
            phone = extra.getString("phone");
            msg1 = extra.getString("msg1");
            msg2 = extra.getString("msg2");
            msg3 = extra.getString("msg3");

            bitmap = extra.getParcelable("bitmap");


        }

        layMsg1 = (LinearLayout) findViewById(R.id.layMsg1);
        layMsg2 = (LinearLayout) findViewById(R.id.layMsg2);
        layMsg3 = (LinearLayout) findViewById(R.id.layMsg3);
        layMsg4 = (LinearLayout) findViewById(R.id.layMsg4);
        layMsg5 = (LinearLayout) findViewById(R.id.layMsg5);
        layMsg6 = (LinearLayout) findViewById(R.id.layMsg6);


        txtName = (TextView) findViewById(R.id.txtName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtMsg1 = (TextView) findViewById(R.id.txtMsg1);
        txtMsg2 = (TextView) findViewById(R.id.txtMsg2);
        txtMsg3 = (TextView) findViewById(R.id.txtMsg3);
        txtMsg4 = (TextView) findViewById(R.id.txtMsg4);
        txtMsg5 = (TextView) findViewById(R.id.txtMsg5);
        txtMsg6 = (TextView) findViewById(R.id.txtMsg6);

        imgMsg1 = (ImageView) findViewById(R.id.imgMsg1);
        imgMsg3 = (ImageView) findViewById(R.id.imgMsg3);
        imgMsg5 = (ImageView) findViewById(R.id.imgMsg5);


        editText = (EditText) findViewById(R.id.editText);


        txtName.setText(name);
        txtPhone.setText(phone);
        txtMsg1.setText(msg1);

        // Only the first incoming row is given the avatar now; rows 3 and 5 get it when their
        // runnables run.
        if (bitmap != null) {

            imgMsg1.setImageBitmap(bitmap);

        }


    }

    /**
     * Each accepted send copies the typed text into the next reply row, clears the box and hides
     * the keyboard. Steps without a case (2, 4 and 6 and above) fall out of the switch and do
     * nothing. The empty check compares with "" exactly, so a message of only spaces is accepted.
     */
    public void onSendMessageClick(View view) {

        switch (numMessages) {
            case 1:
                // An empty message leaves numMessages unchanged, so the user can type and send
                // again at the same step.
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_LONG).show();
                    break;

                }

                layMsg2.setVisibility(View.VISIBLE);
                txtMsg2.setText(editText.getText().toString());

                // The box is cleared after its text has been copied into the row, so the copy is
                // not lost.
                editText.setText("");
                hideSoftKeyboard();

                // The contact's next message shows 10,000 ms (10 s) after the reply. The step waits
                // at 2 and moves to 3 when it does.
                numMessages = 2;
                new Handler().postDelayed(new smsRunnable(), 10000);
                break;

            case 3:

                if (editText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_LONG).show();
                    break;

                }

                layMsg4.setVisibility(View.VISIBLE);
                txtMsg4.setText(editText.getText().toString());

                editText.setText("");
                hideSoftKeyboard();

                // Same sequence as step 1, but it uses row 4 and schedules sms2Run, which reveals
                // row 5.
                numMessages = 4;
                new Handler().postDelayed(new sms2Run(), 10000);
                break;

            case 5:

                if (editText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Message is empty", Toast.LENGTH_LONG).show();
                    break;

                }

                layMsg6.setVisibility(View.VISIBLE);
                txtMsg6.setText(editText.getText().toString());

                editText.setText("");

                hideSoftKeyboard();


                // Moves step 5 to 6 and schedules no runnable, so the user's reply is the last row
                // shown.
                numMessages ++;

                break;


        }
    }

    /**
     * Hides the keyboard using the window token of the view that currently has focus. Flag 0 adds
     * no extra hide conditions.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 0);
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * The Handler is created on the main thread in onSendMessageClick, so this runs on that thread
     * and can change views directly. The step is set to 3 last, so sends are accepted only once
     * row 3 is on screen.
     */
    class smsRunnable implements Runnable {

        @Override
        public void run() {

        layMsg3.setVisibility(View.VISIBLE);
        txtMsg3.setText(msg2);

            if (bitmap != null) {

                imgMsg3.setImageBitmap(bitmap);

            }

            numMessages = 3;

        }
    }


    /**
     * Works like smsRunnable, but shows msg3 in row 5 and opens step 5, the final reply.
     */
    class sms2Run implements Runnable {

        @Override
        public void run() {

        layMsg5.setVisibility(View.VISIBLE);
        txtMsg5.setText(msg3);

            if (bitmap != null) {

                imgMsg5.setImageBitmap(bitmap);

            }


            numMessages = 5;

        }
    }
}
