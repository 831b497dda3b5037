/*
 * Robolectric tests for the fake-SMS side. They cover DirectFakeSMS's checks and scheduling, the
 * notification the alarm leads to and the chat it opens, and contact picking against a provider
 * registered by the test. They also cover picture picking and cropping with external storage
 * removed or mounted, the chat's timed exchange of messages and MyCallService's notification.
 * click and fireAlarm are package-visible and are reused by FakeCallTest, so changing them affects
 * both test classes.
 */
package com.aldelin.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.vtargetapps.fakecall.sms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FakeSmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Clicks every view in the window whose text equals the label, then idles the main looper so
     * work posted by the click runs before the test asserts.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches case-insensitive substrings, so this exact comparison
            // stops a label such as "Send" from also clicking a longer text that contains it.
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fireAlarm(AlarmManager alarms) throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so each alarm fires once. send() delivers the PendingIntent as
        // if its time had come.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every required field is filled here, so a test blanks only the field whose toast it checks.
     */
    private DirectFakeSMS smsForm() {
        DirectFakeSMS form = Robolectric.setupActivity(DirectFakeSMS.class);
        form.edtName.setText("Jane");
        form.edtPhone.setText("555-0100");
        form.edtMsg1.setText("Hi");
        form.edtMsg2.setText("Are you there?");
        form.edtMsg3.setText("Call me");
        return form;
    }

    /**
     * Writes a real PNG of the given size, so code under test can decode it from a file.
     */
    private static void writePicture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void scheduledSmsPostsTheMessagingNotificationThatOpensTheChat() throws Exception {
        DirectFakeSMS form = smsForm();
        // The checks run name, then phone, then all three messages. Any failure shows a toast and
        // sets no alarm.
        form.edtName.setText("");
        click(form, "Schedule SMS");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        form.edtName.setText("Jane");
        form.edtPhone.setText("");
        click(form, "Schedule SMS");
        assertEquals("Phone is empty!", ShadowToast.getTextOfLatestToast());
        form.edtPhone.setText("555-0100");
        form.edtMsg3.setText("");
        click(form, "Schedule SMS");
        assertEquals("Write all messages!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        form.edtMsg3.setText("Call me");
        // Spinner position 2 is expected to give the 30-second delay checked below, within one
        // second.
        form.timeSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(form, "Schedule SMS");
        assertTrue(form.isFinishing());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(30000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);

        fireAlarm(alarms);
        // The alarm is expected to post notification id 1. Sending its content intent opens
        // AnsweredSMSActivity with every field of the form.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Messaging", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(AnsweredSMSActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Jane", chat.getStringExtra("name"));
        assertEquals("555-0100", chat.getStringExtra("phone"));
        assertEquals("Hi", chat.getStringExtra("msg1"));
        assertEquals("Are you there?", chat.getStringExtra("msg2"));
        assertEquals("Call me", chat.getStringExtra("msg3"));
        // With no picture chosen, the chat receives a 250 by 250 bitmap. Two shadow steps check
        // that it was made from a bitmap decoded from img_blank.
        Bitmap picture = chat.getParcelableExtra("bitmap");
        assertEquals(250, picture.getWidth());
        assertEquals(250, picture.getHeight());
        assertEquals(R.drawable.img_blank, shadowOf(shadowOf(picture).getCreatedFromBitmap()).getCreatedFromResId());
    }

    /** Plays the phone's contacts provider: one contact, id 7, with two numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A Phone URI returns both numbers only when the first selection argument is "7"; any
            // other URI returns the single contact row.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[] {"555-0101"});
                    phones.addRow(new Object[] {"555-0199"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[] {7, "John Roe", "2"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsNameAndItsLastPhone() {
        // Registered under ContactsContract.AUTHORITY, so the form's contact queries reach the
        // Contacts provider above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        DirectFakeSMS form = Robolectric.setupActivity(DirectFakeSMS.class);
        click(form, "Choose contact");
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        // The result Uri ends in contact id 7, so the provider's two numbers are returned. The
        // last one, 555-0199, ends up in the phone field.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("John Roe", form.edtName.getText().toString());
        assertEquals("555-0199", form.edtPhone.getText().toString());
    }

    @Test
    public void croppedPictureIsSavedShownAndSentOrRefusedWithoutSdCard() throws Exception {
        DirectFakeSMS form = smsForm();
        // Tapping the picture starts a pick with Crop.REQUEST_PICK. Its result, a 400 by 300 file,
        // is expected to start CropImageActivity with REQUEST_CROP.
        form.imgImage.performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        File gallery = new File(app.getCacheDir(), "gallery.png");
        writePicture(gallery, 400, 300);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));

        IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the crop step: it writes a 300 by 300 image to the requested output Uri
        // and returns that Uri.
        writePicture(new File(output.getPath()), 300, 300);
        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output);

        // With the SD card removed, the crop result only shows a toast. Once the card is mounted,
        // the same result saves exactly one file under FakeCallImages and shows it in the form.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals("No SD card available. This call will not be saved!", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "FakeCallImages").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("cropped_image_\\d{4,5}\\.jpg"));
        assertEquals(300, ((BitmapDrawable) form.imgImage.getDrawable()).getBitmap().getWidth());

        // The scheduled SMS now sends a 250 by 250 bitmap made from the saved file rather than
        // from the blank resource.
        click(form, "Schedule SMS");
        fireAlarm(alarms);
        shadowOf(notifications).getNotification(1).contentIntent.send();
        Bitmap sent = shadowOf(app).getNextStartedActivity().getParcelableExtra("bitmap");
        assertEquals(250, sent.getWidth());
        assertEquals(saved[0].getPath(), shadowOf(shadowOf(sent).getCreatedFromBitmap()).getCreatedFromPath());
    }

    @Test
    public void chatShowsEachReplyAndTheNextMessageTenSecondsLater() {
        // Messages alternate: each nonempty Send shows the reply in the next slot and clears the
        // field, and the next incoming message appears ten seconds later. An empty Send only shows
        // a toast.
        Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(app, AnsweredSMSActivity.class).putExtra("name", "Jane")
                .putExtra("phone", "555-0100").putExtra("msg1", "Hi").putExtra("msg2", "Are you there?")
                .putExtra("msg3", "Call me").putExtra("bitmap", picture);
        AnsweredSMSActivity chat = Robolectric.buildActivity(AnsweredSMSActivity.class, intent).setup().get();
        assertEquals("Jane", chat.txtName.getText().toString());
        assertEquals("Hi", chat.txtMsg1.getText().toString());
        assertEquals(View.GONE, chat.layMsg2.getVisibility());
        // the user types into the reply field, which has the focus then
        shadowOf(chat).setCurrentFocus(chat.editText);

        click(chat, "Send");
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.layMsg2.getVisibility());

        chat.editText.setText("Yes?");
        click(chat, "Send");
        assertEquals(View.VISIBLE, chat.layMsg2.getVisibility());
        assertEquals("Yes?", chat.txtMsg2.getText().toString());
        assertEquals("", chat.editText.getText().toString());
        // Nine seconds is not enough. The tenth second reveals msg2 in slot 3, with the picture
        // from the intent.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(View.GONE, chat.layMsg3.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, chat.layMsg3.getVisibility());
        assertEquals("Are you there?", chat.txtMsg3.getText().toString());
        assertEquals(picture, ((BitmapDrawable) chat.imgMsg3.getDrawable()).getBitmap());

        // The same cycle fills slot 4 with the reply, slot 5 with msg3 after ten seconds, and slot
        // 6 with the last reply.
        chat.editText.setText("I am");
        click(chat, "Send");
        assertEquals("I am", chat.txtMsg4.getText().toString());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Call me", chat.txtMsg5.getText().toString());
        chat.editText.setText("Bye");
        click(chat, "Send");
        assertEquals(View.VISIBLE, chat.layMsg6.getVisibility());
        assertEquals("Bye", chat.txtMsg6.getText().toString());
    }

    @Test
    public void serviceNotifiesANewMessageThatOpensTheChatWithTheName() throws Exception {
        Intent start = new Intent(app, MyCallService.class).putExtra("name", "Jane");
        // Starts the service with flags 0 and start id 1. The loop below then waits up to five
        // seconds of real time, since notification 1 may arrive after startCommand returns.
        Robolectric.buildService(MyCallService.class, start).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getNotification(1) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("New Message", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the PendingIntent's intent without sending it, so no activity is
        // started.
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AnsweredSMSActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Jane", chat.getStringExtra("name"));
    }
}
