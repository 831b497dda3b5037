/*
 * On each handled intent, stores the "name" extra in a field and posts a "New message"
 * notification. Tapping the notification opens AnsweredSMSActivity carrying only that name. It
 * uses notification id 1, the same id as MyCallReceiver, so each replaces the other.
 */
package com.aldelin.fakecallsms;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.vtargetapps.fakecall.sms.R;

/**
 * An IntentService that shows a "New message" notification.
 */
public class MyCallService extends IntentService {

    private NotificationManager notificationManager;
    String name;

    public MyCallService() {
        super("MyCallService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The field must be set before sendNotification reads it; IntentService handles intents
        // one at a time on its worker thread.
        name = intent.getStringExtra("name");
        // Display notification to user.
        sendNotification("New message");

    }

    private void sendNotification(String msg) {
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(this, AnsweredSMSActivity.class);
        myIntent.putExtra("name", name);

        // With flags 0 and request code 0, an existing matching PendingIntent is returned
        // unchanged, so its extras can still hold an earlier name.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this).setContentTitle("New Message").setSmallIcon(R.drawable.icon_sms_sender)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(1, notificationBuilder.build());
    }
}
