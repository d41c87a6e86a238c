// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): logs each line.
package com.google.firebase.crashlytics;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final AndroidApplicationLogger logger = new AndroidApplicationLogger();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Logged now, not kept for the next crash report.
     */
    public void log(String message) {
        logger.log("FirebaseCrashlytics", message);
    }
}
