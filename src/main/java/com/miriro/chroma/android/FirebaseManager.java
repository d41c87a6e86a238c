/*
 * Puts Firebase Analytics, Remote Config and Crashlytics behind the game's FirebaseServices
 * interface. setup must run before any analytics or remote-config call, because it creates the
 * instances those methods dereference. Remote Config is fetched and activated during setup, and on
 * completion, whether it succeeded or failed, a flag is set and any registered listener is
 * notified on the libGDX render thread. Each logging method builds a fresh Bundle of parameters
 * and sends it as one analytics event.
 */
package com.miriro.chroma.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.miriro.chroma.managers.listeners.FirebaseEventsListener;
import com.miriro.chroma.managers.services.FirebaseServices;

public class FirebaseManager implements FirebaseServices {

    private Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseEventsListener firebaseEventsListener;
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();
    /**
     * Becomes true once the fetch attempt finishes, even if it failed, so it does not mean the
     * values are fresh.
     */
    private boolean hasRemoteConfigFetchedAndActivated = false;

    public FirebaseManager(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        setupFirebaseAnalytics();
        setupFirebaseRemoteConfig();
    }

    private void setupFirebaseAnalytics() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private void setupFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    hasRemoteConfigFetchedAndActivated = true;

                    // Only a listener set before the fetch finishes is notified, and setting one
                    // later triggers no callback.
                    if (firebaseEventsListener != null)
                        Gdx.app.postRunnable(() -> firebaseEventsListener.onRemoteConfigFetchedAndActivated());

                    if (task.isSuccessful()) {
                        // The result is true when newly fetched values were activated, and false
                        // when the active config was already current.
                        boolean updated = task.getResult();
                        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params updated: " + updated);
                    } else {
                        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params failed to update.");
                    }
                });
    }

    public void onNewIntent(Intent intent, boolean fromBackground) {
        LOGGER.log("ANDROID_FIREBASE_SERVICE", "On new intent.");
        // Logs the intent and, only when present, its extras.
        if (intent.getExtras() != null) LOGGER.log("ANDROID_FIREBASE_SERVICE", "Extras: " + intent.getExtras());
    }

    @Override
    public String remoteConfigGetString(String param) {
       // Returns the currently active value, so reads made before the fetch completes see
       // previously activated or default values.
       return mFirebaseRemoteConfig.getString(param);
    }

    @Override
    public void logLevelStart(String levelName, boolean isChallengeMode) {
        Bundle bundleStart = new Bundle();
        bundleStart.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        // The boolean is sent as the string "true" or "false".
        bundleStart.putString(AnalyticsEvents.CHALLENGE_MODE.value, String.valueOf(isChallengeMode));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundleStart);
    }

    @Override
    public void logLevelComplete(String levelName, boolean isChallengeMode, float timeToComplete) {
        Bundle bundleEnd = new Bundle();
        bundleEnd.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        // The completion time goes in as a float, and the challenge flag's key comes from
        // AnalyticsParams, unlike level start, which takes it from AnalyticsEvents.
        bundleEnd.putFloat(AnalyticsParams.PR_TIME_TO_COMPLETE.value, timeToComplete);
        bundleEnd.putString(AnalyticsParams.IS_CHALLENGE.value, String.valueOf(isChallengeMode));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundleEnd);
    }

    @Override
    public void logLevelRestart(String levelName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        mFirebaseAnalytics.logEvent(AnalyticsEvents.LEVEL_RESTART_EVENT.value, bundle);
    }

    @Override
    public void logLevelHintUsage(String levelName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
        mFirebaseAnalytics.logEvent(AnalyticsEvents.LEVEL_HINT_EVENT.value, bundle);
    }

    @Override
    public void logSingleStringParamEvent(String eventName, String param) {
        Bundle bundle = new Bundle();
        // Every such event puts its value under the shared GENERIC_VALUE key, so only the event
        // name tells them apart.
        bundle.putString(FirebaseServices.AnalyticsParams.GENERIC_VALUE.value, param);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void logEvent(String eventName) {
        // An empty Bundle sends the event with no custom parameters.
        mFirebaseAnalytics.logEvent(eventName, new Bundle());
    }

    @Override
    public void setProperty(String property, String value) {
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    @Override
    public void crashLog(String log) {
        // Records a breadcrumb that Crashlytics attaches to the next crash report rather than
        // sending on its own.
        FirebaseCrashlytics.getInstance().log(log);
    }

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener) {
        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Set firebase events listener to: " + firebaseEventsListener);
        this.firebaseEventsListener = firebaseEventsListener;
    }
}
