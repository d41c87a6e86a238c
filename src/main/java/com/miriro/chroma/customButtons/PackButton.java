/*
 * Builds one fixed-size scene2d button for a level pack: a coloured band on the left, a progress
 * meter over the background, name and difficulty labels, a completion count with an optional medal
 * count, and a lock with either a watch-ads button or an unlock button. The constructor creates
 * and stacks all children, then calls refreshState. refreshState reads the pack's saved state and
 * preferences and picks one of three layouts. refreshState and refreshLocalization both end in
 * refreshTextsAndPositions, which rewrites the counters and re-lays the progress meter and labels.
 * The name and difficulty labels stay empty until refreshLocalization runs, and the call-to-action
 * background colours are set only by refreshColor.
 */
package com.miriro.chroma.customButtons;

import static com.badlogic.gdx.math.Interpolation.smooth;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;
import static com.miriro.chroma.Theme.ColorUtils.OPACITY_DOWN;
import static com.miriro.chroma.Theme.ColorUtils.OPACITY_HOVER;
import static com.miriro.chroma.Theme.ColorUtils.OPACITY_UP;
import static com.miriro.chroma.enums.MyBundle.EXTRA_SQUARE_LEVEL_PACK_LABEL;
import static com.miriro.chroma.enums.MyBundle.HEXAGON_LEVEL_PACK_LABEL;
import static com.miriro.chroma.enums.MyBundle.UNLOCK;
import static com.miriro.chroma.library.AbstractWindow.AbstractPopUpButton.IMAGE_SIZE;
import static com.miriro.chroma.managers.Assets.RegionName.PACK_BACKGROUND_HEX;
import static com.miriro.chroma.managers.Assets.RegionName.PACK_BAND;
import static com.miriro.chroma.managers.Assets.RegionName.PACK_BAND_HEX;
import static com.miriro.chroma.managers.Assets.RegionName.ROUND_CORNER_20_PATCH;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackInfo.AccessType;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.components.PackState.State;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Every child size and position below is derived from the 1500 x 297 size set in the constructor,
 * so changing that size means re-checking each layout formula.
 */
public class PackButton extends Button {

    // styling
    private NinePatchDrawable backgroundDrawable;
    /**
     * Coloured band at the left edge, tinted with the pack colour; the progress meter's width
     * starts from this band's width.
     */
    private Image gradient;
    private Button.ButtonStyle buttonStyle;
    /**
     * Carries only the up drawable of buttonStyle, so a locked pack draws the same background but
     * none of buttonStyle's other state drawables.
     */
    private Button.ButtonStyle unclickableStyle;
    private boolean isSelected;
    /**
     * Set only by refreshState; it gates the press/hover tinting in draw and is returned by
     * isUnlocked().
     */
    private boolean isUnlocked;

    // external objects
    private MyGame myGame;
    private PackInfo packInfo;
    /**
     * Snapshot taken from preferences at the last refreshState; getPackState returns it and does
     * not reload it.
     */
    private PackState packState;
    private PackButtonStyle packButtonStyle;

    // children actors
    private Image animationImageGlow;
    private Image selectedHighlight;
    private Image progressMeter;
    private Label packLabel;
    private Label packDifficulty;
    private Table packLabelDifficultyTable;
    private Label levelCompleteRatio;
    private Label medalCount;
    private Image medal;
    private Image lock;
    private MyImageTextButton watchAdsButton;
    private MyTextButton unlockButton;

    public PackButton(MyGame myGame, PackInfo packInfo, PackButtonStyle packButtonStyle) {
        // NORMAL packs use the rounded-corner nine patch and a band nine patch; every other level
        // type uses the hex background and a hex band texture region.
        if (packInfo.getLevelType() == LevelType.NORMAL) {
            backgroundDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(ROUND_CORNER_20_PATCH));
            gradient = new Image(new NinePatchDrawable(myGame.assets.getNinePatch(PACK_BAND)).tint(packInfo.getPackColor()));
        } else {
            backgroundDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(PACK_BACKGROUND_HEX));
            gradient = new Image(new TextureRegionDrawable(myGame.assets.getRegion(PACK_BAND_HEX)).tint(packInfo.getPackColor()));
        }

        AppSpecificUtils.ButtonStyleBuilder builder = new AppSpecificUtils.ButtonStyleBuilder();
        buttonStyle = builder
                .setBackground(backgroundDrawable, null)
                .build();
        setStyle(buttonStyle);
        unclickableStyle = new Button.ButtonStyle();
        unclickableStyle.up = buttonStyle.up;

        this.myGame = myGame;
        this.packInfo = packInfo;
        this.packButtonStyle = packButtonStyle;

        // The size must be set before the children are sized, because they read getWidth() and
        // getHeight().
        pad(0f);
        setSize(1500f, 297f);

        // assigning the colored gradient
        gradient.setAlign(Align.center);
        gradient.setOrigin(Align.center);
        // A NORMAL band is 4% of the width, 1500 * 0.040 = 60 units wide; a hex band keeps its
        // drawable's preferred width. Either way it spans the full 297 height.
        gradient.setSize(packInfo.getLevelType() == LevelType.NORMAL ?
                getWidth() * 0.040f :
                gradient.getPrefWidth(), getHeight());
        gradient.setTouchable(Touchable.disabled);
        gradient.setPosition(0f, 0f);

        // adding the selected highlight
        selectedHighlight = new Image(new NinePatchDrawable(backgroundDrawable)) {
            // kept as a field so draw doesn't allocate a new Color each frame
            Color temp = new Color();
            /**
             * Multiplicative blending lets the changing alpha value blend with the
             * background instead of covering it.
             */
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // With source factor DST_COLOR and destination factor ONE, each pixel becomes dst
                // * src + dst, so a black highlight leaves the background unchanged and a lighter
                // colour brightens it in proportion to what is already there.
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                temp.set(getColor());
                // Scaling all four colour components by parentAlpha makes a fading parent weaken
                // the effect. temp restores the colour afterwards, so the scaling does not build
                // up frame after frame or overwrite the colour the pulse action is animating.
                getColor().mul(parentAlpha);
                super.draw(batch, parentAlpha);
                setColor(temp);
                // Puts the batch back to standard alpha blending so actors drawn after the
                // highlight are not drawn additively.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        selectedHighlight.setAlign(Align.center);
        selectedHighlight.setOrigin(Align.center);
        selectedHighlight.setSize(getWidth(),  getHeight());
        selectedHighlight.setTouchable(Touchable.disabled);
        selectedHighlight.setPosition(0f, 0f);
        selectedHighlight.setVisible(false);
        selectedHighlight.setColor(Color.BLACK);
        // Pulses endlessly: one second easing to DARKEN_30, then one second back to black.
        selectedHighlight.addAction(forever(
                sequence(
                        color(ColorUtils.DARKEN_30, 1f, smooth),
                        color(Color.BLACK, 1f, smooth)
                )));

        // adding the progress meter
        Color progressMeterColor = new Color(packInfo.getPackColor());
        // The meter colour is a copy of the pack colour with lightness 0.3 and saturation 0.5, so
        // the pack's own colour object is left unchanged.
        ColorUtils.setLightness(progressMeterColor, 0.3f);
        ColorUtils.setSaturation(progressMeterColor, 0.5f);
        progressMeter = new Image(new NinePatchDrawable(backgroundDrawable).tint(progressMeterColor));
        progressMeter.setAlign(Align.center);
        progressMeter.setOrigin(Align.center);
        // Starts at zero width; refreshTextsAndPositions gives it its real width.
        progressMeter.setSize(0f,  getHeight());
        progressMeter.setTouchable(Touchable.disabled);
        progressMeter.setPosition(0f, 0f);

        // adding the difficulty label and the name label to a table
        packLabel = new Label("", packButtonStyle.labelStyle);
        packLabel.setTouchable(Touchable.disabled);
        packLabel.setAlignment(Align.left);
        packDifficulty = new Label("", packButtonStyle.labelStyle);
        packDifficulty.setTouchable(Touchable.disabled);
        packDifficulty.setAlignment(Align.left);
        packDifficulty.setFontScale(0.85f);
        packDifficulty.setColor(ColorUtils.DARKEN_20);
        packLabelDifficultyTable = new Table();
        packLabelDifficultyTable.align(Align.left);
        packLabelDifficultyTable.add(packLabel).padBottom(20).align(Align.left);
        packLabelDifficultyTable.row();
        packLabelDifficultyTable.add(packDifficulty).align(Align.left);
        packLabelDifficultyTable.pack();
        // The table's left edge sits 50 units right of the band and is centred vertically. With
        // the 60-unit NORMAL band, that is x = 110. levelCompleteRatio later mirrors this x as its
        // margin from the right edge.
        packLabelDifficultyTable.setPosition(gradient.getX(Align.right) + 50, getHeight() * 0.5f, Align.left);

        // adding level progression labels
        levelCompleteRatio = new Label("", packButtonStyle.labelStyle);
        levelCompleteRatio.setTouchable(Touchable.disabled);
        levelCompleteRatio.setAlignment(Align.right);
        medalCount = new Label("", packButtonStyle.labelStyle);
        medalCount.setTouchable(Touchable.disabled);
        medalCount.setAlignment(Align.right);
        medal = new Image(packButtonStyle.medal, Scaling.fit);
        medal.setAlign(Align.center);
        medal.setOrigin(Align.center);
        medal.setSize(80f,  80f);
        medal.setTouchable(Touchable.disabled);

        // adding lock
        lock = new Image(packButtonStyle.lock, Scaling.fit);
        lock.setAlign(Align.center);
        lock.setOrigin(Align.center);
        lock.setSize(100f,  100f);
        lock.setTouchable(Touchable.disabled);
        // Centred in the button, at (750, 148.5).
        lock.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // adding the watch ads button
        watchAdsButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(),
                (TextureRegionDrawable) packButtonStyle.watchAds, (NinePatchDrawable) packButtonStyle.patch);
        watchAdsButton.getImageCell().size(IMAGE_SIZE);
        watchAdsButton.align(Align.left);
        watchAdsButton.getImageCell().padLeft(50);
        watchAdsButton.getImage().setTouchable(Touchable.disabled);
        watchAdsButton.getLabel().setTouchable(Touchable.disabled);
        watchAdsButton.setSize(getWidth() * 0.32f, getHeight() * 0.6f);
        // The height is 297 * 0.6 = 178.2, leaving 118.8 spare vertically. Half of that, 59.4, is
        // used as the right margin, so the right edge lands at 1440.6 and the side margin matches
        // the top and bottom margins.
        watchAdsButton.setPosition(getWidth() - (getHeight() - watchAdsButton.getHeight()) * 0.5f, getHeight() / 2, Align.right);

        // adding the unlock button
        unlockButton = new MyTextButton("", myGame.localizationManager.getSmallFont(),
                (NinePatchDrawable) packButtonStyle.patch);
        unlockButton.align(Align.left);
        unlockButton.getLabel().setTouchable(Touchable.disabled);
        unlockButton.setSize(getWidth() * 0.32f, getHeight() * 0.6f);
        // Same size and slot as watchAdsButton; refreshState never shows both at once.
        unlockButton.setPosition(getWidth() - (getHeight() - unlockButton.getHeight()) * 0.5f, getHeight() / 2, Align.right);

        // adding children actors
        addActor(progressMeter);
        addActor(packLabelDifficultyTable);
        addActor(lock);
        addActor(levelCompleteRatio);
        addActor(medalCount);
        addActor(medal);
        addActor(watchAdsButton);
        addActor(unlockButton);
        addActor(selectedHighlight);
        addActor(gradient);
        // the gradient is added last, so it is drawn on top of the other children

        // setting up logic
        refreshState();
    }

    /**
     * Creates the glow image only on the first call. Because it is added after the gradient, it
     * draws above every other child. clearActions makes a repeated call restart the one-second
     * fade instead of stacking fades, and the image hides itself when the fade ends.
     */
    public void unlockAnimation() {
        if (animationImageGlow == null) {
            addActor(animationImageGlow = new Image(new NinePatchDrawable(backgroundDrawable)));
        }

        animationImageGlow.setVisible(true);
        animationImageGlow.setSize(getWidth(), getHeight());
        animationImageGlow.setOrigin(Align.center);
        // The previous fade leaves alpha at 0, so it must be raised back to full before the new
        // fade.
        animationImageGlow.getColor().a = 1f;
        animationImageGlow.setPosition(0f, 0f);
        animationImageGlow.clearActions();
        animationImageGlow.addAction(sequence(
                fadeOut(1f, Interpolation.fade),
                visible(false)));
    }

    /**
     * This function is used when the unlock state has changed.
     * refreshConfig is an alias to this function.
     */
    public void refreshState() {

        refreshTextsAndPositions();

        // each state sets the style, visibility and touchables of all children
        packState = myGame.preferences.getLevelPacksStateMap().get(packInfo.getId());
        boolean finallyUnlocked; // unlock-all is active for this pack's kind, or the pack is not unlockable
        if (packInfo.getAccessType() == AccessType.UNLOCKABLE_SQUARE) {
            finallyUnlocked = myGame.preferences.isAllSquareLevelPacksUnlockedActivated();
        } else if (packInfo.getAccessType() == AccessType.UNLOCKABLE_HEX) {
            finallyUnlocked = myGame.preferences.isAllHexLevelPacksUnlockedActivated();
        } else {
            finallyUnlocked = true;
        }
        // NEED_MORE_ADS shows the watch-ads button, and READY_TO_UNLOCK shows the unlock button.
        // Any other state, or an active unlock-all, gives the unlocked layout. childrenOnly keeps
        // a locked pack itself from taking clicks while its visible button still receives them.
        if (packState.getState() == State.NEED_MORE_ADS && !finallyUnlocked) {
            isUnlocked = false;
            setStyle(unclickableStyle);
            setTouchable(Touchable.childrenOnly);
            watchAdsButton.setTouchable(Touchable.enabled);
            watchAdsButton.setVisible(true);
            unlockButton.setTouchable(Touchable.disabled);
            unlockButton.setVisible(false);
            levelCompleteRatio.setVisible(false);
            medalCount.setVisible(false);
            medal.setVisible(false);
            lock.setVisible(true);
            progressMeter.setVisible(false);
        } else if (packState.getState() == State.READY_TO_UNLOCK && !finallyUnlocked) {
            isUnlocked = false;
            setStyle(unclickableStyle);
            setTouchable(Touchable.childrenOnly);
            watchAdsButton.setTouchable(Touchable.disabled);
            watchAdsButton.setVisible(false);
            unlockButton.setTouchable(Touchable.enabled);
            unlockButton.setVisible(true);
            levelCompleteRatio.setVisible(false);
            medalCount.setVisible(false);
            medal.setVisible(false);
            lock.setVisible(true);
            progressMeter.setVisible(false);
        } else {
            isUnlocked = true;
            setStyle(buttonStyle);
            setTouchable(Touchable.enabled);
            watchAdsButton.setTouchable(Touchable.disabled);
            watchAdsButton.setVisible(false);
            unlockButton.setTouchable(Touchable.disabled);
            unlockButton.setVisible(false);
            levelCompleteRatio.setVisible(true);
            lock.setVisible(false);
            progressMeter.setVisible(true);
            // Medals appear only when challenge mode is enabled in the global config and also
            // unlocked for this player. refreshTextsAndPositions tests the same condition to
            // choose its layout, so the two must change together.
            if (GlobalConstants.getInstance().challengeModeConfig.isEnabled() && AppSpecificUtils.isChallengeModeUnlocked(myGame)) {
                medalCount.setVisible(true);
                medal.setVisible(true);
            } else {
                medalCount.setVisible(false);
                medal.setVisible(false);
            }
        }
    }

    /**
     * Kept as a second entry point; it only calls refreshState.
     */
    public void refreshConfig() {
        refreshState();
    }

    public void refreshLocalization() {
        // The four labels were all built from packButtonStyle.labelStyle, and a libGDX Label keeps
        // the style object it is given, so this font write reaches a style they share. Calling
        // setStyle again makes each label re-read the style and re-measure its text.
        packLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packLabel.setStyle(packLabel.getStyle());
        // Unlockable square and hex packs format a shared bundle string with the pack's roman
        // label; every other pack looks up its own display-name key.
        if (packInfo.getAccessType() == AccessType.UNLOCKABLE_SQUARE)
            packLabel.setText(String.format(myGame.localizationManager.getBundle().get(EXTRA_SQUARE_LEVEL_PACK_LABEL.value), packInfo.getRomanLabel()));
        else if (packInfo.getAccessType() == AccessType.UNLOCKABLE_HEX)
            packLabel.setText(String.format(myGame.localizationManager.getBundle().get(HEXAGON_LEVEL_PACK_LABEL.value), packInfo.getRomanLabel()));
        else
            packLabel.setText(myGame.localizationManager.getBundle().get(packInfo.getDisplayNameBundle().value));
        packDifficulty.getStyle().font = myGame.localizationManager.getSmallFont();
        packDifficulty.setStyle(packDifficulty.getStyle());
        packDifficulty.setText(myGame.localizationManager.getBundle().get(packInfo.getDifficulty().getMyBundle().value));
        levelCompleteRatio.getStyle().font = myGame.localizationManager.getSmallFont();
        levelCompleteRatio.setStyle(levelCompleteRatio.getStyle());
        medalCount.getStyle().font = myGame.localizationManager.getSmallFont();
        medalCount.setStyle(medalCount.getStyle());
        watchAdsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        watchAdsButton.setStyle(watchAdsButton.getStyle());
        unlockButton.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockButton.setStyle(unlockButton.getStyle());

        // Runs last because the right-aligned positions and the watch-ads padding depend on label
        // widths measured with the new font.
        refreshTextsAndPositions();
    }

    private void refreshTextsAndPositions() {
        // Shows watched against required ads, for example "2 / 5".
        watchAdsButton.setText(myGame.preferences.getLevelPacksStateMap().get(packInfo.getId()).getWatchedAdsCount() + " / " + packInfo.getRequiredAdsToUnlock());
        unlockButton.setText(myGame.localizationManager.getBundle().get(UNLOCK.value));
        // The label is pushed right by 37% of the space left after the image padding, image width
        // and label width. With made-up values of width 480, padding 50, image 100 and label 80,
        // the free space is 250 and the pad is 92.5.
        watchAdsButton.getLabelCell().padLeft((watchAdsButton.getWidth() -
                watchAdsButton.getImageCell().getPadLeft() -
                watchAdsButton.getImage().getPrefWidth() -
                watchAdsButton.getLabel().getPrefWidth()) * 0.37f);
        levelCompleteRatio.setText(AppSpecificUtils.getPackLevelCompleteCount(packInfo, myGame.preferences.getPlayerLevelStatesMap()) + " / " + packInfo.getLevelCount());
        medalCount.setText(AppSpecificUtils.getPackLevelChallengeCompleteCount(packInfo, myGame.preferences.getPlayerLevelStatesMap()));

        // updating progress meter width
        final float gradientWidth = gradient.getWidth();
        final float gradientRightEnd = gradient.getX(Align.right);
        final float layoutableWidth = getWidth() - gradientRightEnd;
        // The meter starts at x 0, so its width is the band width plus the completed share of the
        // rest; getLevelCount must be nonzero. For example, with a 60-wide band and 30 of 60
        // levels done: 60 + 1440 * 30 / 60 = 780. All levels done gives the full 1500.
        float progressMeterWidth = gradientWidth
                + layoutableWidth * AppSpecificUtils.getPackLevelCompleteCount(packInfo, myGame.preferences.getPlayerLevelStatesMap()) / packInfo.getLevelCount();
        progressMeter.setWidth(progressMeterWidth);

        // Packing sizes the labels to their new text, so the right-aligned positions below use the
        // correct widths.
        levelCompleteRatio.pack();
        medalCount.pack();
        if (GlobalConstants.getInstance().challengeModeConfig.isEnabled() && AppSpecificUtils.isChallengeModeUnlocked(myGame)) {
            // The order matters. The ratio's bottom-right corner goes 10 units above centre, at x
            // = width minus the table's x (1390 with a 110 table x). The medal count's top goes 10
            // below centre. The medal's right edge aligns with the ratio's and is centred on the
            // count's y, and the count then ends 30 units left of the medal.
            levelCompleteRatio.setPosition(getWidth() - packLabelDifficultyTable.getX(), getHeight() / 2 + 10, Align.bottomRight);
            medalCount.setY(getHeight() / 2 - 10, Align.top);
            medal.setPosition(levelCompleteRatio.getX(Align.right), medalCount.getY(Align.center), Align.right);
            medalCount.setX(medal.getX() - 30, Align.right);
        } else {
            // With no medal row, the ratio is centred vertically at the same right margin.
            levelCompleteRatio.setPosition(getWidth() - packLabelDifficultyTable.getX(), getHeight() / 2, Align.right);
        }
    }

    /**
     * The colour comes from the current theme, so this must be called again after a theme change.
     */
    public void refreshColor() {
        watchAdsButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        unlockButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    /**
     * Only the highlight's visibility changes; its pulse action keeps running.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected)
            selectedHighlight.setVisible(true);
        else
            selectedHighlight.setVisible(false);
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }


    public PackState getPackState() {
        return packState;
    }

    public PackInfo getPackInfo() {
        return packInfo;
    }

    /**
     * While the pack is unlocked, tints the children according to the pressed and hover state.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The children are drawn inside super.draw, so tints set below show from the next frame.
        // While locked, the children keep whatever tint they last had, and unlockButton and
        // selectedHighlight are never tinted here.
        super.draw(batch, parentAlpha);

        if (isUnlocked) {
            if (isPressed()) {
                gradient.setColor(OPACITY_DOWN);
                progressMeter.setColor(OPACITY_DOWN);
                packLabelDifficultyTable.setColor(OPACITY_DOWN);
                levelCompleteRatio.setColor(OPACITY_DOWN);
                medalCount.setColor(OPACITY_DOWN);
                medal.setColor(OPACITY_DOWN);
                lock.setColor(OPACITY_DOWN);
                watchAdsButton.setColor(OPACITY_DOWN);
            } else if (isOver()) {
                gradient.setColor(OPACITY_HOVER);
                progressMeter.setColor(OPACITY_HOVER);
                packLabelDifficultyTable.setColor(OPACITY_HOVER);
                levelCompleteRatio.setColor(OPACITY_HOVER);
                medalCount.setColor(OPACITY_HOVER);
                medal.setColor(OPACITY_HOVER);
                lock.setColor(OPACITY_HOVER);
                watchAdsButton.setColor(OPACITY_HOVER);
            } else {
                gradient.setColor(OPACITY_UP);
                progressMeter.setColor(OPACITY_UP);
                packLabelDifficultyTable.setColor(OPACITY_UP);
                levelCompleteRatio.setColor(OPACITY_UP);
                medalCount.setColor(OPACITY_UP);
                medal.setColor(OPACITY_UP);
                lock.setColor(OPACITY_UP);
                watchAdsButton.setColor(OPACITY_UP);
            }
        }
    }

    /**
     * The constructor casts patch to NinePatchDrawable and watchAds to TextureRegionDrawable, so
     * those fields must hold those types. unitPixel and unlock are not read in this class.
     */
    public static class PackButtonStyle {
        public Drawable unitPixel;
        public Drawable patch;
        public Drawable unlock, watchAds;
        public Drawable medal;
        public Drawable lock;
        public Label.LabelStyle labelStyle;
    }
}
