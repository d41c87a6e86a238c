// Stand-in for Google Play services' InstantApps (play-services-basement): asks the package manager.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public class InstantApps {

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
