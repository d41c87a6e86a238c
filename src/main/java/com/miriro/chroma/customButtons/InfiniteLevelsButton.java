/*
 * A fixed-size 1500×297 button for one generated-level difficulty tier of one level shape. It
 * shows a tinted band on the left, a difficulty label, a completed-count label and a pulsing
 * highlight overlay. The constructor picks a base color from the theme by size, derives a dimmer
 * background from it, and picks square or hex artwork by level type. Both labels start empty.
 * refreshLocalization sets fonts and difficulty text, then calls refreshTextsAndPositions, which
 * fills the count from preferences and places the labels relative to the band. draw re-tints the
 * band and labels from the pressed or hover state.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class InfiniteLevelsButton extends Button {
    private MyGame myGame;
    private GenLevelSize genLevelSize;
    private LevelType levelType;
    private Image selectedHighlight;
    private Image gradient;
    private Label difficulty;
    private Label count;
    private NinePatchDrawable backgroundDrawable;
    private ButtonStyle buttonStyle;

    public InfiniteLevelsButton(MyGame myGame, LevelType levelType, GenLevelSize genLevelSize) {
        this.myGame = myGame;
        this.levelType = levelType;
        this.genLevelSize = genLevelSize;

        Color color;

        // SMALL and MEDIUM use theme corner colors as they are; any other size, LARGE included,
        // uses the top-right corner color brightened by a lightness factor of 1.2.
        if (genLevelSize == GenLevelSize.SMALL) {
            color = new Color(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
        }
        else if (genLevelSize == GenLevelSize.MEDIUM) {
            color = new Color(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
        }
        else {
            color = new Color(myGame.colorTheme.MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER);
            ColorUtils.scaleLightness(color, 1.2f);
        }

        // A separate copy, so the band keeps the full color while the background is pushed to
        // lightness 0.4 and saturation 0.5.
        Color backgroundColor = new Color(color);
        ColorUtils.setLightness(backgroundColor, 0.4f);
        ColorUtils.setSaturation(backgroundColor, 0.5f);

        // GEN_SQUARE uses a stretchable nine-patch band; every other type uses the hex background
        // and a fixed texture-region band.
        if (levelType == LevelType.GEN_SQUARE) {
            backgroundDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
            gradient = new Image(
                    new NinePatchDrawable(
                            myGame.assets.getNinePatch(Assets.RegionName.PACK_BAND)
                    ).tint(color)
            );
        }
        else {
            backgroundDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.PACK_BACKGROUND_HEX));
            gradient = new Image(
                    new TextureRegionDrawable(
                            myGame.assets.getRegion(Assets.RegionName.PACK_BAND_HEX)
                    ).tint(color)
            );
        }

        AppSpecificUtils.ButtonStyleBuilder buttonStyleBuilder = new AppSpecificUtils.ButtonStyleBuilder();
        buttonStyle = buttonStyleBuilder.setBackground(backgroundDrawable, backgroundColor).build();
        setStyle(buttonStyle);

        pad(0.0f);
        // The size must be set here, before the band and highlight are sized, because both read
        // getWidth and getHeight.
        setSize(1500, 297);

        gradient.setAlign(Align.center);
        gradient.setOrigin(Align.center);
        // The square band is 4% of 1500, which is 60 wide; the hex band keeps its texture's
        // preferred width. Both span the full 297 height.
        gradient.setSize((levelType == LevelType.GEN_SQUARE ? getWidth() * 0.04f : gradient.getPrefWidth()), getHeight());
        gradient.setTouchable(Touchable.disabled);
        gradient.setPosition(0, 0);

        // The highlight reuses the background's shape so it covers exactly the button's visible
        // area.
        selectedHighlight = new Image(new NinePatchDrawable(backgroundDrawable)) {
            Color temp = new Color();
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // With source factor GL_DST_COLOR and destination factor GL_ONE, the result is
                // dst*src + dst, so the overlay brightens what lies beneath in proportion to its
                // own color, and black adds nothing.
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                // The color is saved, scaled by parentAlpha for this one draw, then restored.
                // Otherwise the multiplication would compound every frame and fight the color
                // action.
                temp.set(getColor());
                getColor().mul(parentAlpha);
                super.draw(batch, parentAlpha);
                setColor(temp);
                // Switch back to ordinary alpha blending so the actors drawn after this one are
                // not drawn additively.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };

        selectedHighlight.setAlign(Align.center);
        selectedHighlight.setOrigin(Align.center);
        selectedHighlight.setSize(getWidth(), getHeight());
        selectedHighlight.setTouchable(Touchable.disabled);
        selectedHighlight.setPosition(0, 0);
        // It starts hidden. scene2d still runs actions on invisible actors, so the pulse keeps
        // going and is mid-cycle when shown.
        selectedHighlight.setVisible(false);
        selectedHighlight.setColor(Color.BLACK);
        // An endless pulse between black (no effect) and DARKEN_30, one second each way, for a
        // two-second cycle.
        selectedHighlight.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.color(ColorUtils.DARKEN_30, 1.0f, Interpolation.smooth),
                                Actions.color(Color.BLACK, 1.0f, Interpolation.smooth)
                        )
                )
        );

        difficulty = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        difficulty.setTouchable(Touchable.disabled);
        difficulty.setAlignment(Align.left);
        count = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        count.setTouchable(Touchable.disabled);
        count.setAlignment(Align.right);

        // Insertion order is draw order: the labels come first, the highlight brightens them, and
        // the band is drawn last, on top of the highlight.
        addActor(difficulty);
        addActor(count);
        addActor(selectedHighlight);
        addActor(gradient);
    }

    public void refreshLocalization() {
        // Reassigning the font on the existing style does not relayout the label; passing the
        // style back through setStyle does.
        difficulty.getStyle().font = myGame.localizationManager.getSmallFont();
        difficulty.setStyle(difficulty.getStyle());
        // A size other than these three leaves the difficulty text as it was.
        if (genLevelSize == GenLevelSize.SMALL) {
            difficulty.setText(myGame.localizationManager.getBundle().get(MyBundle.EASY.value));
        }
        else if (genLevelSize == GenLevelSize.MEDIUM) {
            difficulty.setText(myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value));
        }
        else if (genLevelSize == GenLevelSize.LARGE) {
            difficulty.setText(myGame.localizationManager.getBundle().get(MyBundle.HARD.value));
        }

        count.getStyle().font = myGame.localizationManager.getSmallFont();
        count.setStyle(count.getStyle());

        refreshTextsAndPositions();
    }

    public void refreshTextsAndPositions() {
        count.setText(myGame.preferences.getGeneratedCompleted(levelType, genLevelSize));
        // pack sizes the label to its new text so the right-aligned placement below uses the real
        // width.
        count.pack();
        // The difficulty label's left edge sits 75 past the band's right edge, for example 60 + 75
        // = 135 for a square band. The count's right edge is at 1400. Both are centered vertically
        // at 148.5.
        difficulty.setPosition(
                gradient.getX(Align.right) + 75.0f,
                getHeight() / 2.0f,
                Align.left
        );
        count.setPosition(
                getWidth() - 100.0f,
                getHeight() / 2.0f,
                Align.right
        );
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // These tints are applied after the children have been drawn, so a state change shows on
        // the next frame. They also overwrite any color set on these actors elsewhere.
        super.draw(batch, parentAlpha);

        if (isPressed()) {
            gradient.setColor(ColorUtils.OPACITY_DOWN);
            difficulty.setColor(ColorUtils.OPACITY_DOWN);
            count.setColor(ColorUtils.OPACITY_DOWN);
        }
        else if (isOver()) {
            gradient.setColor(ColorUtils.OPACITY_HOVER);
            difficulty.setColor(ColorUtils.OPACITY_HOVER);
            count.setColor(ColorUtils.OPACITY_HOVER);
        }
        else {
            gradient.setColor(ColorUtils.OPACITY_UP);
            difficulty.setColor(ColorUtils.OPACITY_UP);
            count.setColor(ColorUtils.OPACITY_UP);
        }
    }

    public LevelType getLevelType() { return levelType; }
    public GenLevelSize getGenLevelSize() { return genLevelSize; }
}
