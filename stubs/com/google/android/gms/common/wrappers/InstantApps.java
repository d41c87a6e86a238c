// Stand-in for Google Play services' InstantApps (play-services-basement): the game runs installed.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public class InstantApps {

    public static boolean isInstantApp(Context context) {
        return false;
    }
}
