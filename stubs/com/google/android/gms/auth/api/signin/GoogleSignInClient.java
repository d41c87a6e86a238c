// Stand-in for Google Play services' GoogleSignInClient (play-services-auth): sign-in succeeds with
// the local player; sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedInAccount == null) {
            GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount();
        }
        return new Task<>(GoogleSignIn.lastSignedInAccount, null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<>(null, null);
    }
}
