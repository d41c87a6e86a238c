// Desktop stand-in for the Firebase service (Firebase runs on Android only): analytics are logged,
// and the remote config is read through the Remote Config stand-in from the same local file.
package com.miriro.chroma.desktop;

import com.badlogic.gdx.Gdx;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriro.chroma.managers.listeners.FirebaseEventsListener;
import com.miriro.chroma.managers.services.FirebaseServices;

/**
 * Events, properties and crash data only go to the libGDX log under the class name. The
 * constructor fetches and activates the config once, and setFirebaseEventsListener ignores its
 * listener.
 */
public class DesktopFirebaseServices implements FirebaseServices {

    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    public DesktopFirebaseServices() {
        remoteConfig.fetchAndActivate();
    }

    private void log(String message) {
        Gdx.app.log("DesktopFirebaseServices", message);
    }

    @Override
    public void logEvent(String eventID) {
        log("Event " + eventID);
    }

    @Override
    public void logSingleStringParamEvent(String eventID, String value) {
        log("Event " + eventID + " " + value);
    }

    @Override
    public void logLevelStart(String levelID, boolean isChallenge) {
        log("Level start " + levelID + (isChallenge ? " (challenge)" : ""));
    }

    @Override
    public void logLevelRestart(String levelID) {
        log("Level restart " + levelID);
    }

    @Override
    public void logLevelHintUsage(String levelID) {
        log("Level hint " + levelID);
    }

    @Override
    public void logLevelComplete(String levelID, boolean isChallenge, float timeToComplete) {
        log("Level end " + levelID + (isChallenge ? " (challenge) " : " ") + timeToComplete);
    }

    @Override
    public void setProperty(String propertyID, String value) {
        log("Property " + propertyID + " = " + value);
    }

    @Override
    public void crashLog(String data) {
        log(data);
    }

    @Override
    public String remoteConfigGetString(String key) {
        return remoteConfig.getString(key);
    }

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener listener) {
    }
}
