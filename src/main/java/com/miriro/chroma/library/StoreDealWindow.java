/*
 * Shows a pop-up offering one in-app purchase deal, either the special bundle or the hex level
 * packs, with a live countdown to the deal's expiry. The constructor builds the labels, the two
 * bundle buttons (each with a glow image, wrapped in its own group) and a close button, then hides
 * the window, loads prices and registers store and click listeners. A caller picks the deal with
 * one of the three layout setters, each of which refreshes text and then the layout; reconstruct
 * rebuilds the table from the chosen layout and from whether that deal is already owned. Store
 * callbacks toast only while the window is shown, and a successful unlock reloads prices and owned
 * state before rebuilding.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.customButtons.HexBundle;
import com.miriro.chroma.customButtons.SpecialBundle;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.LocalizationManager;
import com.miriro.chroma.managers.listeners.StoreListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.models.objects.Divider;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

public class StoreDealWindow extends AbstractWindow{

	/**
	 * True only after all four price lookups returned a price; while false, tryToLoadBundles
	 * queries the store again on each call.
	 */
	private boolean isBundleLoaded;
	/**
	 * Stays null until a layout setter runs; with null, reconstruct adds neither bundle, draw
	 * reads the store bundle expiry and the timer colour uses the special bundle stamp.
	 */
	private StoreDealWindow.Layout layout;

	/**
	 * Resource key for the title, swapped by the layout setters and read by refreshLocalization.
	 */
	private MyBundle titleBundle = MyBundle.DEAL_WINDOW_WELCOME_OFFERS_TITLE;

	private Label title;
	private Label message;
	private Label limitedTimeOffer;
	private Label dealTimeLeft;
	private SpecialBundle specialBundle;
	private HexBundle hexBundle;

	/**
	 * Each glow sits behind its bundle in the same group so it can be sized larger than the bundle
	 * and centred on it in reconstruct.
	 */
	private Image specialBundleGlow, hexBundleGlow;
	private Group specialBundleGroup, hexBundleGroup;

	private AbstractPopUpButton closeButton;


	public StoreDealWindow(MyGame myGame) {
		super(myGame);

		divider = new Divider(myGame, true, false);
		divider.setColor(ColorTheme.DARK_COLOR_THEME.MAIN_MENU_DIVIDER);
		divider.open(true);
		divider.enableWaterfall();

		title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
		title.setTouchable(Touchable.disabled);
		title.setAlignment(Align.center);
		title.setWrap(true);

		message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
		message.setTouchable(Touchable.disabled);
		message.setWrap(true);
		message.setAlignment(Align.center);

		limitedTimeOffer = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
		limitedTimeOffer.setFontScale(0.8f);
		limitedTimeOffer.setTouchable(Touchable.disabled);
		limitedTimeOffer.setAlignment(Align.center);

		dealTimeLeft = new Label("0", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
		dealTimeLeft.setAlignment(Align.center);
		dealTimeLeft.setFontScale(0.9f);
		// Packed around the placeholder "0" so the label has a size before draw writes the real
		// countdown.
		dealTimeLeft.pack();

		specialBundle = new SpecialBundle(myGame, SpecialBundle.Layout.DEAL_WINDOW);
		hexBundle = new HexBundle(myGame, HexBundle.Layout.DEAL_WINDOW);

		specialBundleGlow = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SPECIAL_BUNDLE_BACK_GLOW)), Scaling.stretch);
		specialBundleGlow.setAlign(Align.center);
		specialBundleGlow.setOrigin(Align.center);
		specialBundleGlow.setTouchable(Touchable.disabled);
		specialBundleGlow.setColor(ColorUtils.scaleSaturation(new Color(SpecialBundle.glowColor),0.7f));
		hexBundleGlow = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SPECIAL_BUNDLE_BACK_GLOW)), Scaling.stretch);
		hexBundleGlow.setAlign(Align.center);
		hexBundleGlow.setOrigin(Align.center);
		hexBundleGlow.setTouchable(Touchable.disabled);
		hexBundleGlow.setColor(ColorUtils.scaleSaturation(new Color(HexBundle.glowColor),0.7f));

		specialBundleGroup = new Group();
		// With transform off the group draws its children without pushing its own transform, so
		// the glow and bundle move with the table cell but cannot be rotated or scaled as a unit.
		specialBundleGroup.setTransform(false);
		specialBundleGroup.addActor(specialBundleGlow);
		specialBundleGroup.addActor(specialBundle);

		hexBundleGroup = new Group();
		hexBundleGroup.setTransform(false);
		hexBundleGroup.addActor(hexBundleGlow);
		hexBundleGroup.addActor(hexBundle);

		closeButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)));

		// The window starts hidden; prices are loaded now and loaded again in onShow and
		// onBundleSaleChange in case the store had not answered yet.
		hide(true);
		tryToLoadBundles();

		registerStoreListener();
		registerButtonsListeners();
	}

	private void registerStoreListener(){
		myGame.iapManager.addListener(new StoreListener(){
			@Override
            public void handleRestore(Transaction[] transactions) {
				super.handleRestore(transactions);
				// Listeners stay registered for the window's lifetime, so every callback checks
				// isShown to keep toasts off screen while the window is hidden.
				if (isShown) {
					if (transactions.length == 0) {
						toast(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value));
					} else {
						toast(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value));
					}
				}
			}

			@Override
			public void handleRestoreError(Throwable e) {
				super.handleRestoreError(e);
				if(isShown)
					toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
			}

			@Override
			public void handlePurchase(Transaction transaction){
				super.handlePurchase(transaction);
				if(isShown){
					// Both the regular and the sale product unlock the same content;
					// tryToLoadBundles then re-reads the preference flags to mark the bundle
					// owned, and refreshLayout swaps the countdown for the close button.
					if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier()) || transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier())) {
						toast(myGame.localizationManager.getBundle().get(MyBundle.PREMIUM_UNLOCKED_MESSAGE.value));
						tryToLoadBundles();
						refreshLayout();
					}
					if(transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier()) || transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier())){
						toast(myGame.localizationManager.getBundle().get(MyBundle.HEX_LEVEL_PACKS_UNLOCKED_MESSAGE.value));
						tryToLoadBundles();
						refreshLayout();
					}
				}
			}

			@Override
			public void handlePurchaseError(Throwable e){
				super.handlePurchaseError(e);

				// On Android an ItemAlreadyOwnedException shows no failure toast; every other
				// purchase error does while the window is shown.
				if(isShown && !(Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException)){
					toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
				}
			}

			@Override
			public void handlePurchaseCanceled(){
				super.handlePurchaseCanceled();

				if(isShown)
					toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
			}
		});
	}
	private void registerButtonsListeners(){
		specialBundle.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
					// The processing toast appears before the purchase request, and the result
					// toast comes later from the store listener above.
					toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
					// Buys the sale product when the button is showing the sale price, so the
					// charged product matches the displayed one.
					if(specialBundle.isDisplayingSale()){
						myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier());
					} else {
						myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier());
					}

					// Clicks under the HEX or a null layout log no event here.
					if (layout == Layout.STORE_BUNDLE)
						myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onClickBundle");
					else if (layout == Layout.STORE_BUNDLE_ENDING_SOON)
						myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onClickBundle-ending");
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop){
					// scene2d fires enter with pointer -1 for mouse movement, so the hover sound
					// plays for a desktop cursor and not for touches.
					if(pointer == -1){
						myGame.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		});
		hexBundle.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
					toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
					if(hexBundle.isDisplayingSale()){
						myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier());
					} else {
						myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier());
					}

					myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onClickHex");
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop){
					if(pointer == -1){
						myGame.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		});
		closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.SOUND_CLICK);
				myGame.windowsManager.closeWindow(StoreDealWindow.this);
			}
		});
	}

	@Override
	protected void onClose() {
		myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onClose");
	}

	@Override
	protected void refreshLocalization() {
		title.getStyle().font = myGame.localizationManager.getMediumFont();
		// The same style object is set again after its font changes so the label picks up the new
		// font and relayouts.
		title.setStyle(title.getStyle());
		title.setText(myGame.localizationManager.getBundle().get(titleBundle.value));
		// German titles use a smaller scale (0.95 against 1.05 elsewhere).
		title.setFontScale(myGame.localizationManager.getBundle().getLocale().equals(LocalizationManager.SupportedLanguage.GERMAN.getLocale()) ? 0.95f : 1.05f);

		message.getStyle().font = myGame.localizationManager.getSmallFont();
		message.setStyle(message.getStyle());
		message.setText(myGame.localizationManager.getBundle().get(MyBundle.COLOR_SWITCH_WINDOW_MESSAGE.value));

		dealTimeLeft.getStyle().font = myGame.localizationManager.getSmallFont();
		dealTimeLeft.setStyle(dealTimeLeft.getStyle());
		// The timer colour is the shown deal's stamp colour with lightness scaled by 1.5 and
		// saturation by 0.8; it still applies after setStyle because the label reads fontColor
		// from its style when it draws.
		dealTimeLeft.getStyle().fontColor = ColorUtils.scaleSaturation(ColorUtils.scaleLightness(new Color(layout == Layout.HEX ? HexBundle.stampColor : SpecialBundle.stampColor), 1.5f), 0.8f);

		limitedTimeOffer.getStyle().font = myGame.localizationManager.getMediumFont();
		limitedTimeOffer.setStyle(limitedTimeOffer.getStyle());
		limitedTimeOffer.setText(myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_LIMITED_TIME_OFFER_LABEL.value));

		specialBundle.refreshLocalization();
		hexBundle.refreshLocalization();

		closeButton.getStyle().font = myGame.localizationManager.getSmallFont();
		closeButton.setStyle(closeButton.getStyle());
		closeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
	}

	/**
	 * Returns whether both price pairs are loaded; the owned and enabled state below is recomputed
	 * on every call, even when prices were already loaded.
	 */
	public boolean tryToLoadBundles(){
		if(!isBundleLoaded) {
			Information specialBundlePriceInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier());
			Information specialBundleSalePriceInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier());
			Information hexBundlePriceInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier());
			Information hexBundleSalePriceInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier());
			// Set first and cleared by either incomplete pair, so one missing price makes the next
			// call fetch all four again.
			isBundleLoaded = true;

			int specialBundleDiscount = 0;
			// Discount is the truncated percentage saved; for example a regular 4.99 and a sale
			// 2.49 give 1 - 0.499 = 0.501, times 100 is 50.1, cast to 50.
			if(specialBundlePriceInfo != null && specialBundlePriceInfo.getPriceAsDouble() != null && specialBundleSalePriceInfo != null && specialBundleSalePriceInfo.getPriceAsDouble() != null)
				specialBundleDiscount = (int)(100d * (1d - specialBundleSalePriceInfo.getPriceAsDouble() / specialBundlePriceInfo.getPriceAsDouble()));
			else
				isBundleLoaded = false;

			int hexBundleDiscount = 0;
			if(hexBundlePriceInfo != null && hexBundlePriceInfo.getPriceAsDouble() != null && hexBundleSalePriceInfo != null && hexBundleSalePriceInfo.getPriceAsDouble() != null)
				hexBundleDiscount = (int)(100d * (1d - hexBundleSalePriceInfo.getPriceAsDouble() / hexBundlePriceInfo.getPriceAsDouble()));
			else
				isBundleLoaded = false;

			// Price text is set even when a pair was incomplete, so the buttons show whatever
			// formatPrice yields for the lookups that did come back.
			specialBundle.setPriceText(IAPManager.formatPrice(specialBundlePriceInfo), IAPManager.formatPrice(specialBundleSalePriceInfo), specialBundleDiscount);
			hexBundle.setPriceText(IAPManager.formatPrice(hexBundlePriceInfo), IAPManager.formatPrice(hexBundleSalePriceInfo), hexBundleDiscount);
		}

		// Both buttons are reset to purchasable first, so a bundle is disabled and owned only
		// while its preference flags hold.
		specialBundle.setOwned(false);
		hexBundle.setOwned(false);

		specialBundle.setDisabled(false);
		specialBundle.setTouchable(Touchable.enabled);
		hexBundle.setDisabled(false);
		hexBundle.setTouchable(Touchable.enabled);

		// The special bundle counts as owned only when no-ads, unlimited hints and all square
		// level packs are all active.
		if(myGame.preferences.isNoAdsActivated() && myGame.preferences.isUnlimitedHintsActivated() && myGame.preferences.isAllSquareLevelPacksUnlockedActivated()) {
			specialBundle.setDisabled(true);
			specialBundle.setTouchable(Touchable.disabled);
			specialBundle.setOwned(true);
		}
		if(myGame.preferences.isAllHexLevelPacksUnlockedActivated()){
			hexBundle.setDisabled(true);
			hexBundle.setTouchable(Touchable.disabled);
			hexBundle.setOwned(true);
		}

		return isBundleLoaded;
	}

	/**
	 * Re-reads prices and owned state but does not rebuild the layout.
	 */
	public void onBundleSaleChange(){
		tryToLoadBundles();
	}

	/**
	 * Each layout setter stores the layout and title key, then refreshes text before the layout so
	 * reconstruct measures the new title and timer font.
	 */
	public void setHexLayout(){
		layout = Layout.HEX;
		titleBundle = MyBundle.DEAL_WINDOW_HEX_EXPANSION_TITLE;

		refreshLocalization();
		refreshLayout();
	}

	public void setStoreBundleLayout(){
		layout = Layout.STORE_BUNDLE;
		titleBundle = MyBundle.DEAL_WINDOW_WELCOME_OFFERS_TITLE;

		refreshLocalization();
		refreshLayout();
	}

	public void setStoreBundleEndingSoonLayout(){
		layout = Layout.STORE_BUNDLE_ENDING_SOON;
		titleBundle = MyBundle.DEAL_WINDOW_ENDING_SOON_TITLE;

		refreshLocalization();
		refreshLayout();
	}

	@Override
	protected void onShow(){
		tryToLoadBundles();

		if (layout == Layout.STORE_BUNDLE)
			myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onShow");
		else if (layout == Layout.STORE_BUNDLE_ENDING_SOON)
			myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onShow-ending");
		else if (layout == Layout.HEX)
			myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.WELCOME_STORE_DEAL_EVENT.value, "onShow-hex");
	}

	@Override
	protected void refreshColors(){
		closeButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
	}

	@Override
	protected void refreshConfig(){}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Runs every frame, so the countdown is recomputed from the wall clock each draw using the
		// expiry stored for the shown deal.
		final long dealExpirationTime = layout == Layout.HEX ? myGame.preferences.getHexDealExpirationTime() : myGame.preferences.getStoreBundleDealExpirationTime();
		final long timeLeft = dealExpirationTime - System.currentTimeMillis();
		// A deal already past its expiry shows a zero time instead of a negative one.
		final String time = timeLeft > 0 ? CommonUtils.formatTime(timeLeft) :  CommonUtils.formatTime(0L);
		// The localized timer string is a format pattern that takes the formatted time as its one
		// argument.
		dealTimeLeft.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.SPECIAL_BUNDLE_LIMITED_TIME_TIMER.value), time));

		super.draw(batch,parentAlpha);
	}

	@Override
	protected void reconstruct() {
		// The whole table is rebuilt from scratch on each call, so the rows always match the
		// current layout and owned state.
		clearChildren();

		float specialBundleWidth = getWidth();
		// Bundle height keeps its preferred aspect ratio at full window width; for a window 1000
		// wide and a preferred 500 by 300, the height is 1000 / 500 * 300 = 600.
		float specialBundleHeight = getWidth() / specialBundle.getPrefWidth() * specialBundle.getPrefHeight();
		float hexExpansionWidth = getWidth();
		float hexExpansionHeight = getWidth() / hexBundle.getPrefWidth() * hexBundle.getPrefHeight();

		divider.setDividerWidth(getWidth());

		add(title).expandX().prefWidth(getWidth() * 0.8f);
		row();
		add(divider).pad(65f, 0f, 250f, 0f);
		row();

		if(layout == Layout.STORE_BUNDLE || layout == Layout.STORE_BUNDLE_ENDING_SOON) {
			add(specialBundleGroup).width(specialBundleWidth).height(specialBundleHeight);
			row();
		}

		if(layout == Layout.HEX){
			add(hexBundleGroup).width(hexExpansionWidth).height(hexExpansionHeight);
			row();
		}

		// When the shown deal is already owned the countdown is replaced by the close button,
		// since there is nothing left to buy.
		if((layout != Layout.HEX && specialBundle.isOwned()) || (layout == Layout.HEX && hexBundle.isOwned()))
			add(getButtonsTableVertical(closeButton)).padTop(100f);
		else {
			add(limitedTimeOffer).padTop(100f).padBottom(10f);
			row();
			add(dealTimeLeft).padBottom(50f);
		}

		// Packing first gives each group its cell size, which the glow and bundle positions below
		// are centred on.
		pack();
		// The glow is 1.32 times as wide and 1.58 times as tall as the cell while the bundle is
		// 0.96 of it, so the glow spreads past the bundle's edges on every side; both groups are
		// sized even when only one was added.
		specialBundleGlow.setSize(specialBundleWidth * 1.32f, specialBundleHeight * 1.58f);
		specialBundleGlow.setPosition(specialBundleGroup.getWidth() / 2f, specialBundleGroup.getHeight() / 2f, Align.center);
		specialBundle.setSize(specialBundleWidth * 0.96f, specialBundleHeight * 0.96f);
		specialBundle.setPosition(specialBundleGroup.getWidth() / 2f, specialBundleGroup.getHeight() / 2f, Align.center);
		specialBundle.refreshLocalization();
		hexBundleGlow.setSize(hexExpansionWidth * 1.32f, hexExpansionHeight * 1.58f);
		hexBundleGlow.setPosition(hexBundleGroup.getWidth() / 2f, hexBundleGroup.getHeight() / 2f, Align.center);
		hexBundle.setSize(hexExpansionWidth * 0.96f, hexExpansionHeight * 0.96f);
		hexBundle.setPosition(hexBundleGroup.getWidth() / 2f, hexBundleGroup.getHeight() / 2f, Align.center);
		hexBundle.refreshLocalization();

		refreshPosition();
		addCloseButton();
	}

	/**
	 * Chooses which deal is offered, which title key and expiry time are used, and which analytics
	 * event names are logged.
	 */
	private enum Layout{
		HEX, STORE_BUNDLE, STORE_BUNDLE_ENDING_SOON;
	}
}
