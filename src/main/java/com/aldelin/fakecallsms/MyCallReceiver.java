/*
 * Handles a scheduled broadcast by reading the caller name, phone, theme and flags from the
 * intent, then taking one of two paths. When "is_fake_sms" is true it posts a notification that
 * opens AnsweredSMSActivity with the three messages and the bitmap. Otherwise it starts one of
 * three call-screen activities chosen by theme and forwards the caller extras to it.
 */
package com.aldelin.fakecallsms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vtargetapps.fakecall.sms.R;

/**
 * A BroadcastReceiver that shows a fake SMS notification or starts the fake incoming call screen.
 */
public class MyCallReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");

        // Defaults to true, so without this flag the image is forwarded as a Parcelable, even if
        // it is null.
        Boolean isBitmap = intent.getBooleanExtra("isBitmap", true);
        Boolean isAnsweredSms = intent.getBooleanExtra("is_fake_sms", false);
        Integer theme = intent.getIntExtra("theme", 1);

        if (isAnsweredSms) {
            Bitmap bitmap = intent.getParcelableExtra("bitmap");
            String fakeMsg1 = intent.getStringExtra("msg1");
            String fakeMsg2 = intent.getStringExtra("msg2");
            String fakeMsg3 = intent.getStringExtra("msg3");


            showNotification(context, bitmap, name, phone, fakeMsg1, fakeMsg2, fakeMsg3);

        } else {
            // Start the Fake call dialing activity.
            Intent i = new Intent();
            // Theme 4 picks the HTC screen and 5 the Samsung S6 screen; any other value, including
            // the default 1, picks IncomingCallActivity.
            if (theme == 4) {
                i.setClassName(context.getPackageName(), "com.aldelin.fakecallsms.IncommingActivityHTC");
            } else if (theme == 5) {
                i.setClassName(context.getPackageName(), "com.aldelin.fakecallsms.IncommingActivitySamsungS6");
            } else {
                i.setClassName(context.getPackageName(), "com.aldelin.fakecallsms.IncomingCallActivity");
            }

            // A receiver's context is not an activity, so the new activity must start in a new
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("name", name);
            i.putExtra("phone", phone);
            i.putExtra("theme", theme);
            i.putExtra("isBitmap", isBitmap);
            // The image is sent in the form that isBitmap declares, and the screen reads it back
            // the same way; a missing drawable id falls back to img_blank.
            if (isBitmap) i.putExtra("image", (Parcelable) intent.getParcelableExtra("image"));
            else
                i.putExtra("image", intent.getIntExtra("image", R.drawable.img_blank));

            context.startActivity(i);
        }
    }

    private void showNotification(Context context, Bitmap img, String name, String phone,
                                  String fake_msg1, String fake_msg2, String fake_msg3) {

        Intent myIntent = new Intent(context, AnsweredSMSActivity.class);
        myIntent.putExtra("name", name);
        myIntent.putExtra("phone", phone);
        myIntent.putExtra("msg1", fake_msg1);
        myIntent.putExtra("msg2", fake_msg2);
        myIntent.putExtra("msg3", fake_msg3);
        myIntent.putExtra("bitmap", img);
        // If AnsweredSMSActivity is already on top of its task, it is reused instead of stacked
        // again.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 is fixed, so the same PendingIntent is reused; FLAG_UPDATE_CURRENT
        // replaces its extras with the latest messages.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_sms_sender)
                        .setContentTitle("Messaging")
                        .setContentText("New message");

        mBuilder.setContentIntent(contentIntent);

        mBuilder.setAutoCancel(true);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 replaces any earlier notification with that id, including the one MyCallService
        // posts.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
