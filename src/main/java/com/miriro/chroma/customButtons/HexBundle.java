/*
 * A libGDX button that draws one store card for a hex-levels bundle: a row with the packs image
 * and label, a price button, and either a checkmark when owned or, while a deal runs, the old
 * price struck through, a stamp with the percentage off and a countdown. The constructor builds
 * every child actor once and then lays them out. refreshLayoutAndPositions clears the children,
 * re-adds only those that fit the owned and sale state, and places them against the card's current
 * width and height. setPriceText and refreshLocalization update the texts and fonts and then call
 * the layout. draw rewrites the countdown text every frame and tints the children to follow the
 * button's pressed, hover or disabled state.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

public class HexBundle extends Button {
    /**
     * STORE turns on clipping and shows the countdown and a larger title offset during a sale.
     * DEAL_WINDOW leaves out the countdown and places the stamp label closer to the stamp's
     * centre.
     */
    public enum Layout {
        STORE, DEAL_WINDOW
    }
    /**
     * These colors are public, static and mutable, so every card shares them. A change made here
     * shows on all instances.
     */
    public static Color priceButtonColor = new Color(0x4CB272FF);
    public static Color specialBundleLabelColor = new Color(0x7FDFA3FF);
    public static Color stampColor = new Color(0xFF5C5CFF);
    /**
     * Derived once at class load from stampColor: lightness times 1.4, then saturation times 0.8.
     * If stampColor changes later, this color does not follow.
     */
    public static Color timerColor = ColorUtils.scaleSaturation(ColorUtils.scaleLightness(new Color(stampColor), 1.4f), 0.8f);
    public static Color bgTint = new Color(0x9BD8FFFF);
    public static Color glowColor = ColorUtils.scaleSaturation(new Color(bgTint), 1.5f);

    private MyGame myGame;

    private Layout layout;

    private boolean isOwned;
    private Image checkMarkOwned;

    private Image noAdsImage;
    private Label noAdsLabel;

    private Image packsImage;
    private Label packsLabel;

    private Image hintsImage;
    private Label hintsLabel;

    private Image plus1;

    private Image plus2;

    private MyTextButton priceButton;

    private Image saleStamp;
    private Label saleStampLabel;
    private Label dealTimeLeft;
    /**
     * Both prices are kept as ready-made strings from setPriceText. The layout picks one of them
     * for the price button depending on isDisplayingSale.
     */
    private String normalPrice;
    private String salePrice;

    private Label bundleName;

    private Image oldPriceLabelStrikeThrough;
    private Label oldPriceLabel;

    private Table noAdsTable;
    private Table hintsTable;
    private Table packsTable;
    /**
     * Holds packsTable and is centred on the card as a single unit.
     */
    private Table perksTable;

    /**
     * The same theme tint is used by the background and shown by every child actor. The price
     * button is sized from getWidth() at this moment, so it does not follow a later resize.
     */
    public HexBundle(MyGame _myGame, Layout _layout) {
        super(new AppSpecificUtils.ButtonStyleBuilder()
                .setBackground(new TextureRegionDrawable(_myGame.assets.getRegion(Assets.RegionName.HEX_BUNDLE_BUTTON)),
                        new Color(bgTint),
                        ColorUtils.DARKEN_30,
                        ColorUtils.DARKEN_20,
                        ColorUtils.OPACITY_DISABLE).build());
        this.myGame = _myGame;

        this.layout = _layout;

        setOrigin(Align.center);
        // Clipping keeps the stamp and the other children inside the card's bounds in the store
        // grid.
        setClip(_layout == Layout.STORE);

        pad(0);

        checkMarkOwned = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)), Scaling.fit);
        checkMarkOwned.setAlign(Align.center);
        checkMarkOwned.setOrigin(Align.center);
        checkMarkOwned.setTouchable(Touchable.disabled);

        noAdsImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REMOVE_ADS)), Scaling.fit);
        noAdsImage.setAlign(Align.center);
        noAdsImage.setOrigin(Align.center);
        noAdsImage.setTouchable(Touchable.disabled);

        noAdsLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        noAdsLabel.setAlignment(Align.center);
        noAdsLabel.setFontScale(0.84f);
        noAdsLabel.setWrap(true);

        packsImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_PACKS_IMAGE)), Scaling.fit);
        packsImage.setAlign(Align.center);
        packsImage.setOrigin(Align.center);
        packsImage.setTouchable(Touchable.disabled);

        packsLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        packsLabel.setAlignment(Align.center);
        packsLabel.setFontScale(0.95f);
        packsLabel.setWrap(true);

        hintsImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)), Scaling.fit);
        hintsImage.setAlign(Align.center);
        hintsImage.setOrigin(Align.center);
        hintsImage.setTouchable(Touchable.disabled);

        hintsLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintsLabel.setAlignment(Align.center);
        hintsLabel.setFontScale(0.84f);
        hintsLabel.setWrap(true);

        plus1 = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLUS_IMAGE)), Scaling.fit);
        plus1.setAlign(Align.center);
        plus1.setOrigin(Align.center);
        plus1.setTouchable(Touchable.disabled);

        plus2 = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLUS_IMAGE)), Scaling.fit);
        plus2.setAlign(Align.center);
        plus2.setOrigin(Align.center);
        plus2.setTouchable(Touchable.disabled);

        priceButton = new MyTextButton("", myGame.localizationManager.getSmallFont(), new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
        priceButton.setSize(getWidth() * 0.25f, 225);
        priceButton.getLabel().setFontScale(0.95f);
        priceButton.setTouchable(Touchable.disabled);
        priceButton.setBackgroundColor(priceButtonColor);

        saleStamp = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SALE_STAMP)).tint(stampColor), Scaling.fit);
        saleStamp.setAlign(Align.center);
        saleStamp.setOrigin(Align.center);
        saleStamp.setTouchable(Touchable.disabled);

        saleStampLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        saleStampLabel.setAlignment(Align.center);
        saleStampLabel.setFontScale(0.72f);

        dealTimeLeft = new Label("0", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        dealTimeLeft.setAlignment(Align.center);
        dealTimeLeft.setFontScale(0.83f);
        // This assigns the shared static timerColor to the style, not a copy of it.
        dealTimeLeft.getStyle().fontColor = timerColor;
        dealTimeLeft.pack();

        bundleName = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        bundleName.setAlignment(Align.center);
        bundleName.getStyle().fontColor = specialBundleLabelColor;

        // The strike-through is a one-pixel region stretched over the old price. It uses the price
        // color's hue at lightness 0.3, the same as the old price text.
        oldPriceLabelStrikeThrough = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL))
                .tint(ColorUtils.setLightness(new Color(priceButtonColor), 0.3f)), Scaling.stretch);
        oldPriceLabelStrikeThrough.setAlign(Align.center);
        oldPriceLabelStrikeThrough.setOrigin(Align.center);
        oldPriceLabelStrikeThrough.setTouchable(Touchable.disabled);

        oldPriceLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        oldPriceLabel.setAlignment(Align.center);
        oldPriceLabel.setFontScale(.7f);
        oldPriceLabel.getStyle().fontColor = ColorUtils.setLightness(new Color(priceButtonColor), 0.3f);

        noAdsTable = new Table();
        hintsTable = new Table();
        packsTable = new Table();

        perksTable = new Table();
        perksTable.defaults().space(0);

        // Labels are still empty at this point. The layout runs again once setPriceText or
        // refreshLocalization supplies the texts.
        refreshLayoutAndPositions();
    }

    /**
     * percentageOff is put into the localized format for the stamp label. Layout then runs through
     * refreshLocalization, so a single call is enough to update the whole card.
     */
    public void setPriceText(String normalPrice, String salePrice, int percentageOff) {
        this.normalPrice = normalPrice;
        this.salePrice = salePrice;

        saleStampLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_PERCENTAGE_OFF.value), percentageOff));
        refreshLocalization();
    }

    /**
     * Ownership decides whether the checkmark or the price and sale actors are added, so the
     * layout is rebuilt at once.
     */
    public void setOwned(boolean owned) {
        isOwned = owned;
        refreshLayoutAndPositions();
    }

    public boolean isOwned() { return isOwned; }

    /**
     * Call this again whenever the card's size, ownership or deal state changes. Actors are only
     * added or removed here, so an expiring deal stays on screen until the next call.
     */
    public void refreshLayoutAndPositions() {
        // Every child is removed first so that no actor from an earlier state is left. The re-adds
        // below then decide what is visible.
        clearChildren();

        noAdsTable.clear();
        packsTable.clear();
        hintsTable.clear();
        perksTable.clear();

        // The label wraps at 60% of the card's width. Its preferred height is read after setting
        // the width, so wrapped lines are counted in the cell size.
        float labelWidth = getWidth() * 0.6f;
        float labelHeight;

        packsLabel.setWidth(labelWidth);
        labelHeight = packsLabel.getPrefHeight();

        // The image is a 200-unit square with 60 units of space before the label.
        packsTable.add(packsImage).size(200).space(60);
        packsTable.add(packsLabel).size(labelWidth, labelHeight).align(Align.center);

        perksTable.add(packsTable);
        perksTable.pack();
        addActor(perksTable);

        // When owned, the checkmark takes the price button's place. A sale never shows for an
        // owned card.
        if (isOwned) {
            addActor(checkMarkOwned);
        }
        else {
            addActor(priceButton);

            // Sale actors are added after the price button, so they draw on top of it. The stamp
            // and its label are added last in this group.
            if(isDisplayingSale()) {
                addActor(oldPriceLabel);
                addActor(oldPriceLabelStrikeThrough);
                if (layout == Layout.STORE) {
                    addActor(dealTimeLeft);
                }
                addActor(saleStamp);
                addActor(saleStampLabel);
            }
        }
        addActor(bundleName);

        // The texts are set after the actors are added. This keeps the price correct even when the
        // card is owned and the button is hidden.
        if (isDisplayingSale()) {
            priceButton.setText(salePrice);
            oldPriceLabel.setText(normalPrice);
        }
        else {
            priceButton.setText(normalPrice);
        }

        // With Align.right, the button's right edge sits 80 units inside the card's right side and
        // its vertical centre is at y = 190.
        priceButton.setPosition(getWidth() - 80, 190, Align.right);

        perksTable.setPosition(getWidth() / 2f, getHeight() * 0.68f, Align.center);

        // x is half the price button's left edge, which centres the title in the space to its
        // left. With a sale in STORE, it moves 25 units above the button's centre, not 10, to make
        // room for the countdown below.
        bundleName.setPosition(priceButton.getX() / 2f, priceButton.getY(Align.center) + (isDisplayingSale() && (layout == Layout.STORE) ? 25 : 10), Align.center);

        // The checkmark always takes the price button's centre, whether or not the price button is
        // shown.
        checkMarkOwned.setPosition(priceButton.getX(Align.center), priceButton.getY(Align.center), Align.center);

        // The old price hangs 5 units below the top edge of the price button, centred on it.
        oldPriceLabel.setPosition(priceButton.getX(Align.center), priceButton.getY(Align.top) - 5f, Align.top);
        // The line is 5% wider than the text and 5 units tall, centred on the label. It depends on
        // oldPriceLabel having been packed in refreshLocalization.
        oldPriceLabelStrikeThrough.setSize(oldPriceLabel.getPrefWidth() * 1.05f, 5f);
        oldPriceLabelStrikeThrough.setPosition(oldPriceLabel.getX(Align.center), oldPriceLabel.getY(Align.center), Align.center);

        // The countdown shares the title's x centre, with its bottom at y = 55.
        dealTimeLeft.setPosition(bundleName.getX(Align.center), 55, Align.bottom);

        // Stamp centred 90 units in from the top-right corner.
        saleStamp.setPosition(getWidth() - 90, getHeight() - 90, Align.center);

        // In STORE, the label sits midway between the stamp's bottom-left corner and the card's
        // top-right corner, then 25 units further up and right. In DEAL_WINDOW, it sits 7 units up
        // and right of the stamp's centre.
        if (layout == Layout.STORE) {
            saleStampLabel.setPosition(saleStamp.getX() + (getWidth() - saleStamp.getX()) / 2f + 25, saleStamp.getY() + (getHeight() - saleStamp.getY()) / 2f + 25, Align.center);
        }
        else {
            saleStampLabel.setPosition(saleStamp.getX(Align.center) + 7, saleStamp.getY(Align.center) + 7, Align.center);
        }

        // The scale is reset to 1 before measuring, so getPrefWidth gives the unscaled width. For
        // example, a price button at x = 500 and a title 500 wide give min(1, 400/500) = 0.8.
        if(!bundleName.getText().isEmpty()) {
            bundleName.setOrigin(Align.center);
            bundleName.setAlignment(Align.center);
            bundleName.setFontScale(1f);
            // shrink the title so it fits left of the price button
            bundleName.setFontScale(Math.min(1f, (priceButton.getX() * 0.8f) / bundleName.getPrefWidth()));
        }
    }

    /**
     * A sale shows only when all three hold: the all-hex-packs unlock is not active, the button is
     * enabled, and the stored deal expiry is still in the future. The clock is read on each call.
     */
    public boolean isDisplayingSale() {
        return !myGame.preferences.isAllHexLevelPacksUnlockedActivated()
                && !isDisabled()
                && myGame.preferences.getHexDealExpirationTime() > TimeUtils.millis();
    }

    /**
     * For each label, the font is changed on its existing style, then setStyle is called so the
     * label picks up the new font before its text is set.
     */
    public void refreshLocalization() {
        noAdsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        noAdsLabel.setStyle(noAdsLabel.getStyle());
        noAdsLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS_LABEL.value));

        packsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packsLabel.setStyle(packsLabel.getStyle());

        // Only packs of type UNLOCKABLE_HEX are counted. Every such pack id needs an entry in the
        // level-pack state map, or the lookup below returns null.
        int totalHexLevelsUnlocked = 0;
        int totalHexLevelsInPacks = 0;
        for(PackInfo packInfo : GlobalConstants.getInstance().getHexPacksInfo()) {
            if(packInfo.getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
                totalHexLevelsInPacks += packInfo.getLevelCount();

                // Any state other than NEED_MORE_ADS counts that pack's levels as unlocked.
                if(myGame.preferences.getLevelPacksStateMap().get(packInfo.getId()).getState() != PackState.State.NEED_MORE_ADS) {
                    totalHexLevelsUnlocked += packInfo.getLevelCount();
                }
            }
        }

        // If no levels are unlocked, the label shows the locked level count; for packs of 10 and
        // 15 levels, that is 25. Once any pack is unlocked, the unlock-all text is shown with no
        // number.
        if(totalHexLevelsUnlocked == 0) {
            packsLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLOCK_LEVELS_HEX_PACKS_LABEL.value), totalHexLevelsInPacks - totalHexLevelsUnlocked));
        }
        else {
            packsLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLOCK_ALL_HEX_PACKS_LABEL.value)));
        }

        hintsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hintsLabel.setStyle(hintsLabel.getStyle());
        hintsLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS_LABEL.value));

        priceButton.getStyle().font = myGame.localizationManager.getSmallFont();
        priceButton.setStyle(priceButton.getStyle());

        bundleName.getStyle().font = myGame.localizationManager.getMediumFont();
        bundleName.setStyle(bundleName.getStyle());
        bundleName.setText(myGame.localizationManager.getBundle().get(MyBundle.HEX_BUNDLE_TITLE.value));
        // Packing sizes the title to its new text. The font scaling in the layout relies on this.
        bundleName.pack();

        oldPriceLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        oldPriceLabel.setStyle(oldPriceLabel.getStyle());
        oldPriceLabel.pack();

        dealTimeLeft.getStyle().font = myGame.localizationManager.getSmallFont();
        dealTimeLeft.setStyle(dealTimeLeft.getStyle());

        saleStampLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        saleStampLabel.setStyle(saleStampLabel.getStyle());

        // The layout runs last, so placements that use preferred sizes see the new fonts and
        // texts.
        refreshLayoutAndPositions();
    }

    /**
     * This runs every frame, so the countdown changes without any layout call. Tints are set after
     * super.draw, so each frame draws the children with the tints set in the frame before.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        // An expiry already past gives a negative remainder, which is shown as formatTime(0). For
        // example, an expiry 90,000 ms away is passed to formatTime as 90000.
        long timeLeft = myGame.preferences.getHexDealExpirationTime() - System.currentTimeMillis();
        String timeLeftString = "";

        if (timeLeft > 0) {
            timeLeftString = CommonUtils.formatTime(timeLeft);
        } else {
            timeLeftString = CommonUtils.formatTime(0);
        }
        dealTimeLeft.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_LIMITED_TIME_TIMER.value), timeLeftString));

        super.draw(batch, parentAlpha);

        // The states are checked in order: pressed, hover, disabled, then normal. The first match
        // wins. The stamp is darkened when pressed or hovered, while the other children change
        // opacity.
        if(isPressed()) {
            perksTable.setColor(ColorUtils.OPACITY_DOWN);
            priceButton.setColor(ColorUtils.OPACITY_DOWN);
            checkMarkOwned.setColor(ColorUtils.OPACITY_DOWN);
            bundleName.setColor(ColorUtils.OPACITY_DOWN);
            oldPriceLabel.setColor(ColorUtils.OPACITY_DOWN);
            oldPriceLabelStrikeThrough.setColor(ColorUtils.OPACITY_DOWN);
            dealTimeLeft.setColor(ColorUtils.OPACITY_DOWN);
            saleStamp.setColor(ColorUtils.DARKEN_30);
            saleStampLabel.setColor(ColorUtils.OPACITY_DOWN);
        }
        else if (isOver()) {
            perksTable.setColor(ColorUtils.OPACITY_HOVER);
            priceButton.setColor(ColorUtils.OPACITY_HOVER);
            checkMarkOwned.setColor(ColorUtils.OPACITY_HOVER);
            bundleName.setColor(ColorUtils.OPACITY_HOVER);
            oldPriceLabel.setColor(ColorUtils.OPACITY_HOVER);
            oldPriceLabelStrikeThrough.setColor(ColorUtils.OPACITY_HOVER);
            dealTimeLeft.setColor(ColorUtils.OPACITY_HOVER);
            saleStamp.setColor(ColorUtils.DARKEN_20);
            saleStampLabel.setColor(ColorUtils.OPACITY_HOVER);
        }
        else if (isDisabled()) {
            perksTable.setColor(ColorUtils.OPACITY_DOWN);
            priceButton.setColor(ColorUtils.OPACITY_DISABLE);
            checkMarkOwned.setColor(ColorUtils.OPACITY_DISABLE);
            bundleName.setColor(ColorUtils.OPACITY_DISABLE);
            oldPriceLabel.setColor(ColorUtils.OPACITY_DISABLE);
            oldPriceLabelStrikeThrough.setColor(ColorUtils.OPACITY_DISABLE);
            dealTimeLeft.setColor(ColorUtils.OPACITY_DISABLE);
            saleStamp.setColor(ColorUtils.OPACITY_DISABLE);
            saleStampLabel.setColor(ColorUtils.OPACITY_DISABLE);
        }
        else {
            perksTable.setColor(ColorUtils.OPACITY_UP);
            priceButton.setColor(ColorUtils.OPACITY_UP);
            checkMarkOwned.setColor(ColorUtils.OPACITY_UP);
            bundleName.setColor(ColorUtils.OPACITY_UP);
            oldPriceLabel.setColor(ColorUtils.OPACITY_UP);
            oldPriceLabelStrikeThrough.setColor(ColorUtils.OPACITY_UP);
            dealTimeLeft.setColor(ColorUtils.OPACITY_UP);
            saleStamp.setColor(ColorUtils.OPACITY_UP);
            saleStampLabel.setColor(ColorUtils.OPACITY_UP);
        }
    }

    public void refreshColor() {
    }
}
