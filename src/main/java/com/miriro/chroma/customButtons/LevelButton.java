/*
 * A level-number text button that can switch between a square and a hex look, with a medal image
 * and a pulsing highlight overlay. The constructor builds both styles and both highlight drawables
 * once. setStyleSquare and setStyleHex swap between them and re-run sizeChanged, which scales the
 * label and medal from the width and places the medal for the current style. refreshColor reads
 * the state stored by setPlayerLevelState to choose the background color and medal visibility, so
 * it must be called after that. setSelected shows or hides the highlight.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.utils.AppSpecificUtils;

public class LevelButton extends MyTextButton {
    private MyGame myGame;
    private String levelNumberString;
    private Image medal;
    private Image selectedHighlight;
    private PlayerLevelState playerLevelState;

    private TextButtonStyle squareStyle;
    private TextButtonStyle hexStyle;
    private TextureRegionDrawable squareHighlight;
    private TextureRegionDrawable hexHighlight;

    public LevelButton(MyGame myGame, String levelNumberString, BitmapFont font) {
        super(levelNumberString, font);

        AppSpecificUtils.TextButtonStyleBuilder squareBuilder = new AppSpecificUtils.TextButtonStyleBuilder(font);
        // The null second argument means no tint is baked into the style; refreshColor applies the
        // color later.
        squareStyle = squareBuilder
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)), null)
                .build();

        AppSpecificUtils.TextButtonStyleBuilder hexBuilder = new AppSpecificUtils.TextButtonStyleBuilder(font);
        hexStyle = hexBuilder
                .setBackground(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_POINTY_COLOR)), null)
                .build();

        squareHighlight = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_HIGHLIGHT));
        hexHighlight = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_POINTY_HIGHLIGHT));

        this.myGame = myGame;
        this.levelNumberString = levelNumberString;

        // Scaling.fit keeps the medal's aspect ratio inside the square size that sizeChanged gives
        // it.
        medal = new Image(
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MEDAL)),
                Scaling.fit
        );
        medal.setAlign(Align.center);
        medal.setOrigin(Align.center);
        medal.setTouchable(Touchable.disabled);

        // The highlight draws additively, as dst*src + dst, so it brightens the button under it.
        // Its color is scaled by parentAlpha for one draw and then restored so the pulse action's
        // value is not compounded. setFillParent keeps it matched to the button's size.
        selectedHighlight = new Image(squareHighlight, Scaling.fit) {
            Color temp = new Color();
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                temp.set(getColor());
                getColor().mul(parentAlpha);
                super.draw(batch, parentAlpha);
                setColor(temp);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };

        selectedHighlight.setFillParent(true);
        selectedHighlight.setAlign(Align.center);
        selectedHighlight.setOrigin(Align.center);
        selectedHighlight.setTouchable(Touchable.disabled);
        selectedHighlight.setPosition(0, 0);
        selectedHighlight.setVisible(false);
        selectedHighlight.setColor(Color.BLACK);
        // The pulse runs from black to DARKEN_50 and back, one second each way.
        selectedHighlight.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.color(ColorUtils.DARKEN_50, 1.0f, Interpolation.smooth),
                                Actions.color(Color.BLACK, 1.0f, Interpolation.smooth)
                        )
                )
        );

        // The highlight is added before the medal, so the medal draws on top of it and is not
        // brightened.
        addActor(selectedHighlight);
        addActor(medal);
    }

    /**
     * The label is pinned top-left with 25 left and 15 top padding. sizeChanged is called
     * explicitly because changing style does not resize the button, yet the medal's placement
     * depends on the style.
     */
    public void setStyleSquare() {
        setStyle(squareStyle);
        pad(0.0f);
        selectedHighlight.setDrawable(squareHighlight);
        getLabel().setAlignment(Align.topLeft);
        getLabelCell().align(Align.topLeft).padLeft(25.0f).padTop(15.0f);
        sizeChanged();
    }

    /**
     * The hex look centers the label at the top with 25 top padding and resets the left padding
     * that square mode set.
     */
    public void setStyleHex() {
        setStyle(hexStyle);
        pad(0.0f);
        selectedHighlight.setDrawable(hexHighlight);
        getLabel().setAlignment(Align.top);
        getLabelCell().align(Align.top).padLeft(0.0f).padTop(25.0f);
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Called from the superclass constructor before the medal exists
        if (medal == null) return;

        // Everything scales from a 225-wide reference. A 450-wide button gives scale 2, so the
        // font is doubled and the medal is 160 square.
        final float BASE = 225.0f;
        final float scale = getWidth() / BASE;
        getLabel().setFontScale(scale);
        final float medalSize = (80.0f * scale);
        medal.setSize(medalSize, medalSize);

        // Styles are compared by reference, so only the two built in the constructor place the
        // medal. Square puts its bottom-right corner at (width - 15, 20); hex centers its bottom
        // at height 25.
        if (getStyle() == squareStyle) {
            medal.setPosition(
                    getWidth() - 15.0f,
                    20,
                    Align.bottomRight
            );
        }
        else if (getStyle() == hexStyle) {
            medal.setPosition(
                    getWidth() / 2.0f,
                    25.0f,
                    Align.bottom
            );
        }
    }

    public void setPlayerLevelState(PlayerLevelState playerLevelState) {
        this.playerLevelState = playerLevelState;
    }

    public void refreshLocalization() {
        // Both styles get the new font, so a later switch between square and hex keeps it.
        // setStyle on the current style makes the label pick it up now.
        squareStyle.font = myGame.localizationManager.getSmallFont();
        hexStyle.font = myGame.localizationManager.getSmallFont();
        setStyle(getStyle());
    }

    public void refreshColor() {
        // Only SOLVED gets the call-to-action color; a null state or any other state falls back to
        // the default background.
        if (playerLevelState != null && playerLevelState.getState() == PlayerLevelState.State.SOLVED) setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        else setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);

        // The medal shows only when the state exists, its challenge is completed, challenge mode
        // is enabled in the global config, and challenge mode is unlocked.
        medal.setVisible(
                playerLevelState != null &&
                        playerLevelState.isChallengeCompleted() &&
                        GlobalConstants.getInstance().challengeModeConfig.isEnabled() &&
                        AppSpecificUtils.isChallengeModeUnlocked(myGame)
        );
    }

    public void setSelected(boolean selected) { selectedHighlight.setVisible(selected); }
    public String getLevelNumberString() { return levelNumberString; }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The medal's opacity follows the button state after the children are drawn, so the change
        // appears on the next frame.
        super.draw(batch, parentAlpha);

        if (isPressed()) {
            medal.setColor(ColorUtils.OPACITY_DOWN);
        }
        else if (isOver()) {
            medal.setColor(ColorUtils.OPACITY_HOVER);
        }
        else {
            medal.setColor(ColorUtils.OPACITY_UP);
        }
    }
}
