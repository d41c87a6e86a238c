/*
 * Handles the alarm broadcast set up by MyNotificationManager: it reads channel id, notification
 * id, title, message and auto-cancel flag from the intent extras and posts a notification built
 * from them. Tapping the notification launches AndroidLauncher the way the home-screen launcher
 * does. Posting under the scheduled id means a repeat of that id replaces the earlier notification
 * and clearNotification can remove it.
 */
package com.miriro.chroma.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.miriro.chroma.R;

public class NotificationReceiver extends BroadcastReceiver {
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing id falls back to 0.
        int notificationId = bundle.getInt("notificationId", 0);
        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] received.", notificationId));
        Intent myIntent = new Intent(context, AndroidLauncher.class);
        // NEW_TASK is needed because the launch starts from a receiver context, not an activity.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setAction(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // All notifications use request code 0 with an identical intent, so they share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel defaults to true when the extra is absent; the message also fills the
        // expanded big-text view so long text is not cut to one line.
        Notification notification = new NotificationCompat.Builder(context, bundle.getString("channelId"))
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(context.getResources().getColor(R.color.notification_colorAccent))
            .setContentTitle(bundle.getString("notificationTitle"))
            .setContentText(bundle.getString("notificationMessage"))
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(bundle.getString("notificationMessage")))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(bundle.getBoolean("autoCancel", true))
            .build();

        // Issue the notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }
}
