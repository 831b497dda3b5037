/*
 * Collects a contact name, a phone number, three message texts and an optional cropped picture,
 * then schedules a one-shot broadcast to MyCallReceiver after a delay picked from a spinner. The
 * picture takes a chain of activity results: OnChooseImageClick starts Crop.pickImage,
 * onActivityResult hands the pick to beginCrop, and the crop result comes back to handleCrop.
 * handleCrop shows the decoded image and saves a JPEG copy whose path is kept in
 * imageFromGalleryPath. OnFakeSMSClick checks the fields and copies them into the instance fields,
 * and SetAlarm reads those fields and the bitmap, so it must run after they are set.
 */
package com.aldelin.fakecallsms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.vtargetapps.fakecall.sms.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class DirectFakeSMS extends Activity implements AdapterView.OnItemSelectedListener {

	EditText edtName, edtPhone, edtMsg1, edtMsg2, edtMsg3;
	TextView txtTest;
	ImageView imgImage, imgCamera;
	Spinner timeSpinner;
	/**
	 * Request code for the contact picker, matched against reqCode in the switch in
	 * onActivityResult.
	 */
	private static final int PICK_CONTACT = 1;
	String name;
	String phoneNumber;
	String msg1;
	String msg2;
	String msg3;
	/**
	 * Stays null until a crop succeeds; SetAlarm treats null as "use the blank drawable" and then
	 * overwrites this field with a 250x250 scaled copy.
	 */
	Bitmap bitmapFromGalery = null;
	Integer imageResId;
	AlarmManager alarmManager;
	/**
	 * Starts at 5000 ms to match spinner position 0; onItemSelected overwrites it.
	 */
	Integer delyTimeInMs = 5000;
	private List<CallItem> callLists;
	String imageFromGalleryPath = "";
	/**
	 * Stays -1 when the intent has no extras, and only -1 allows image picking. getInt returns 0
	 * for a missing key, so any extras bundle without "selected" gives 0 and blocks picking.
	 */
	int selectedSuggestedItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_sms);

		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtMsg1 = (EditText) findViewById(R.id.edtMsg1);
		edtMsg2 = (EditText) findViewById(R.id.edtMsg2);
		edtMsg3 = (EditText) findViewById(R.id.edtMsg3);
		imgImage = (ImageView) findViewById(R.id.imgImage);
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		timeSpinner = (Spinner) findViewById(R.id.spinner1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedSuggestedItem = bundle.getInt("selected");
		}

		timeSpinner.setOnItemSelectedListener(this);

		txtTest = (TextView) findViewById(R.id.txtTest);

		// Uses the same receiver and request code 0 as SetAlarm, so an alarm still pending from an
		// earlier SetAlarm is dropped here.
		CancelAlarm(getApplicationContext());

	}

	public void OnChooseImageClick(View v) {
        if(selectedSuggestedItem == -1){
            Crop.pickImage(this);
        }
	}

	public void OnChooseContactClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// A successful pick goes straight on to cropping; the switch below still runs for every
		// request code.
		if (reqCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(data.getData());
		}

		switch (reqCode) {
		case PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null,
						null, null);
				// Every row rewrites the name field, and the inner loop rewrites the phone field
				// once per number, so the last number read is what stays.
				while (c.moveToNext()) {
					String id = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					edtName.setText(name);

					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER comes back as a numeric string, so it is parsed before the
					// greater-than-zero test.
					if (Integer.parseInt(hasPhone) > 0) {
						// Reads the phone-data rows for this contact, passing the id as a bound
						// selection argument.
						Cursor pCur = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);
						while (pCur.moveToNext()) {
							String phoneNo = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							edtPhone.setText(phoneNo);
						}
						pCur.close();
					}
				}
				c.close();
				break;
			}
			// falls through when no contact was picked
		case Crop.REQUEST_CROP:
			try {
				handleCrop(resultCode, data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void beginCrop(Uri source) {
	    // Each crop goes to the same cache file, "cropped", so a new crop replaces the last one.
	    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
	    Crop.of(source, outputUri).asSquare().start(this);
	}
	
	private void handleCrop(int resultCode, Intent result) throws FileNotFoundException {
	    if (resultCode == RESULT_OK) {
			// Without read-write external storage nothing is decoded or saved, and
			// bitmapFromGalery and imageFromGalleryPath keep their earlier values.
			if (isExternalStorageAvailable()) {
				File dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/FakeCallImages");
				dir.mkdirs();
				
				Random r = new Random();
				// nextInt(98999) gives 0..98998, so the suffix is 1000..99998, e.g. 4821 gives
				// cropped_image_4821.jpg.
				int randomNumber = r.nextInt(99999-1000) + 1000;
				
				InputStream image_stream;
				try {
					image_stream = getContentResolver().openInputStream(Crop.getOutput(result));
					imageFromGalleryPath = dir.toString() + "/cropped_image_" + Integer.toString(randomNumber) + ".jpg";
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFromGalleryPath));
					bitmapFromGalery = BitmapFactory.decodeStream(image_stream);
					image_stream.close();
					imgImage.setImageBitmap(bitmapFromGalery);
					
					// JPEG at quality 90; SetAlarm later reads this file back by path instead of
					// using the in-memory bitmap.
					bitmapFromGalery.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					
					bos.flush();
					bos.close();					
					
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}				
	        }else{
	        	Toast.makeText(this, "No SD card available. This call will not be saved!", Toast.LENGTH_SHORT).show();
	        }			
	    } else if (resultCode == Crop.RESULT_ERROR) {
	        Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
	    }	   
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; read-only media and every other state give false.
	 */
	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		Boolean isAvailable;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isAvailable = false;
		} else {
			isAvailable = false;
		}
		return isAvailable;
	}

	/**
	 * Checks run in order: name, then phone, then all three messages. The first empty field shows
	 * a toast and stops. Fields checked before it have already been copied, for example name is
	 * stored even when phone is empty.
	 */
	public void OnFakeSMSClick(View v) {

		if (edtName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Name is empty!",
					Toast.LENGTH_SHORT).show();
		} else {
			name = edtName.getText().toString();
			if (edtPhone.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "Phone is empty!",
						Toast.LENGTH_SHORT).show();
			} else {
				phoneNumber = edtPhone.getText().toString();
				if (edtMsg1.getText().toString().equals("")
						|| edtMsg2.getText().toString().equals("")
						|| edtMsg3.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							"Write all messages!", Toast.LENGTH_SHORT).show();
				} else {
					msg1 = edtMsg1.getText().toString();
					msg2 = edtMsg2.getText().toString();
					msg3 = edtMsg3.getText().toString();

					// Must come before finish, since SetAlarm reads the fields that were just
					// copied.
					SetAlarm(this, delyTimeInMs);
					finish();
				}
			}
		}
	}

	/**
	 * The delyTimeInMs parameter hides the field of the same name; OnFakeSMSClick passes the
	 * field's value.
	 */
	public void SetAlarm(Context context, int delyTimeInMs) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		Intent i = new Intent(context, MyCallReceiver.class);
		i.putExtra("name", name);
		i.putExtra("msg1", msg1);
		i.putExtra("msg2", msg2);
		i.putExtra("msg3", msg3);
		i.putExtra("phone", phoneNumber);
		i.putExtra("is_fake_sms", true);

		// Both branches scale to 250x250. With no crop the blank drawable is used; otherwise the
		// saved JPEG is decoded again from imageFromGalleryPath.
		if (bitmapFromGalery == null) {
			bitmapFromGalery = getResizedBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.img_blank), 250, 250);
		} else {
			bitmapFromGalery = getResizedBitmap(
					BitmapFactory.decodeFile(imageFromGalleryPath), 250, 250);
		}
		i.putExtra("bitmap", bitmapFromGalery);

		// FLAG_CANCEL_CURRENT drops any matching PendingIntent so the new extras are the ones
		// delivered. Request code 0 and the target class are what CancelAlarm matches on, because
		// intent extras play no part in PendingIntent matching.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Wall-clock trigger that can wake the device; for example, a 30000 ms delay fires 30
		// seconds after now.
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
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {

		// Positions 0..8 map to 5 s, 10 s, 30 s, 1 min, 5 min, 15 min, 30 min, 45 min and 1 h; for
		// example, position 4 gives 5 × 60 × 1000 = 300000 ms. Any other position falls back to 5
		// s, and the print calls only write to standard output.
		switch (pos) {
		case (0):
			delyTimeInMs = 5000;
			System.out.print("5sec");
			break;
		case (1):
			delyTimeInMs = 10000;
			System.out.print("10");

			break;
		case (2):
			delyTimeInMs = 30000;
			System.out.print("30");
			break;
		case (3):
			delyTimeInMs = 60000;
			System.out.print("1");
			break;
		case (4):
			delyTimeInMs = 300000;
			System.out.print("5");

			break;
		case (5):
			delyTimeInMs = 900000;
			System.out.print("15");
			break;
		case (6):
			delyTimeInMs = 1800000;
			System.out.print("30");
			break;
		case (7):
			delyTimeInMs = 2700000;
			System.out.print("45");
			break;
		case (8):
			delyTimeInMs = 3600000;
			System.out.print("1h");
			break;
		default:
			delyTimeInMs = 5000;
			System.out.print("5sec");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Takes the height before the width and scales each axis on its own, so the aspect ratio is
	 * not kept. For example, a 500x1000 image with 250, 250 gives scaleWidth 0.5 and scaleHeight
	 * 0.25.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * The first pass reads only the image bounds. The loop then doubles scale while both
	 * dimensions, divided by scale and by 2, stay at least 250. For example, 2000x1500 goes 1 → 2
	 * → 4 and stops because 1500/4/2 = 187 < 250; the second pass decodes with inSampleSize 4,
	 * about 500x375.
	 */
	public Bitmap decodeFile(InputStream image_stream) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(image_stream, null, o);

		final int REQUIRED_SIZE = 250;
		int width_fileFromSD = o.outWidth;
		int height_fileFromSD = o.outHeight;
		int scale = 1;

		while (true) {
			if (width_fileFromSD / scale / 2 < REQUIRED_SIZE
					|| height_fileFromSD / scale / 2 < REQUIRED_SIZE) {
				break;
			}
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeStream(image_stream, null, o2);

	}
	

}
