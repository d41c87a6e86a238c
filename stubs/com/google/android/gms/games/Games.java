// Stand-in for Play Games services' Games (play-services-games): hands out the local clients.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private static final AchievementsClient achievementsClient = new AchievementsClient();
    private static SnapshotsClient snapshotsClient = new SnapshotsClient();

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /**
     * Saves live only in this shared client, not on Play Games servers.
     */
    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return snapshotsClient;
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return achievementsClient;
    }
}
