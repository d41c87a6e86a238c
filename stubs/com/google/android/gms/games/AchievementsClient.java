// Stand-in for Play Games services' AchievementsClient (play-services-games): logs the steps it is
// given.
package com.google.android.gms.games;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    private final AndroidApplicationLogger logger = new AndroidApplicationLogger();

    public void setSteps(String id, int numSteps) {
        logger.log("PlayGames", "Achievement " + id + " steps " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
    }
}
