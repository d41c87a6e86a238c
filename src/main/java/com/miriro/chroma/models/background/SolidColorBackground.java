/*
 * Fills the background with one flat theme color: a one-pixel image stretched to the background's
 * size and kept behind the other children.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;

public class SolidColorBackground extends BaseBackground {
    private Image backgroundColor;

    public SolidColorBackground(MyGame myGame) {
        super(myGame);

        initializeBackgroundColor();
    }

    private void initializeBackgroundColor() {
        backgroundColor = new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL))
        );
        backgroundColor.setOrigin(Align.center);
        backgroundColor.setTouchable(Touchable.disabled);
        addActor(backgroundColor);
        backgroundColor.toBack();
    }

    @Override
    public void setSize(float width, float height, float hudWidth, float hudHeight) {
        super.setSize(width, height, hudWidth, hudHeight);

        // The HUD sizes are passed up unchanged; the fill follows the main width and height.
        backgroundColor.setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The tint is read from the theme on every draw, so a theme change shows on the next
        // frame.
        backgroundColor.setColor(myGame.colorTheme.BACKGROUND_COLOR);

        super.draw(batch, parentAlpha);
    }
}
