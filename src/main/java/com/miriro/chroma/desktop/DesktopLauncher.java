package com.miriro.chroma.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.miriro.chroma.MyGame;

/**
 * Starts the game in a portrait window. It runs in the assets folder, so that the desktop skin in
 * ../desktopAssets resolves.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Chroma");
        config.setWindowedMode(540, 960);
        config.setWindowPosition(0, 0);
        new Lwjgl3Application(new MyGame(new DesktopAdsServices(), new DesktopPlatformServices(), new DesktopFirebaseServices(),
                new DesktopNotificationServices(), new DesktopApplicationServices(), new MyGame.GameSettings()), config);
    }
}
