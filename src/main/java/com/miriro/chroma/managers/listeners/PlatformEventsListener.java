/*
 * Callbacks for platform sign-in success or failure, sign-out, and loaded save data delivered as
 * raw bytes.
 */
package com.miriro.chroma.managers.listeners;

// Folder: managers/listeners
public interface PlatformEventsListener {

    void onSucceededToLogIn();

    void onFailedToLogIn(int requestCode, String message);

    void onLoggedOut();

    void onDataLoaded(byte[] data);

}
