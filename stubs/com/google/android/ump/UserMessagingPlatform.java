// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the consent form is answered at once, and the answer is kept in the app's shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        getConsentInformation(activity).obtain();
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        getConsentInformation(activity).obtain();
        listener.onConsentFormDismissed(null);
    }
}
