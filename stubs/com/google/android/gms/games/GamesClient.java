// Stand-in for Play Games services' GamesClient (play-services-games): there are no pop-ups to place.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    public Task<Void> setViewForPopups(View view) {
        return new Task<>(null, null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return new Task<>(null, null);
    }
}
