/*
 * Shows an HTC-styled fake call screen. Name, number and image are read from extras the same way
 * as in IncomingCallActivity, the network operator name is shown and the default ringtone plays.
 * Answering starts a timeThread, which posts a timeRunnable to the UI thread once a second to
 * advance an mm:ss counter, and swaps the waiting buttons for the in-call buttons. Declining stops
 * the ringtone and finishes. Ending the call finishes, and onDestroy then stops the ringtone and
 * interrupts the timer thread.
 */
package com.aldelin.fakecallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vtargetapps.fakecall.sms.R;

public class IncommingActivityHTC extends Activity {

	Button wait_answer,wait_endcall,board,end_call,people;

	private ImageView imgIncommingCall;
	TextView incoming_call_text;

	private TextView txtCallerName;
	private TextView txtCallerPhone;
    private TextView sim_name;

	Bitmap bitmapFromGalery;
	ImageView htc_mute,htc_speaker;
	
    private Integer imageResId;
    Boolean isBitmap;
	String name = "";
	String phoneNumber = "";
    
    public static Ringtone ringtone;
    
    private Sensor ProxymitySensor;

    private RelativeLayout incall_fullscreen_black;

    private Chronometer tvChronometer; 

    timeThread thread;


	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);  
	  setContentView(R.layout.incalllayout_htc);

		Bundle bundle = getIntent().getExtras();
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The operator name shown in place of a SIM label comes from TelephonyManager.
        String simname = telephonyManager.getNetworkOperatorName();

        sim_name = (TextView)findViewById(R.id.sim_name);
        sim_name.setText(simname);
        incoming_call_text = (TextView)findViewById(R.id.incoming_call_text);
        // From API 14 on, both labels are set to 17sp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            sim_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            incoming_call_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
		imgIncommingCall = (ImageView) findViewById(R.id.photoIV);
		txtCallerName = (TextView) findViewById(R.id.nameTV);
		txtCallerPhone = (TextView) findViewById(R.id.numberTV);

        tvChronometer = (Chronometer) findViewById(R.id.time);
        incall_fullscreen_black = (RelativeLayout)findViewById(R.id.incall_fullscreen_black);

        htc_mute = (ImageView)findViewById(R.id.htc_mute);
        htc_speaker = (ImageView)findViewById(R.id.htc_speaker);

        wait_answer = (Button)findViewById(R.id.wait_answer);
        wait_endcall = (Button)findViewById(R.id.wait_endcall);
        board = (Button)findViewById(R.id.board);
        end_call = (Button)findViewById(R.id.end_call);
        people = (Button)findViewById(R.id.people);

		name = bundle.getString("name");
		txtCallerName.setText(name);
		phoneNumber = bundle.getString("phone");
		txtCallerPhone.setText(phoneNumber);

		// Same scheme as IncomingCallActivity: isBitmap picks whether "image" is a bitmap or a
		// drawable id.
		isBitmap = bundle.getBoolean("isBitmap");
		if (isBitmap)
        {
			bitmapFromGalery = bundle.getParcelable("image");

			if(bitmapFromGalery == null)
            {
				imgIncommingCall.setImageResource(R.drawable.img_blank);
			}
          else{
				imgIncommingCall.setImageBitmap(bitmapFromGalery);
			}
		} else {
			imageResId = bundle.getInt("image");
			imgIncommingCall.setImageResource(imageResId);
		}

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if (notification == null){
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);

        ringtone.play();

        wait_endcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringtone.stop();
                finish();
            }
        });

        wait_answer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The answer button is hidden further down this handler, so this runs once
                        // per screen. The thread keeps ticking until onDestroy interrupts it.
                        thread = new timeThread();
                        thread.start();

                        ringtone.stop();
                        incoming_call_text.setVisibility(View.GONE);
                        htc_mute.setImageResource(R.drawable.mute_rest);
                        htc_mute.setBackgroundResource(R.drawable.htc_but_backg);
                        htc_speaker.setImageResource(R.drawable.speaker_on_rest);
                        htc_speaker.setBackgroundResource(R.drawable.htc_but_backg);
                        wait_answer.setVisibility(View.GONE);
                        wait_endcall.setVisibility(View.GONE);
                        board.setVisibility(View.VISIBLE);
                        end_call.setVisibility(View.VISIBLE);
                        people.setVisibility(View.VISIBLE);
                        tvChronometer.setVisibility(View.VISIBLE);
                    }
                }
        ); 

        end_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ringtone was already stopped on answer; onDestroy stops it again and ends
                // the timer thread.
                finish();
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ringtone.stop();
		// thread is still null if the call was never answered.
		if (thread != null) {
			thread.interrupt();
		}
	}

/**
 * Inner class so it can post to this activity and update tvChronometer. sec and min are changed
 * only inside timeRunnable, which runs on the UI thread, so the updates happen one after another.
 */
class timeThread extends Thread {

    int sec = 0;
    int min = 0;

    @Override
    public void run() {
        // An interrupt during sleep throws and breaks out; an interrupt at any other time sets the
        // flag checked here.
        while (!isInterrupted()) {
            try {
                Thread.sleep(1000);  //1000ms = 1 sec
                IncommingActivityHTC.this.runOnUiThread(new timeRunnable());
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    class timeRunnable implements Runnable {
        @Override
        public void run(){ 

            // Each tick adds one second and rolls 60 seconds into a minute; for example, 65 ticks
            // give min=1, sec=5.
            sec++;

                if (sec == 60){
                    min++;
                    sec = 0;
                }
                // The four branches zero-pad minutes and seconds separately: 1:05 shows "01:05",
                // 12:07 shows "12:07", and minutes past 99 show three digits.
                if (sec < 10 && min < 10){
                    tvChronometer.setText("0"+Integer.toString(min) +":0"+Integer.toString(sec));
                }
                else if(sec < 10 && min >= 10){
                    tvChronometer.setText(Integer.toString(min) + ":0"+Integer.toString(sec));
                }
                else if(sec >= 10 && min < 10){
                    tvChronometer.setText("0"+Integer.toString(min) + ":"+Integer.toString(sec));
                }
                else
                {
                    tvChronometer.setText(Integer.toString(min) + ":"+Integer.toString(sec));
                }

        }
    }

}
}
