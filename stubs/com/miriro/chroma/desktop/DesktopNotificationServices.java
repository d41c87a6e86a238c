// Desktop stand-in for the notification service: the desktop has no local notifications.
package com.miriro.chroma.desktop;

import com.miriro.chroma.managers.services.NotificationServices;

import java.util.Calendar;

/**
 * Every method has an empty body, so nothing is scheduled, cleared, cancelled or requested.
 */
public class DesktopNotificationServices implements NotificationServices {

    @Override
    public void requestNotificationPermission() {
    }

    @Override
    public void clearNotification(int notificationID) {
    }

    @Override
    public void scheduleNotification(int notificationID, String notificationTitle, String notificationMessage, boolean autoCancel, Calendar calendar) {
    }

    @Override
    public void scheduleNotification(int notificationID, String notificationTitle, String notificationMessage, boolean autoCancel, int hour, int minute) {
    }

    @Override
    public void cancelScheduledNotification(int notificationID) {
    }
}
