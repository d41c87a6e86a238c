// Stand-in for Play Games services' AchievementsClient (play-services-games): keeps each
// achievement's steps for the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {

    private final Map<String, Integer> steps = new HashMap<>();

    public void setSteps(String id, int numSteps) {
        steps.put(id, Math.max(numSteps, steps.getOrDefault(id, 0)));
    }

    public int getSteps(String id) {
        return steps.getOrDefault(id, 0);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
    }
}
