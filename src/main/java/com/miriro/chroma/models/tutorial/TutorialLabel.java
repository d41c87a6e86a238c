/*
 * Wrapped tutorial text that ignores touches and uses the localized small font. It fades in and
 * out with the same alpha-scaled timing as the tutorial hand and keeps its current fade in one
 * field, so a new show or hide replaces it.
 */
package com.miriro.chroma.models.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.utils.AppSpecificUtils;

public class TutorialLabel extends Label {

    private MyGame myGame;
    private Action visibilityAction;

    public TutorialLabel(MyGame myGame) {
        super("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        this.myGame = myGame;
        // Back-buffer height over width. 1920 by 1080 gives about 1.78 and keeps scale 1. 2048 by
        // 1536 gives about 1.33, and any landscape size stays under 1.5; both shrink the text to
        // 0.9.
        float ratio = (float) Gdx.graphics.getBackBufferHeight() / (float) Gdx.graphics.getBackBufferWidth();
        this.setFontScale(ratio <= 1.5f ? 0.9f : 1.f);
        setTouchable(Touchable.disabled);
        setAlignment(Align.top);
        setWrap(true);
    }

    public void refreshLocalization(String text) {
        getStyle().font = myGame.localizationManager.getSmallFont();
        // Re-applying the same style makes the label rebuild its font cache and layout for the new
        // font. Changing style.font alone would keep the old font's cache.
        setStyle(getStyle());
        setText(text);
    }

    public void hide(boolean dismiss) {
        // Cancels any pending fade first. Dismiss clears alpha at once; otherwise the fade-out
        // time is proportional to the current alpha.
        removeAction(visibilityAction);
        if (dismiss) {
            setVisible(false);
            getColor().a = 0.f;
        } else {
            visibilityAction = Actions.sequence(
                Actions.fadeOut(TutorialConstants.TUTORIAL_FADE_OUT_DURATION * getColor().a,Interpolation.fade),
                Actions.visible(false)
            );
            addAction(visibilityAction);
        }
    }

    public void show() {
        removeAction(visibilityAction);
        visibilityAction = Actions.sequence(
                Actions.visible(true),
                Actions.fadeIn(TutorialConstants.TUTORIAL_FADE_IN_DURATION * (1f - getColor().a), Interpolation.fade)
        );
        addAction(visibilityAction);
    }
}
