// Stand-in for the IronSource mediation SDK: its lifecycle calls do nothing here.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
