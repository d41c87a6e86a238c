/*
 * Contract for local notifications keyed by an integer ID. A notification is scheduled for a
 * Calendar date or an hour and minute, either once or repeating, and the same ID later clears a
 * shown one or cancels a pending one.
 */
package com.miriro.chroma.managers.services;

import java.util.Calendar;

public interface NotificationServices {

    void requestNotificationPermission();

    void clearNotification(int notificationID);

    void scheduleNotification(int notificationID, String notificationTitle,
                              String notificationMessage, boolean repeat,
                              Calendar date);

    void scheduleNotification(int notificationID, String notificationTitle,
                              String notificationMessage, boolean repeat,
                              int hour, int minute);

    void cancelScheduledNotification(int notificationID);

}
