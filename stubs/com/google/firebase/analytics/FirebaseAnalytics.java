// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): logs the events and the
// user properties it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final AndroidApplicationLogger logger = new AndroidApplicationLogger();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logger.log("FirebaseAnalytics", "Event " + name + " " + params);
    }

    /**
     * A null value is logged as null; Firebase instead clears the property.
     */
    public void setUserProperty(String name, String value) {
        logger.log("FirebaseAnalytics", "User property " + name + " = " + value);
    }

    public static class Param {
        public static final String LEVEL_NAME = "level_name";
    }

    public static class Event {
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";
    }
}
