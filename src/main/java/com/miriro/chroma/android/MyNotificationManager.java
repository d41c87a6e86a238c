/*
 * Schedules local notifications through AlarmManager, cancels pending ones and removes ones
 * already shown, all keyed by an integer notification id. Scheduling packs the channel id,
 * notification id, title, message and auto-cancel flag into a broadcast PendingIntent aimed at
 * NotificationReceiver, which builds and posts the notification when the alarm fires. The
 * hour-and-minute overload turns a time of day into the next matching Calendar and hands it to the
 * Calendar overload. Cancelling works by rebuilding a PendingIntent that matches the scheduled
 * one, so both go through getAlarmPendingIntent.
 */
package com.miriro.chroma.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.miriro.chroma.R;
import com.miriro.chroma.managers.services.NotificationServices;

import java.util.Calendar;

public class MyNotificationManager implements NotificationServices {

    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private AndroidLauncher activity;
    /**
     * Stays null below API 26: the constructor only asks for it on API 24 and up, and
     * createNotificationChannel returns null below API 26, so it is read only behind an API 26
     * check.
     */
    private NotificationChannel dailyReminderChannel;


    public MyNotificationManager(AndroidLauncher activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 3 is the default notification importance
            dailyReminderChannel = createNotificationChannel(activity, "dailyReminder", "Daily Reminder", "Reminds the player to play.", 3, true);
        }
    }

    /**
     * Below API 33 a missing grant is only logged, since nothing is requested there; on API 33 and
     * up the system dialog is shown and its outcome goes to the activity's permission callback
     * under request code 9301.
     */
    @Override
    public void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", "Notification permission already granted.");
        } else {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", "Asking for notification permission.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    9301);
            }
        }
    }

    /**
     * Returns null below API 26, where channels do not exist; otherwise it registers the channel
     * with the system and returns it, so callers must allow for null on older devices.
     */
    private NotificationChannel createNotificationChannel(Context context, String channelID, String channelName, String channelDescription, int channelImportance, boolean showBadge) {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelID, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setShowBadge(showBadge);

            // Register the channel with the system
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    /**
     * RTC_WAKEUP uses wall-clock time and wakes the device. Because the PendingIntent is keyed by
     * notificationId, scheduling the same id again replaces the earlier alarm and its extras
     * instead of adding a second one.
     */
    @Override
    public void scheduleNotification(int notificationId, String notificationTitle, String notificationMessage, boolean autoCancel, Calendar calendar) {
        PendingIntent alarmIntent = getAlarmPendingIntent(notificationId, notificationTitle, notificationMessage, autoCancel);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] scheduled for: %s", notificationId, calendar.getTime()));
            // set() is inexact since API 19: the system may batch and defer delivery, so the
            // notification can arrive somewhat after the requested time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] scheduling failed. Alarm manager is null.", notificationId));
        }
    }

    /**
     * Builds today's date at hour:minute:00 and moves it to tomorrow if that moment has passed; at
     * 18:30 a request for 9:00 gives tomorrow 09:00, while 20:00 stays today. Milliseconds are not
     * cleared, so they carry over from the current time.
     */
    @Override
    public void scheduleNotification(int notificationId, String notificationTitle, String notificationMessage, boolean autoCancel, int hour, int minute) {
        long currentTimeInMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        long calendarTimeInMillis = calendar.getTimeInMillis();
        // Asking for the current minute, say at 14:05:30, gives 14:05:00 today, which is earlier
        // than now, so it moves to 14:05 tomorrow; Calendar.add handles month and year rollover.
        if (calendarTimeInMillis < currentTimeInMillis) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        scheduleNotification(notificationId, notificationTitle, notificationMessage, autoCancel, calendar);
    }

    /**
     * Cancelling needs a PendingIntent the system treats as the same one: same request code and an
     * intent with the same action and target component; extras are ignored in that comparison, so
     * the empty title and message still match.
     */
    private PendingIntent getFilterEqualAlarmPendingIntent(int notificationId) {
        String notificationTitle = "";
        String notificationMessage = "";
        return getAlarmPendingIntent(notificationId, notificationTitle, notificationMessage, false);
    }

    /**
     * notificationId doubles as the request code, giving each id its own PendingIntent;
     * FLAG_UPDATE_CURRENT overwrites the extras of an existing one, and FLAG_IMMUTABLE stops
     * senders from altering the intent.
     */
    private PendingIntent getAlarmPendingIntent(int notificationId, String notificationTitle, String notificationMessage, boolean autoCancel) {
        String channelId = activity.getString(R.string.default_notification_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Ids 1000, 1001 and 1002 go to the daily reminder channel; every other id keeps the
            // channel id taken from the default_notification_channel_name string.
            switch (notificationId) {
                case 1000:
                case 1001:
                case 1002:
                    channelId = dailyReminderChannel.getId();
                    break;
            }
        }

        Intent alarmIntent = new Intent(activity, NotificationReceiver.class);
        // The action takes part in intent matching, so scheduling and cancelling must use the same
        // one, which sharing this method guarantees.
        alarmIntent.setAction("BROADCAST_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        bundle.putInt("notificationId", notificationId);
        bundle.putString("notificationTitle", notificationTitle);
        bundle.putString("notificationMessage", notificationMessage);
        bundle.putBoolean("autoCancel", autoCancel);
        alarmIntent.putExtras(bundle);
        return PendingIntent.getBroadcast(activity, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only removes the pending alarm; a notification already on screen stays until
     * clearNotification runs or the user dismisses it.
     */
    @Override
    public void cancelScheduledNotification(int notificationId) {
        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Scheduled notification with id [%s] canceled.", notificationId));
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getFilterEqualAlarmPendingIntent(notificationId));
    }

    /**
     * Matches because NotificationReceiver posts each notification under the same notificationId
     * it was scheduled with.
     */
    @Override
    public void clearNotification(int notificationId) {
        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] cleared.", notificationId));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        notificationManager.cancel(notificationId);
    }
}
