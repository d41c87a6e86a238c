// Stand-in for Google Play services' GoogleSignInApi (play-services-auth): the sign-in screen of the
// stand-in always succeeds with the local player.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount();
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount, new Status(0, null));
    }
}
