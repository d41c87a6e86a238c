// Stand-in for Google Play services' GoogleSignInApi (play-services-auth): the sign-in screen of the
// stand-in signs in the local player, unless it was left without a result, which is the
// cancelled status 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        if (intent == null) {
            return new GoogleSignInResult(null, new Status(12501, null));
        }
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount();
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount, new Status(0, null));
    }
}
