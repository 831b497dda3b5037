package com.aldelin.fakecallsms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.vtargetapps.fakecall.sms.R;

/**
 * Form for scheduling a fake call. It collects a name, a phone number and the call screen's theme,
 * then sets an alarm that broadcasts them to MyCallReceiver.
 */
public class DirectCallActivity extends Activity implements AdapterView.OnItemSelectedListener {

	EditText edtName, edtPhone;
	Spinner themeSpinner;
	String name;
	String phoneNumber;
	Integer delyTimeInMs = 5000;

	/**
	 * Set in onStart. IncomingCallActivity cancels the pending alarm through it once a call is
	 * answered.
	 */
	private static DirectCallActivity inst;

	public static DirectCallActivity instance() {
		return inst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_call);

		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		themeSpinner = (Spinner) findViewById(R.id.spinner1);

		// Spinner positions 0 to 4 stand for theme ids 1 to 5.
		themeSpinner.setSelection(AppPreferences.restoreCurrentTheme(this) - 1);
		themeSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Checks run in order: name, then phone. The first empty one shows a toast and nothing is
	 * scheduled.
	 */
	public void OnFakeCallClick(View v) {

		if (edtName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Name is empty!",
					Toast.LENGTH_SHORT).show();
		} else if (edtPhone.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Phone is empty!",
					Toast.LENGTH_SHORT).show();
		} else {
			name = edtName.getText().toString();
			phoneNumber = edtPhone.getText().toString();

			SetAlarm(this, delyTimeInMs);
			finish();
		}
	}

	public void SetAlarm(Context context, int delyTimeInMs) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		Intent i = new Intent(context, MyCallReceiver.class);
		i.putExtra("name", name);
		i.putExtra("phone", phoneNumber);
		i.putExtra("theme", AppPreferences.restoreCurrentTheme(context));

		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delyTimeInMs, pi);
	}

	public void CancelAlarm(Context context) {

		Intent intent = new Intent(context, MyCallReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {
		AppPreferences.saveCurrentTheme(this, pos + 1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}
}
