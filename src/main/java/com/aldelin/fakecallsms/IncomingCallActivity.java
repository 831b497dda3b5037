/*
 * Shows a fake incoming-call screen from intent extras. The "theme" value picks one of three
 * layouts, name, number and a bitmap or drawable id fill the views, and the default ringtone
 * plays. A horizontal fling on the answer area, or the LG buttons, either rejects or answers.
 * Answering passes the same extras on to CallAnsweredActivity and cancels the alarm through
 * DirectCallActivity.instance(). A proximity reading equal to the sensor's maximum range adds
 * lock-screen window flags. ringtone and inst are static, so they are shared across instances.
 */
package com.aldelin.fakecallsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtargetapps.fakecall.sms.R;

@SuppressLint("Wakelock")
public class IncomingCallActivity extends Activity implements
		SensorEventListener {

	private Sensor ProxymitySensor;
	private SensorManager mSensorManager;
	Bitmap bitmapFromGalery;
	Integer imageResId;
	Boolean isBitmap;
	TextView txtCallerName;
	TextView txtCallerPhone;
	LinearLayout layAnswerButtons;
	View.OnTouchListener gestureListener;
	ImageView imgIncommingCall;

	public static Ringtone ringtone;

	String name = "";
	String phoneNumber = "";
	int currentThemeId = 1;

	/**
	 * Set in onStart and read through instance(); null until the first onStart.
	 */
	private static IncomingCallActivity inst;

	public static IncomingCallActivity instance() {
		return inst;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		ProxymitySensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Registered here and unregistered in onDestroy, so events arrive for the whole life of
		// the activity.
		mSensorManager.registerListener(this, ProxymitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Values 1, 2 and 3 each pick a layout; the view lookups below depend on which layout
			// was set.
			currentThemeId = bundle.getInt("theme");
			switch (currentThemeId) {
			case (1):
				setContentView(R.layout.activity_incoming_call);
				break;
			case (2):
				setContentView(R.layout.activity_incoming_lollipop);
				break;
			case (3):
				setContentView(R.layout.activity_incoming_call_lg);
				break;
			}

			layAnswerButtons = (LinearLayout) findViewById(R.id.layAnswerButtons);
			imgIncommingCall = (ImageView) findViewById(R.id.imgIncommingCall);
			txtCallerName = (TextView) findViewById(R.id.txtCallerName);
			txtCallerPhone = (TextView) findViewById(R.id.txtCallerPhone);
			name = bundle.getString("name");
			txtCallerName.setText(name);
			phoneNumber = bundle.getString("phone");
            // Only theme 3 adds the "Mobile " label before the number.
            if (currentThemeId == 3){
                txtCallerPhone.setText("Mobile " + phoneNumber);
            }else{
                txtCallerPhone.setText(phoneNumber);
            }


			// isBitmap decides how the shared "image" key is read: as a parcelable bitmap or as a
			// drawable resource id.
			isBitmap = bundle.getBoolean("isBitmap");
			if (isBitmap)
            {
				bitmapFromGalery = bundle.getParcelable("image");

				// A missing bitmap falls back to the blank drawable.
				if (bitmapFromGalery == null) {
					imgIncommingCall.setImageResource(R.drawable.img_blank);
				}
				else {
					imgIncommingCall.setImageBitmap(bitmapFromGalery);
				}
			} else {
				imageResId = bundle.getInt("image");
				imgIncommingCall.setImageResource(imageResId);
			}

		}

		// Gesture detection
		gestureDetector = new GestureDetector(this,
				new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		// Routes raw touches on the answer area into the gesture detector so flings can be
		// recognised.
		layAnswerButtons.setOnTouchListener(gestureListener);

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		// Uses the default notification sound when no default ringtone URI exists.
		if (notification == null) {
			notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				notification);

		ringtone.play();

	}

	private GestureDetector gestureDetector;
	/**
	 * Swipe thresholds are in pixels; SWIPE_THRESHOLD_VELOCITY is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {

			try {
				// Vertical drift over 250 px cancels the gesture. Otherwise, moving from x=300 to
				// x=200 (more than 50 px to the left) at over 200 px/s rejects, and the same move
				// to the right answers.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					rejectCall();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					answerCall();
				}
			} catch (Exception e) {
			}
			// Exceptions are swallowed, and the method returns false after any fling.
			return false;
		}
	}

	private void answerCall() {
		Intent myIntent = new Intent(IncomingCallActivity.this, CallAnsweredActivity.class);
		myIntent.putExtra("name", name);
		myIntent.putExtra("phone", phoneNumber);
		// imageResId is null when the bitmap path was taken; "image" carries whichever form was in
		// use.
		myIntent.putExtra("imageResId", imageResId);
		myIntent.putExtra("isBitmap", isBitmap);
		myIntent.putExtra("theme", currentThemeId);

		if (isBitmap)
			myIntent.putExtra("image", bitmapFromGalery);
		else
			myIntent.putExtra("image", imageResId);

		// Starts the answered screen, closes this one, silences the ringtone and then cancels the
		// pending alarm through the DirectCallActivity instance.
		IncomingCallActivity.this.startActivity(myIntent);
		finish();
		ringtone.stop();
		DirectCallActivity.instance().CancelAlarm(getApplicationContext());
	}

	private void rejectCall() {
		finish();
		ringtone.stop();
	}

	
	
	/**
	 * Builds a PendingIntent matching SetAlarm's target and request code 0, then cancels it.
	 */
	public void CancelAlarm(Context context) {

		Intent intent = new Intent(context, MyCallReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * The LG layout's buttons take the same answer and reject paths as the fling.
	 */
	public void OnAnswerLGClick(View v) {
		answerCall();
	}
	
	public void OnDeclineLGClick(View v) {
		rejectCall();
	}

	@Override
	public void onBackPressed() {
		finish();
		ringtone.stop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Needs an exact match with the sensor's maximum range before the window flags are added.
		if (event.values[0] == event.sensor.getMaximumRange()) {
			UnlockMe();
		}
	}

	@SuppressLint("InlinedApi")
	private void UnlockMe() {
		// Dismisses the keyguard, lets the window show over the lock screen and turns the screen
		// on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(this);
	}

}
