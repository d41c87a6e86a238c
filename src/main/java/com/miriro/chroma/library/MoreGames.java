package com.miriro.chroma.library;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Cross-promotion of the studio's other games: the folder button on the menu and the games that
 * MoreGamesWindow lists. The games come from the remote config (the banner and pop-up keys, each a
 * JSON array of {name, url}); with none, the feature is not set up and the folder stays hidden.
 */
public class MoreGames {

    public static abstract class MoreGamesListener {
        public abstract void onSetupChange();
    }

    public static class Game {
        public String name;
        public String url;
    }

    private final MyGame myGame;
    private final ImageButton folderButton;
    private final Array<MoreGamesListener> listeners = new Array<>();
    private Array<Game> games = new Array<>();

    public MoreGames(MyGame myGame) {
        this.myGame = myGame;
        folderButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_MENU)), null)
                .build());
        refreshConfig();
    }

    /**
     * Reads the games again, and tells the listeners when that sets the feature up or takes it
     * down.
     */
    public void refreshConfig() {
        boolean wasSetup = isSetup();
        games = new Array<>();
        games.addAll(readGames(FirebaseServices.RemoteConfigKeys.MY_BANNER));
        games.addAll(readGames(FirebaseServices.RemoteConfigKeys.MY_ADVERTISE_POPUP));
        if (wasSetup != isSetup()) {
            for (MoreGamesListener listener : listeners) {
                listener.onSetupChange();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Array<Game> readGames(FirebaseServices.RemoteConfigKeys key) {
        String value = myGame.firebaseServices.remoteConfigGetString(key.value);
        if (value == null || value.isEmpty()) {
            return new Array<>();
        }
        try {
            return new Json().fromJson(Array.class, Game.class, value);
        } catch (SerializationException e) {
            return new Array<>();
        }
    }

    public boolean isSetup() {
        return games.size > 0;
    }

    public Array<Game> getGames() {
        return games;
    }

    public Actor getFolderButton() {
        return folderButton;
    }

    public void addListener(MoreGamesListener listener) {
        listeners.add(listener);
    }

    public void dispose() {
        listeners.clear();
    }
}
