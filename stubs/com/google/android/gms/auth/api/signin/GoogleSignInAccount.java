// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth): the local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
