package com.miriro.chroma.screens;

import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.chroma.MyGame;

/**
 * Renders the frame of the menu and game screens: inputs, the clear, then the main stage (with
 * the shared background in it) and the pause stage, where the windows live, on top.
 */
public class ScreenRenderer {
    private final MyGame myGame;

    public ScreenRenderer(MyGame myGame) {
        this.myGame = myGame;
    }

    public void render(BaseScreen screen, float delta) {
        screen.checkInputs();

        ScreenUtils.clear(myGame.colorTheme.BACKGROUND_COLOR);

        // A null shader is the batch's default one.
        screen.mainStage.getBatch().setShader(screen.getDefaultShader());
        screen.pauseStage.getBatch().setShader(screen.getDefaultShader());

        screen.mainStage.act(delta);
        screen.mainStage.draw();
        screen.pauseStage.act(delta);
        screen.pauseStage.draw();
    }

    /**
     * No blur is drawn, so the screen counts as blurred while a window is open over it.
     */
    public boolean isUnblurred() {
        return myGame.windowsManager == null || myGame.windowsManager.getOpenWindows().size == 0;
    }

    public void dispose() {
    }
}
