// Desktop stand-in for the platform service (Play Games runs on Android only): sign-in succeeds with
// a local player, achievement steps are logged, and the cloud save is kept in memory for the
// process, so a save is seen by the next sign-in's load.
package com.miriro.chroma.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.chroma.managers.listeners.PlatformEventsListener;
import com.miriro.chroma.managers.services.PlatformServices;

public class DesktopPlatformServices implements PlatformServices {

    private PlatformEventsListener listener;
    private boolean loggedIn;
    private byte[] saved;

    @Override
    public boolean tryToRequestReview() {
        return false;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void login() {
        loggedIn = true;
        listener.onSucceededToLogIn();
        if (saved != null) {
            listener.onDataLoaded(saved);
        }
    }

    @Override
    public void loginSilently() {
        login();
    }

    @Override
    public void logout() {
        loggedIn = false;
        listener.onLoggedOut();
    }

    @Override
    public void setStepsAchievement(AchievementName achievementName, int steps) {
        Gdx.app.log("DesktopPlatformServices", "Achievement " + achievementName + ": " + steps + " steps");
    }

    @Override
    public void setStepsAchievements(ArrayMap<AchievementName, Integer> achievements) {
        for (ObjectMap.Entry<AchievementName, Integer> entry : achievements) {
            setStepsAchievement(entry.key, entry.value);
        }
    }

    @Override
    public void showAchievementsView() {
    }

    @Override
    public void save(byte[] data) {
        if (loggedIn) {
            saved = data;
        }
    }

    @Override
    public byte[] getLoadedData() {
        return saved;
    }

    @Override
    public void setPlatformEventsListener(PlatformEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void gameLoopCallback() {
    }

    @Override
    public void dispose() {
    }
}
