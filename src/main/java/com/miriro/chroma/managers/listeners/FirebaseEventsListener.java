/*
 * Single callback for when remote config values have been fetched and activated.
 */
package com.miriro.chroma.managers.listeners;

// Folder: managers/listeners
public interface FirebaseEventsListener {

    void onRemoteConfigFetchedAndActivated();

}
