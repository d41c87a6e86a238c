/*
 * A scene2d button that offers a three-perk bundle (ad removal, square level packs, unlimited
 * hints) with its price, and while a deal runs, a struck-through old price, a percentage stamp
 * and, in the store layout, a countdown. The constructor builds every child actor once.
 * refreshLayoutAndPositions then clears the button and re-adds only the actors that fit the owned
 * and sale state, placing them relative to the button size and the price button. setPriceText and
 * setOwned feed that state in; setPriceText goes through refreshLocalization, which reloads fonts
 * and texts before laying out again. draw rewrites the timer text every frame and tints the
 * children to match the press, hover or disabled state.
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

public class SpecialBundle extends Button {

	/**
	 * Used as the price button background; a copy at lightness .3 colours the old price text and
	 * its strike-through bar.
	 */
	public static Color priceButtonColor = new Color(0xc39755ff);
	public static Color specialBundleLabelColor = new Color(0xffd38fff);

	// Special deal stamp colors
	public static Color stampColor = new Color(0xff5c5cff);
	/**
	 * The stamp colour is copied before being lightened by 1.4 and desaturated to .8, so
	 * stampColor itself keeps its value; stampColor must stay declared above this line because
	 * static fields initialise in order.
	 */
	public static Color timerColor = ColorUtils.scaleSaturation(ColorUtils.scaleLightness(new Color(stampColor), 1.4f), .8f);

	// bg color for the tint of the background graphic, and a more saturated glow color derived from it.
	public static Color bgTint = new Color(0xbcacffff);
	/**
	 * Also works on a copy, so bgTint is not changed when the glow colour is derived.
	 */
	public static Color glowColor = ColorUtils.scaleSaturation(new Color(bgTint), 1.5f);

	// Where the bundle is shown; the store layout clips the button and shows the deal timer.
	public enum Layout {
		STORE,
		DEAL_WINDOW
	}

	private MyGame myGame;
	private Layout layout;

	/**
	 * Decides in refreshLayoutAndPositions whether the checkmark or the price group is added.
	 */
	private boolean isOwned;
	private Image saleStamp;
	private Label saleStampLabel;
	private Image checkMarkOwned;

	private Label dealTimeLeft;
	private Label bundleName;

	/**
	 * Both prices stay null until setPriceText is called; which one the price button shows depends
	 * on isDisplayingSale at layout time.
	 */
	private String normalPrice;
	private String salePrice;

	private Label oldPriceLabel;
	private Image oldPriceLabelStrikeThrough;

	private Image packsImage, hintsImage, noAdsImage;
	private Image plus1, plus2;
	private Label noAdsLabel, packsLabel, hintsLabel;
	private Table packsTable, hintsTable, noAdsTable, perksTable;

	private MyTextButton priceButton;

	public SpecialBundle(MyGame game, Layout layout) {
		// The background region is tinted with a copy of bgTint, so per-button changes to the tint
		// do not reach the shared static colour.
		super(new AppSpecificUtils.ButtonStyleBuilder()
				.setBackground(
						new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.SPECIAL_BUNDLE_BUTTON)),
						new Color(bgTint),
						ColorUtils.DARKEN_30,
						ColorUtils.DARKEN_20,
						ColorUtils.OPACITY_DISABLE
				)
				.build());
		this.myGame = game;
		this.layout = layout;
		setOrigin(Align.center);
		setClip(layout == Layout.STORE); // Only the store layout clips its content.
		pad(0f);

		// Each decorative image is non-touchable, so touches fall through to the bundle button
		// itself.
		checkMarkOwned = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)),
				Scaling.fit);
		checkMarkOwned.setAlign(Align.center);
		checkMarkOwned.setOrigin(Align.center);
		checkMarkOwned.setTouchable(Touchable.disabled);

		noAdsImage = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.REMOVE_ADS)),
				Scaling.fit);
		noAdsImage.setAlign(Align.center);
		noAdsImage.setOrigin(Align.center);
		noAdsImage.setTouchable(Touchable.disabled);

		// The perk labels wrap, so their preferred height depends on the width set during layout.
		noAdsLabel = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getSmallFont())
						.build());
		noAdsLabel.setAlignment(Align.center);
		noAdsLabel.setFontScale(.84f);
		noAdsLabel.setWrap(true);

		packsImage = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.SQUARE_PACKS_IMAGE)),
				Scaling.fit);
		packsImage.setAlign(Align.center);
		packsImage.setOrigin(Align.center);
		packsImage.setTouchable(Touchable.disabled);

		packsLabel = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getSmallFont())
						.build());
		packsLabel.setAlignment(Align.center);
		packsLabel.setFontScale(.84f);
		packsLabel.setWrap(true);

		hintsImage = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)),
				Scaling.fit);
		hintsImage.setAlign(Align.center);
		hintsImage.setOrigin(Align.center);
		hintsImage.setTouchable(Touchable.disabled);

		hintsLabel = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getSmallFont())
						.build());
		hintsLabel.setAlignment(Align.center);
		hintsLabel.setFontScale(.84f);
		hintsLabel.setWrap(true);

		plus1 = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.PLUS_IMAGE)),
				Scaling.fit);
		plus1.setAlign(Align.center);
		plus1.setOrigin(Align.center);
		plus1.setTouchable(Touchable.disabled);

		plus2 = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.PLUS_IMAGE)),
				Scaling.fit);
		plus2.setAlign(Align.center);
		plus2.setOrigin(Align.center);
		plus2.setTouchable(Touchable.disabled);


		priceButton = new MyTextButton("",
				game.localizationManager.getSmallFont(),
				new NinePatchDrawable(game.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH))
		);
		// The width is taken from the button width at construction time; the height is fixed at
		// 225.
		priceButton.setSize(getWidth() * .25f, 225f);
		priceButton.getLabel().setFontScale(.95f);
		priceButton.setTouchable(Touchable.disabled);
		priceButton.setBackgroundColor(priceButtonColor);

		saleStamp = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.SALE_STAMP)).tint(stampColor),
				Scaling.fit);
		saleStamp.setAlign(Align.center);
		saleStamp.setOrigin(Align.center);
		saleStamp.setTouchable(Touchable.disabled);

		saleStampLabel = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getMediumFont())
						.build());
		saleStampLabel.setAlignment(Align.center);
		saleStampLabel.setFontScale(.72f);

		// Starts as "0" and is packed so it has a size before draw first formats the real
		// countdown.
		dealTimeLeft = new Label("0",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getSmallFont())
						.build());
		dealTimeLeft.setAlignment(Align.center);
		dealTimeLeft.setFontScale(.83f);
		dealTimeLeft.getStyle().fontColor = timerColor;
		dealTimeLeft.pack();

		bundleName = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getMediumFont())
						.build());
		bundleName.setAlignment(Align.center);
		bundleName.getStyle().fontColor = specialBundleLabelColor;

		// A one-pixel region stretched into a bar; its size is set during layout from the old
		// price text width.
		oldPriceLabelStrikeThrough = new Image(
				new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.UNIT_PIXEL))
						.tint(ColorUtils.setLightness(new Color(priceButtonColor), .3f)),
				Scaling.stretch);
		oldPriceLabelStrikeThrough.setAlign(Align.center);
		oldPriceLabelStrikeThrough.setOrigin(Align.center);
		oldPriceLabelStrikeThrough.setTouchable(Touchable.disabled);

		oldPriceLabel = new Label("",
				new AppSpecificUtils.LabelStyleBuilder(
						game.localizationManager.getSmallFont())
						.build());
		oldPriceLabel.setAlignment(Align.center);
		oldPriceLabel.setFontScale(.7f);
		oldPriceLabel.getStyle().fontColor = ColorUtils.setLightness(new Color(priceButtonColor), .3f);

		noAdsTable = new Table();
		hintsTable = new Table();
		packsTable = new Table();
		perksTable = new Table();

		perksTable.defaults().space(0f);

		// First layout pass; labels are still empty and prices null until refreshLocalization or
		// setPriceText runs.
		refreshLayoutAndPositions();
	}

	/**
	 * The percentage is formatted into the localized stamp pattern; refreshLocalization then
	 * redoes the texts and the layout, so callers need no separate refresh.
	 */
	public void setPriceText(String normalPrice, String salePrice, int percentageOff){
		this.normalPrice = normalPrice;
		this.salePrice = salePrice;
		saleStampLabel.setText(String.format(
				this.myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_PERCENTAGE_OFF.value), percentageOff));
		refreshLocalization();
	}

	public void setOwned(boolean isBundleOwned){
		isOwned = isBundleOwned;
		refreshLayoutAndPositions();
	}

	public boolean isOwned(){
		return isOwned;
	}

	public void refreshLayoutAndPositions(){
		// Everything is removed and re-added on each call, so the add order below is also the draw
		// order (stamp above the price, bundle name last).
		clearChildren();

		noAdsTable.clear();
		packsTable.clear();
		hintsTable.clear();
		perksTable.clear();

		// Each perk column is a quarter of the button width; all three labels share the tallest
		// preferred height, e.g. heights 60, 90 and 60 give every label row 90, so the columns
		// line up.
		float infoColumnWidth = getWidth() * .25f;
		noAdsLabel.setWidth(infoColumnWidth);
		packsLabel.setWidth(infoColumnWidth);
		hintsLabel.setWidth(infoColumnWidth);
		float infoRowHeight = Math.max(hintsLabel.getPrefHeight(), Math.max(noAdsLabel.getPrefHeight(), packsLabel.getPrefHeight()));

		// Each perk icon is a 175 square with 60 of spacing before its label.
		noAdsTable.add(noAdsImage).size(175f).space(60f);
		noAdsTable.row();
		noAdsTable.add(noAdsLabel).size(infoColumnWidth, infoRowHeight).align(Align.center);

		hintsTable.add(hintsImage).size(175f).space(60f);
		hintsTable.row();
		hintsTable.add(hintsLabel).size(infoColumnWidth, infoRowHeight).align(Align.center);

		packsTable.add(packsImage).size(175f).space(60f);
		packsTable.row();
		packsTable.add(packsLabel).size(infoColumnWidth, infoRowHeight).align(Align.center);

		perksTable.add(noAdsTable);
		// Plus signs are a third of the icon size (about 58.3) with 12 padding on each side.
		perksTable.add(plus1).size(175f / 3f).padLeft(12f).padRight(12f);
		perksTable.add(packsTable);
		perksTable.add(plus2).size(175f / 3f).padLeft(12f).padRight(12f);
		perksTable.add(hintsTable);
		// Packing gives the table its size before it is centred further down.
		perksTable.pack();


		addActor(perksTable);

		// An owned bundle shows only the checkmark in place of the price; sale extras appear only
		// when not owned and a sale is on.
		if (isOwned) {
			addActor(checkMarkOwned);
		} else {
			addActor(priceButton);
			if (isDisplayingSale()){
				addActor(oldPriceLabel);
				addActor(oldPriceLabelStrikeThrough);
				// The countdown is added only in the store layout, though draw updates its text in
				// both layouts.
				if (layout == Layout.STORE) {
					addActor(dealTimeLeft);
				}
				addActor(saleStamp);
				addActor(saleStampLabel);
			}

		}



		addActor(bundleName);

		// During a sale the button shows the sale price and the old price label shows the normal
		// one.
		if (isDisplayingSale()) {
			priceButton.setText(salePrice);
			oldPriceLabel.setText(normalPrice);
		} else {
			priceButton.setText(normalPrice);
		}
		// With Align.right the right edge sits 80 in from the button's right side and the vertical
		// centre at 190.
		priceButton.setPosition(getWidth() - 80f, 190f, Align.right);
		perksTable.setPosition(getWidth() * .5f, getHeight() * .65f, Align.center);
		// The name is centred at half the price button's left x, the middle of the free space to
		// its left, and raised 25 above the price centre when the store timer sits below it,
		// otherwise 10.
		bundleName.setPosition(priceButton.getX() / 2f, priceButton.getY(Align.center) + (isDisplayingSale() && this.layout == Layout.STORE ? 25 : 10), Align.center);
		// The checkmark takes the price button's centre, since only one of the two is added.
		checkMarkOwned.setPosition(priceButton.getX(Align.center), priceButton.getY(Align.center), Align.center);
		// The old price hangs from 5 below the price button's top edge.
		oldPriceLabel.setPosition(priceButton.getX(Align.center), priceButton.getY(Align.top) - 5f, Align.top);
		// The bar is 5% wider than the old price text and 5 high, centred on it.
		oldPriceLabelStrikeThrough.setSize(oldPriceLabel.getPrefWidth() * 1.05f, 5f);
		oldPriceLabelStrikeThrough.setPosition(oldPriceLabel.getX(Align.center), oldPriceLabel.getY(Align.center), Align.center);
		dealTimeLeft.setPosition(bundleName.getX(Align.center), 55f, Align.bottom);

		// The stamp centre sits 90 in from the top-right corner; in the store layout clipping cuts
		// off any part beyond the button.
		saleStamp.setPosition(getWidth() - 90f, getHeight() - 90f, Align.center);

		// Offset the stamp label towards the visible part of the stamp.
		if (layout == Layout.STORE) {
			// Centres the label midway between the stamp's lower-left corner and the button's
			// top-right corner, plus 25; e.g. width 1000 and a stamp 200 wide give stamp x 810 and
			// label x 810 + 95 + 25 = 930.
			saleStampLabel.setPosition(saleStamp.getX() + ((getWidth() - saleStamp.getX()) * .5f) + 25f,
					saleStamp.getY() + ((getHeight() - saleStamp.getY()) * .5f) + 25f, Align.center);
		} else {
			saleStampLabel.setPosition(saleStamp.getX(Align.center) + 7f, saleStamp.getY(Align.center) + 7f, Align.center);
		}

		// Shrinks the name to fit 80% of the space left of the price button; the scale is reset to
		// 1 first so the preferred width is measured unscaled, e.g. price x 700 and text width 700
		// give scale 560 / 700 = 0.8.
		if (!bundleName.getText().isEmpty()) {
			bundleName.setOrigin(Align.center);
			bundleName.setAlignment(Align.center);
			bundleName.setFontScale(1f); // Reset font scale before measuring
			bundleName.setFontScale(Math.min(1f, (((priceButton.getX()) * .8f) / bundleName.getPrefWidth())));
		}
	}

	/**
	 * The result is read when laying out and when setting texts, so an expiring deal changes what
	 * is shown only at the next refreshLayoutAndPositions call.
	 */
	public boolean isDisplayingSale(){
		// No sale is shown once the user owns every perk of the bundle.
		return ((!myGame.preferences.isUnlimitedHintsActivated() || !myGame.preferences.isNoAdsActivated() || !myGame.preferences.isAllSquareLevelPacksUnlockedActivated())
				&& !isDisabled() && myGame.preferences.getStoreBundleDealExpirationTime() > TimeUtils.millis());
	}

	// Reapplies fonts and texts for the current language, then refreshes the layout.
	public void refreshLocalization() {
		// The font is set on the existing style and then passed back through setStyle so the label
		// picks up the new font and recomputes its size.
		this.noAdsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
		this.noAdsLabel.setStyle(this.noAdsLabel.getStyle());
		this.noAdsLabel.setText(this.myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS_LABEL.value));

		this.packsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
		this.packsLabel.setStyle(this.packsLabel.getStyle());

		// Totals the levels in UNLOCKABLE_SQUARE packs, and separately those whose state is
		// anything but NEED_MORE_ADS.
		int countSquareNotAppTog = 0, countUnlockedSquareNotAppTog = 0;
		for (PackInfo packInfo : GlobalConstants.getInstance().getNormalPacksInfo()){
			if (packInfo.getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE){
				countSquareNotAppTog += packInfo.getLevelCount();
				if (myGame.preferences.getLevelPacksStateMap().get(packInfo.getId()).getState() != PackState.State.NEED_MORE_ADS){
					countUnlockedSquareNotAppTog += packInfo.getLevelCount();
				}
			}
		}

		// With nothing unlocked the label states how many levels would open, e.g. packs of 20 and
		// 30 levels give 50; once any are unlocked it switches to the generic unlock-all text.
		if (countUnlockedSquareNotAppTog == 0) {
			this.packsLabel.setText(String.format(this.myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLOCK_LEVELS_SQUARE_PACKS_LABEL.value), countSquareNotAppTog - countUnlockedSquareNotAppTog));
		} else {
			this.packsLabel.setText(String.format(this.myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLOCK_ALL_SQUARE_PACKS_LABEL.value)));
		}

		this.hintsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
		this.hintsLabel.setStyle(this.hintsLabel.getStyle());
		this.hintsLabel.setText(this.myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS_LABEL.value));

		this.priceButton.getStyle().font = myGame.localizationManager.getSmallFont();
		this.priceButton.setStyle(this.priceButton.getStyle());

		this.bundleName.getStyle().font = myGame.localizationManager.getMediumFont();
		this.bundleName.setStyle(this.bundleName.getStyle());
		bundleName.setText(this.myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_TITLE.value));
		// Packed so layout can measure the new title width when it fits the name beside the price
		// button.
		bundleName.pack();

		this.oldPriceLabel.getStyle().font = myGame.localizationManager.getSmallFont();
		this.oldPriceLabel.setStyle(this.oldPriceLabel.getStyle());
		this.oldPriceLabel.pack();

		this.dealTimeLeft.getStyle().font = myGame.localizationManager.getSmallFont();
		this.dealTimeLeft.setStyle(this.dealTimeLeft.getStyle());

		this.saleStampLabel.getStyle().font = myGame.localizationManager.getMediumFont();
		this.saleStampLabel.setStyle(this.saleStampLabel.getStyle());

		// Runs last so positions and the name scale use the new fonts and texts.
		refreshLayoutAndPositions();
	}


	public void refreshColor() {

	}
	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Measures time left from the stored expiration; past deadlines show a zero countdown
		// rather than a negative one.
		long barRemainingTime = myGame.preferences.getStoreBundleDealExpirationTime() - System.currentTimeMillis();
		String timeLeftString;
		if (barRemainingTime > 0L) {
			timeLeftString = CommonUtils.formatTime(barRemainingTime);
		} else {
			timeLeftString = CommonUtils.formatTime(0L);
		}
		dealTimeLeft.setText(String.format(
				myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_LIMITED_TIME_TIMER.value),
				timeLeftString));

		// The tints below are set after the children are drawn, so a state change shows on the
		// next frame.
		super.draw(batch, parentAlpha);
		// Pressed wins over hover, and hover over disabled; the stamp is darkened while pressed or
		// hovered instead of being faded like the other children.
		if (isPressed()) {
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
			// The perks table uses the pressed opacity here while the other children use the
			// disabled opacity.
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
}
