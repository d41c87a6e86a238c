// Stand-in for the User Messaging Platform's ConsentInformation: consent is required until the
// consent form has been answered on this device.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    public interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return preferences.getBoolean("obtained", false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    void obtain() {
        preferences.edit().putBoolean("obtained", true).apply();
    }
}
