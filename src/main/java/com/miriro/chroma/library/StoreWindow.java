/*
 * Builds and runs the store window. It is a scrolling column of bundle, perk, hint-pack and
 * support-tier purchase buttons, placed below a title and a hint-balance row with two watch-an-ad
 * buttons. The constructor creates every widget once and wires click listeners that either start
 * an IAPManager purchase or restore, or ask GoogleAdsServices for an interstitial or rewarded ad.
 * A StoreListener registered on the IAP manager reacts to results with toasts and refreshes.
 * refreshStoreState fills prices once they load and recomputes owned and disabled states from
 * preference flags, while refreshBalances updates the hint count and bounces its icon. reconstruct
 * rebuilds the layout while keeping the scroll position.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.customButtons.HexBundle;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.customButtons.NewStoreButton;
import com.miriro.chroma.customButtons.SpecialBundle;
import com.miriro.chroma.customButtons.StoreButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.listeners.StoreListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.models.ui.SeparatorLabel;
import com.miriro.chroma.screens.BaseScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Widgets are created once in the constructor and only rearranged by each reconstruct call;
 * isShown, toast, divider and the positioning, layout and close-button helpers used below are
 * inherited, since none is declared here.
 */
public class StoreWindow
        extends AbstractWindow {
    
    private TextureRegionDrawable unitPixel;
    /**
     * One rounded-corner nine-patch drawable shared as the background of the perk, hint, support
     * and restore buttons.
     */
    private NinePatchDrawable buttonBackgroundPatch;
    
    // Title
    private Label title;
    
    // Hint balance
    private Table balanceInfoTable;
    /**
     * Magnifier icon beside the balance; its origin is centred so the bounce in refreshBalances
     * scales it in place rather than from a corner.
     */
    private Image hintImage;
    /**
     * Shows the hint count or the infinity sign; its previous text is what refreshBalances
     * compares against to decide whether to animate.
     */
    private Label hintBalanceLabel;
    /**
     * Opens an interstitial ad; the hints granted when it is dismissed come from
     * rewardedAdConfig.getHintInterstitial.
     */
    private MyImageTextButton watchAdShortHintButton;
    /**
     * Opens a rewarded video ad; the hints granted per earned reward come from
     * rewardedAdConfig.getHintReward.
     */
    private MyImageTextButton watchAdLongHintButton;
    /**
     * Captions placed in a second row of the balance table, each under its ad button.
     */
    private Label shortAdLabel;
    private Label longAdLabel;
    
    // Bundles
    private SeparatorLabel specialBundleSection;
    /**
     * Click buys UNLOCK_BUNDLE or its sale variant depending on isDisplayingSale; it is marked
     * owned only when no-ads, unlimited hints and all square packs are all active.
     */
    private SpecialBundle specialBundle;
    /**
     * Buys the hex level packs at full or sale price, and is marked owned once all hex packs are
     * unlocked.
     */
    private HexBundle hexBundle;
    private Table bundlesTable;
    
    // Perks
    private SeparatorLabel perksSectionLabel;
    /**
     * Three-column grid: a separator spanning all columns, then the no-ads, square-packs and
     * unlimited-hints buttons; its preferred width sets the width of every section in
     * layoutContent.
     */
    private Table perksSectionTable;
    
    // No ads
    private NewStoreButton noAdsButton;
    
    // Unlimited hints
    private NewStoreButton unlimitedHintsButton;
    
    // Square packs
    private NewStoreButton squarePacksButton;
    
    // Consumable hints
    private SeparatorLabel hintSectionLabel;
    /**
     * Same three-column shape as the perks table, holding the three consumable hint packs.
     */
    private Table hintSectionTable;
    
    /**
     * Each shows the consumable quantity of its matching IAP entry; all three are disabled once
     * unlimited hints are active.
     */
    private NewStoreButton hintConsumable1;
    private NewStoreButton hintConsumable2;
    private NewStoreButton hintConsumable3;
    
    // Support section
    private SeparatorLabel supportSectionLabel;
    /**
     * Single column: separator, wrapped message, then the three tier buttons one per row.
     */
    private Table supportSectionTable;
    private Label supportMeMessage;
    
    /**
     * Support tiers: the left label gets the localized tier name in refreshLocalization, the right
     * label gets the formatted price in refreshStoreState.
     */
    private StoreButton tier1Button;
    private StoreButton tier2Button;
    private StoreButton tier3Button;
    
    // Restore purchase button
    private MyTextButton restorePurchaseButton;
    
    // Scrollable container
    private ScrollPane scrollPane;
    /**
     * Single-column content table inside scrollPane; cleared and refilled by layoutContent on each
     * reconstruct.
     */
    private Table sectionsTablesCombined;
    
    /**
     * Becomes true the first time no formatted price equals N/A; after that refreshStoreState
     * stops querying prices and only updates owned and enabled states. Nothing in this class sets
     * it back to false, so prices read once stay for the window's lifetime.
     */
    private boolean storeItemInformationLoaded;
    
    /**
     * Drawables are built first because the init methods read buttonBackgroundPatch; listeners are
     * wired only after every button they reference exists, since registerButtonsListeners
     * dereferences those fields.
     */
    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
    public StoreWindow(MyGame myGame) {
        super(myGame);
        
        unitPixel =
                new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(
                        Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch =
                new NinePatchDrawable(myGame.assets.getNinePatch(
                        Assets.RegionName.ROUND_CORNER_20_PATCH));
        
        // Each init method only creates and configures widgets; placing them in the window happens
        // later in reconstruct.
        initTitle();
        initBalancesTable();
        initBundlesSection();
        initPerksSectionTable();
        initHintSectionTable();
        initSupportSectionTable();
        initRestorePurchases();
        // Registers one StoreListener with the IAP manager for the window's lifetime; its
        // callbacks check isShown before touching the UI.
        registerStoreListener();
        registerButtonsListeners();
        // The scroll pane wraps the content table, which stays empty until layoutContent fills it.
        initScrollPane();
    }
    
    private void initTitle() {
        // Empty text until refreshLocalization sets the localized store title; not touchable, so
        // it never takes input meant for widgets beneath it.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
    }
    
    private void initBalancesTable() {
        // Hint balance
        hintImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)),
                Scaling.fit);
        hintImage.setOrigin(Align.center);
        // Fixed 225 height; Scaling.fit keeps the magnifier's aspect ratio inside it.
        hintImage.setHeight(225f);
        // Starts at 0 and is overwritten by refreshBalances before the window is first shown or
        // refreshed.
        hintBalanceLabel = new Label("0",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                        .build());
        hintBalanceLabel.setAlignment(Align.left);
        hintBalanceLabel.setWidth(450);
        hintBalanceLabel.setFontScale(0.9f);
        
        // Watch ad buttons
        shortAdLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        // Captions are text only and ignore touch, so taps fall through; the 70% opacity colour
        // sets them apart from the buttons above.
        shortAdLabel.setAlignment(Align.center);
        shortAdLabel.setFontScale(0.72f);
        shortAdLabel.setTouchable(Touchable.disabled);
        shortAdLabel.setColor(ColorUtils.OPACITY_70);
        longAdLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        longAdLabel.setAlignment(Align.center);
        longAdLabel.setFontScale(0.72f);
        longAdLabel.setTouchable(Touchable.disabled);
        longAdLabel.setColor(ColorUtils.OPACITY_70);
        
        TextureRegionDrawable shortAdImage =
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SHORT_AD_IMAGE));
        TextureRegionDrawable longAdImage =
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LONG_AD_IMAGE));
    
        // Each ad button gets its own magnifier Image because a scene2d actor can have only one
        // parent, and hintImage already sits in the balance table.
        Image longAdHintImage = new Image(new TextureRegionDrawable(
                myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)));
        
        // One nine-patch shared by both ad buttons as their background.
        NinePatchDrawable patch =
                new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
    
        // refreshConfig later replaces this label text with the hint count followed by a times
        // sign.
        watchAdLongHintButton = new MyImageTextButton("x " + GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier(),
                myGame.localizationManager.getSmallFontBoldGdpr(),
                longAdImage,
                patch);
        // Icon cell is fixed at 110 high with its width scaled by the image's aspect ratio; for a
        // 200 by 100 region the cell becomes 220 by 110.
        watchAdLongHintButton.getImageCell()
                .size(110f / watchAdLongHintButton.getImage().getPrefHeight() * watchAdLongHintButton.getImage().getPrefWidth(),
                        110f);
        watchAdLongHintButton.getLabel().setFontScale(1);
        watchAdLongHintButton.align(Align.left);
        // The resulting row reads ad icon, label, magnifier; padding separates them and the
        // appended magnifier cell is fixed at 135 square.
        watchAdLongHintButton.getImageCell().padLeft(45f).padTop(25f).padBottom(25f);
        // Child image and label ignore touch so clicks land on the button itself and reach its
        // ClickListener.
        watchAdLongHintButton.getImage().setTouchable(Touchable.disabled);
        watchAdLongHintButton.getLabel().setTouchable(Touchable.disabled);
        watchAdLongHintButton.getLabelCell().padLeft(80f);
        watchAdLongHintButton.add(longAdHintImage).padLeft(0f).size(135f).padRight(50f).padTop(30f).padBottom(30f);
        // invalidate then pack resizes the button to its new cells before the balance table reads
        // its size; the origin is centred afterwards so it uses the packed size.
        watchAdLongHintButton.invalidate();
        watchAdLongHintButton.pack();
        watchAdLongHintButton.setOrigin(Align.center);
        
        Image shortAdHintImage = new Image(new TextureRegionDrawable(
                myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)));
        // Built the same way as the long-ad button, differing only in the ad icon.
        watchAdShortHintButton = new MyImageTextButton("x " + GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier(),
                myGame.localizationManager.getSmallFontBoldGdpr(),
                shortAdImage,
                patch);
        watchAdShortHintButton.getImageCell()
                .size(110f / watchAdShortHintButton.getImage().getPrefHeight() * watchAdShortHintButton.getImage().getPrefWidth(),
                        110f);
        watchAdShortHintButton.getLabel().setFontScale(1);
        watchAdShortHintButton.align(Align.left);
        watchAdShortHintButton.getImageCell().padLeft(45f).padTop(25f).padBottom(25f);
        watchAdShortHintButton.getImage().setTouchable(Touchable.disabled);
        watchAdShortHintButton.getLabel().setTouchable(Touchable.disabled);
        watchAdShortHintButton.getLabelCell().padLeft(80f);
        watchAdShortHintButton.add(shortAdHintImage).padLeft(0f).size(135f).padRight(50f).padTop(30f).padBottom(30f);
        watchAdShortHintButton.invalidate();
        watchAdShortHintButton.pack();
        watchAdShortHintButton.setOrigin(Align.center);
        
        // Filled by layoutHintBalance on each reconstruct, because its contents depend on whether
        // unlimited hints are active.
        balanceInfoTable = new Table();
    }
    
    private void initBundlesSection() {
        specialBundleSection = new SeparatorLabel(myGame);
        // Both bundle widgets take the STORE layout; their preferred sizes later fix their aspect
        // ratio in layoutContent.
        specialBundle = new SpecialBundle(myGame, SpecialBundle.Layout.STORE);
        hexBundle = new HexBundle(myGame, HexBundle.Layout.STORE);
        
        bundlesTable = new Table();
        bundlesTable.defaults().space(50f);
    }
    
    private void initPerksSectionTable() {
        perksSectionLabel = new SeparatorLabel(myGame);
        
        // Each NewStoreButton builder gets the same style; the flag set on each builder picks
        // which perk the button represents.
        Button.ButtonStyle style = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch, null).build();
        noAdsButton = new NewStoreButton.Builder(myGame, style).setNoAds(true).build();
        unlimitedHintsButton = new NewStoreButton.Builder(myGame, style).setUnlimitedHints(true).build();
        squarePacksButton = new NewStoreButton.Builder(myGame, style).setSquarePacks(true).build();
        
        perksSectionTable = new Table();
        perksSectionTable.defaults().space(30f);
        // The label row spans the three button columns and stretches horizontally.
        perksSectionTable.add(perksSectionLabel).colspan(3).height(175f).growX();
        perksSectionTable.row();
        // Each cell fixes the button at its built size; right, center and left alignment pull the
        // three buttons toward the middle column.
        perksSectionTable.add(noAdsButton)
                .size(noAdsButton.getWidth(), noAdsButton.getHeight())
                .align(Align.right);
        perksSectionTable.add(squarePacksButton)
                .size(squarePacksButton.getWidth(), squarePacksButton.getHeight())
                .align(Align.center);
        perksSectionTable.add(unlimitedHintsButton)
                .size(unlimitedHintsButton.getWidth(), unlimitedHintsButton.getHeight())
                .align(Align.left);
        perksSectionTable.row();
    }
    
    private void initHintSectionTable() {
        hintSectionLabel = new SeparatorLabel(myGame);
        
        Button.ButtonStyle style = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch, null).build();
        
        // Builder receives only the quantity; the price arrives later through setPriceText in
        // refreshStoreState.
        hintConsumable1 = new NewStoreButton.Builder(myGame, style)
                .setHintCount(IAPManager.IAP.HINT_CONSUMABLE_1.getConsumableQuantity())
                .build();
        hintConsumable2 = new NewStoreButton.Builder(myGame, style)
                .setHintCount(IAPManager.IAP.HINT_CONSUMABLE_2.getConsumableQuantity())
                .build();
        hintConsumable3 = new NewStoreButton.Builder(myGame, style)
                .setHintCount(IAPManager.IAP.HINT_CONSUMABLE_3.getConsumableQuantity())
                .build();
        
        hintSectionTable = new Table();
        hintSectionTable.defaults().space(30f);
        // Uses grow rather than growX, so the separator may also take extra height in its cell.
        hintSectionTable.add(hintSectionLabel).colspan(3).height(175f).grow();
        hintSectionTable.row();
        hintSectionTable.add(hintConsumable1)
                .size(hintConsumable1.getWidth(), hintConsumable1.getHeight())
                .align(Align.right);
        hintSectionTable.add(hintConsumable2)
                .size(hintConsumable2.getWidth(), hintConsumable2.getHeight())
                .align(Align.center);
        hintSectionTable.add(hintConsumable3)
                .size(hintConsumable3.getWidth(), hintConsumable3.getHeight())
                .align(Align.left);
        hintSectionTable.row();
    }
    
    private void initSupportSectionTable() {
        supportSectionLabel = new SeparatorLabel(myGame);
        
        // Wraps so the support message breaks within the width that growX gives it in the table.
        supportMeMessage = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        supportMeMessage.setWrap(true);
        supportMeMessage.setAlignment(Align.center);
        supportMeMessage.setFontScale(0.87f);
        
        TextButton.TextButtonStyle textButtonStyle =
                new AppSpecificUtils.TextButtonStyleBuilder(myGame.localizationManager.getSmallFont())
                        .setBackground(buttonBackgroundPatch, null)
                        .build();
        
        // All three tier buttons are constructed with this one style object.
        StoreButton.StoreButtonStyle storeButtonStyle = new StoreButton.StoreButtonStyle();
        storeButtonStyle.imageButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)), null)
                .build();
        storeButtonStyle.backgroundStyle = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch, null).build();
        storeButtonStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build();
        storeButtonStyle.textButtonStyle = new AppSpecificUtils.TextButtonStyleBuilder(myGame.localizationManager.getSmallFont()).setBackground(
                buttonBackgroundPatch, null).build();
        // The best-value style reuses the text button style built above with the shared patch
        // background.
        storeButtonStyle.bestValueStyle = textButtonStyle;
        
        // Empty texts; tier names come from refreshLocalization and prices from refreshStoreState.
        tier1Button = new StoreButton("", "", storeButtonStyle);
        tier2Button = new StoreButton("", "", storeButtonStyle);
        tier3Button = new StoreButton("", "", storeButtonStyle);
        
        tier1Button.setFontScale(0.79f);
        tier2Button.setFontScale(0.79f);
        tier3Button.setFontScale(0.79f);
        
        supportSectionTable = new Table();
        supportSectionTable.defaults().space(30f);
        supportSectionTable.add(supportSectionLabel).height(175f).grow();
        supportSectionTable.row();
        // Bottom padding of 30 adds room between the message and the first tier.
        supportSectionTable.add(supportMeMessage).pad(0f, 0f, 30f, 0f).growX().align(Align.center);
        supportSectionTable.row();
        // minHeight 165 keeps each tier at least that tall when its text is short; growX stretches
        // it to the section width.
        supportSectionTable.add(tier1Button).minHeight(165f).growX();
        supportSectionTable.row();
        supportSectionTable.add(tier2Button).minHeight(165f).growX();
        supportSectionTable.row();
        supportSectionTable.add(tier3Button).minHeight(165f).growX();
        supportSectionTable.row();
    }
    
    private void initRestorePurchases() {
        // Text is set in refreshLocalization; a click calls purchaseRestore, whose outcome returns
        // through the StoreListener's handleRestore or handleRestoreError.
        restorePurchaseButton = new MyTextButton("",
                myGame.localizationManager.getSmallFont(),
                buttonBackgroundPatch);
        restorePurchaseButton.getLabel().setFontScale(0.85f);
    }
    
    private void initScrollPane() {
        sectionsTablesCombined = new Table();
        // Empty ScrollPaneStyle, so no background or scrollbar graphics are drawn.
        scrollPane = new ScrollPane(sectionsTablesCombined, new ScrollPane.ScrollPaneStyle());
        // Allows up to 50 units of overscroll, springing back at speeds between 50 and 200; a
        // fling lasts 0.7 seconds.
        scrollPane.setupOverscroll(50f, 50f, 200f);
        scrollPane.setFlingTime(0.7f);
        scrollPane.setFadeScrollBars(true);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is disabled and vertical scrolling forced, so the column scrolls
        // only up and down.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setForceScroll(false, true);
    }
    
    private void registerStoreListener() {
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handleRestore(Transaction[] transactions) {
                super.handleRestore(transactions);
                // When the window is hidden the callback does nothing here; onShow recomputes
                // store state on the next show.
                if (isShown) {
                    // An empty array means the store found nothing to restore; otherwise owned
                    // flags may have changed, so store state, balance and game screen are
                    // refreshed before the success toast.
                    if (transactions.length == 0) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value));
                    } else {
                        refreshStoreState();
                        refreshBalances(false);
                        myGame.gameScreen.refreshUi();
                        toast(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value));
                    }
                }
            }
            
            @Override
            public void handleRestoreError(Throwable t) {
                super.handleRestoreError(t);
                if (isShown) {
                    // Restore errors reuse the generic transaction-failed message.
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                }
            }
            
            @Override
            public void handlePurchase(Transaction transaction) {
                super.handlePurchase(transaction);
                if (isShown) {
                    // Picks the confirmation toast by product identifier; an identifier matching
                    // none of the branches gets no toast, but the refreshes below still run.
                    if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle()
                                .get(MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle()
                                .get(MyBundle.SQUARE_LEVEL_PACKS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier())
                            || transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle()
                                .get(MyBundle.PREMIUM_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.HINT_CONSUMABLE_1.getIdentifier())
                            || transaction.getIdentifier().equals(IAPManager.IAP.HINT_CONSUMABLE_2.getIdentifier())
                            || transaction.getIdentifier().equals(IAPManager.IAP.HINT_CONSUMABLE_3.getIdentifier())) {
                        // The enclosing condition ensures one of the three hint products, so the
                        // final else stands for HINT_CONSUMABLE_3.
                        int addedHints;
                        if (transaction.getIdentifier().equals(IAPManager.IAP.HINT_CONSUMABLE_1.getIdentifier())) {
                            addedHints = IAPManager.IAP.HINT_CONSUMABLE_1.getConsumableQuantity();
                        } else if (transaction.getIdentifier().equals(IAPManager.IAP.HINT_CONSUMABLE_2.getIdentifier())) {
                            addedHints = IAPManager.IAP.HINT_CONSUMABLE_2.getConsumableQuantity();
                        } else {
                            addedHints = IAPManager.IAP.HINT_CONSUMABLE_3.getConsumableQuantity();
                        }
                        // The localized message is a format string that receives the pack's hint
                        // count.
                        toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.HINTS_ADDED_TO_YOUR_BALANCE_MESSAGE.value), addedHints));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.SUPPORT_1.getIdentifier())
                            || transaction.getIdentifier().equals(IAPManager.IAP.SUPPORT_2.getIdentifier())
                            || transaction.getIdentifier().equals(IAPManager.IAP.SUPPORT_3.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.SUPPORT_PURCHASE_MESSAGE.value));
                    }
                    
                    // Refresh items state.
                    refreshStoreState();
                    
                    // Generic state refresh.
                    refreshBalances(false);
                    
                    // Refresh game UI.
                    myGame.gameScreen.refreshUi();
                }
            }
            
            @Override
            public void handlePurchaseError(Throwable t) {
                super.handlePurchaseError(t);
                if (isShown) {
                    // On Android an ItemAlreadyOwnedException produces no toast; every other
                    // error, and any error on other platforms, shows the transaction-failed toast.
                    if (Gdx.app.getType() == Application.ApplicationType.Android
                            && t instanceof ItemAlreadyOwnedException) {
                        // Already-owned errors on Android are not reported to the user.
                    } else {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                    }
                }
            }
            
            @Override
            public void handlePurchaseCanceled() {
                super.handlePurchaseCanceled();
                if (isShown) {
                    // Cancellation has its own message, distinct from failure.
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
                }
            }
        });
    }
    
    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef", "ConstantConditions"})
    private void registerButtonsListeners() {
        // Rewarded video callbacks: hints are added only when the ad reports an earned reward, not
        // when it merely closes.
        RewardedAdEventListener rewardedVideoAdListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);
                // Adds the configured reward to the stored count, e.g. 5 held plus a reward of 3
                // stores 8; refreshBalances(false) then bounces the icon because the text changed.
                myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                refreshBalances(false);
                myGame.gameScreen.refreshUi();
                toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
            }
            
            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
                // Shown when the rewarded video is still loading; no hints are granted in that
                // case.
                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };
    
        // Interstitial callbacks: the grant happens when the full-screen ad is dismissed, using
        // the separate getHintInterstitial amount.
        InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Same read-add-store pattern as the rewarded grant, followed by the same balance,
                // game-screen and toast refreshes.
                myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial());
                refreshBalances(false);
                myGame.gameScreen.refreshUi();
                toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value), GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial()));
            }
            @Override
            public void onTriedToShowAdButAdIsLoading() {
                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };
        
        // The short-ad button requests a HINT interstitial, then logs a shortAd analytics event
        // right after the request.
        watchAdShortHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                
                myGame.googleAdsServices.tryToShowInterstitialAd(
                        GoogleAdsServices.InterstitialType.HINT,
                        false, adListener);
                
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.STORE_WINDOW_EVENT.value,
                        "shortAd");
            }
            
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // The hover sound plays only on desktop and only for pointer -1, which scene2d
                // uses for plain mouse movement rather than a touch.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    
        // The long-ad button requests a rewarded HINT video, then logs a longAd analytics event.
        watchAdLongHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, rewardedVideoAdListener);
                
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.STORE_WINDOW_EVENT.value,
                        "longAd");
            }
        
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        
        // A processing toast appears immediately, and the outcome comes back through the
        // StoreListener.
        specialBundle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                // The widget's sale flag decides which product identifier is bought, so the
                // product charged matches the price the widget is displaying.
                if (specialBundle.isDisplayingSale()) {
                    myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier());
                } else {
                    myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier());
                }
            }
            
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        
        hexBundle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                // Same choice for the hex bundle between its sale and full-price products.
                if (hexBundle.isDisplayingSale()) {
                    myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier());
                } else {
                    myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier());
                }
            }
            
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        
        // Fixed-product buttons share one listener factory, keyed by their IAP entry.
        noAdsButton.addListener(createPurchaseClickListener(IAPManager.IAP.UNLOCK_NO_ADS));
        unlimitedHintsButton.addListener(createPurchaseClickListener(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS));
        squarePacksButton.addListener(createPurchaseClickListener(IAPManager.IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS));
        
        hintConsumable1.addListener(createPurchaseClickListener(IAPManager.IAP.HINT_CONSUMABLE_1));
        hintConsumable2.addListener(createPurchaseClickListener(IAPManager.IAP.HINT_CONSUMABLE_2));
        hintConsumable3.addListener(createPurchaseClickListener(IAPManager.IAP.HINT_CONSUMABLE_3));
        
        tier1Button.addListener(createPurchaseClickListener(IAPManager.IAP.SUPPORT_1));
        tier2Button.addListener(createPurchaseClickListener(IAPManager.IAP.SUPPORT_2));
        tier3Button.addListener(createPurchaseClickListener(IAPManager.IAP.SUPPORT_3));
        
        restorePurchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same processing toast as purchases; restore results arrive in handleRestore or
                // handleRestoreError.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchaseRestore();
            }
            
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }
    
    @SuppressWarnings("Convert2Lambda")
    private ClickListener createPurchaseClickListener(final IAPManager.IAP iapItem) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(iapItem.getIdentifier());
            }
            
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
    }
    
    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE.value));
        
        hintBalanceLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hintBalanceLabel.setStyle(hintBalanceLabel.getStyle());
        
        watchAdShortHintButton.getStyle().font = myGame.localizationManager.getSmallFontBoldGdpr();
        watchAdShortHintButton.setStyle(watchAdShortHintButton.getStyle());
        watchAdLongHintButton.getStyle().font = myGame.localizationManager.getSmallFontBoldGdpr();
        watchAdLongHintButton.setStyle(watchAdLongHintButton.getStyle());
        
        shortAdLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        shortAdLabel.setStyle(shortAdLabel.getStyle());
        shortAdLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_SHORT_AD.value));
        longAdLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        longAdLabel.setStyle(longAdLabel.getStyle());
        longAdLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_LONG_AD.value));
        
        // Section separators receive their localized headings here; the bundle and store buttons
        // localize themselves.
        specialBundleSection.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STORE_BUNDLE_SECTION.value));
        perksSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STORE_PERKS_SECTION.value));
        hintSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STORE_HINTS_SECTION.value));
        supportSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STORE_SUPPORT_SECTION.value));
        
        specialBundle.refreshLocalization();
        hexBundle.refreshLocalization();
        noAdsButton.refreshLocalization();
        unlimitedHintsButton.refreshLocalization();
        squarePacksButton.refreshLocalization();
        hintConsumable1.refreshLocalization();
        hintConsumable2.refreshLocalization();
        hintConsumable3.refreshLocalization();
        
        // Both the left-label and price-text styles take the small font before setStyle reapplies
        // them; the left label then gets the localized tier name.
        tier1Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier1Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier1Button.setStyle(tier1Button.getStoreButtonStyle());
        tier1Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(MyBundle.TIER_1_LABEL.value));
        tier2Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier2Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier2Button.setStyle(tier2Button.getStoreButtonStyle());
        tier2Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(MyBundle.TIER_2_LABEL.value));
        tier3Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier3Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier3Button.setStyle(tier3Button.getStoreButtonStyle());
        tier3Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(MyBundle.TIER_3_LABEL.value));
        
        supportMeMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        supportMeMessage.setStyle(supportMeMessage.getStyle());
        supportMeMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE_SUPPORT_SECTION_MESSAGE.value));
        
        restorePurchaseButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restorePurchaseButton.setStyle(restorePurchaseButton.getStyle());
        restorePurchaseButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value));
        
        // Ends with refreshConfig, which rewrites the ad-button texts and reruns store state and
        // balances, so a language change refreshes those as well.
        refreshConfig();
    }
    
    @Override
    protected void onShow() {
        refreshStoreState();
        refreshBalances(true);
    }
    
    @Override
    protected void refreshConfig() {
        // Texts read as the count and a times sign, followed by the magnifier placed after the
        // label; a hint reward of 3 gives "3 × ".
        watchAdLongHintButton.setText(GlobalConstants.getInstance().rewardedAdConfig.getHintReward() + " × ");
        watchAdShortHintButton.setText(GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial() + " × ");

        // Same refresh pair as onShow, so config changes also update prices, ownership and
        // balance.
        refreshStoreState();
        refreshBalances(true);
    }
    
    @Override
    protected void refreshColors() {
        // Ad and restore buttons take the call-to-action colour; the composite store widgets
        // recolour themselves, and tier1Button gets the call-to-action, toast foreground and toast
        // background colours.
        watchAdShortHintButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        watchAdLongHintButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        restorePurchaseButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        
        specialBundle.refreshColor();
        hexBundle.refreshColor();
        noAdsButton.refreshColor();
        unlimitedHintsButton.refreshColor();
        squarePacksButton.refreshColor();
        hintConsumable1.refreshColor();
        hintConsumable2.refreshColor();
        hintConsumable3.refreshColor();
        
        tier1Button.setButtonColorTheme(myGame.colorTheme.CALL_TO_ACTION,
                myGame.colorTheme.TOAST_FG,
                myGame.colorTheme.TOAST_BG);
    }
    
    @Override
    protected void reconstruct() {
        // Removes every row from the window table before re-adding them; the child widgets are
        // kept and only re-placed.
        clearChildren();
        
        // The scroll offset is read before the content is rebuilt and restored after pack, so a
        // rebuild leaves the list where the user left it.
        float scrollPaneLastYPos = scrollPane.getScrollY();
        
        // Rebuild the sections.
        layoutHintBalance();
        // Both helpers run before the window rows are added because balanceInfoTable's packed
        // height feeds the scroll pane height below.
        layoutContent();
        
        // Dividers, always expand full-width.
        divider.setDividerWidth(getWidth());
        
        // Title.
        add(title).expandX().prefWidth(getWidth() * 0.80f);
        row();
        // Divider padding of 65 above and 100 below separates the title from the balance row.
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        
        // Hint balance.
        add(balanceInfoTable).padBottom(125f);
        row();
        
        // Store item display.
        add(scrollPane)
                .pad(0f, 0f, 50f, 0f)
                .height((myGame.viewportUi.getWorldHeight()
                        - ((BaseScreen) myGame.getScreen()).getBannerAdOffset()
                        - myGame.applicationServices.getSafeInsetTopScaled()
                        - myGame.applicationServices.getSafeInsetBottomScaled())
                        * 0.84f - balanceInfoTable.getHeight() - divider.getHeight() - title.getHeight());
        
        // The pane height above is 84% of the world height after removing the banner ad offset and
        // both safe insets, minus the balance, divider and title heights. For example, world 1920,
        // banner 150, top inset 90 and bottom 0 give 1680 × 0.84 = 1411.2; with a 400 balance
        // table, 10 divider and 100 title the pane gets 901.2. The cast assumes the current screen
        // is a BaseScreen and throws ClassCastException otherwise.
        pack();
        // Restored only after pack, once the pane's new size and content are in place.
        scrollPane.setScrollY(scrollPaneLastYPos);
        
        // Refresh position.
        refreshPosition();
        
        addCloseButton();
    }
    
    private void layoutHintBalance() {
        // Cleared on every call so switching to unlimited hints drops the ad buttons and captions.
        balanceInfoTable.clearChildren();
    
        // With unlimited hints, only the icon and the infinity balance are shown.
        if (myGame.preferences.isUnlimitedHintsActivated()) {
            balanceInfoTable.add(hintImage).padRight(50f);
            balanceInfoTable.add(hintBalanceLabel);
            balanceInfoTable.pack();
        } else {
            // Otherwise there are two rows: icon, balance, short ad and long ad, then two empty
            // cells so each caption lands in its button's column, with matching spaceLeft values
            // keeping them aligned.
            balanceInfoTable.add(hintImage).padRight(50f);
            balanceInfoTable.add(hintBalanceLabel);
            balanceInfoTable.add(watchAdShortHintButton).spaceLeft(100f).padBottom(12f);
            balanceInfoTable.add(watchAdLongHintButton).spaceLeft(50f).padBottom(12f);
            balanceInfoTable.row();
            balanceInfoTable.add();
            balanceInfoTable.add();
            balanceInfoTable.add(shortAdLabel).spaceLeft(100f);
            balanceInfoTable.add(longAdLabel).spaceLeft(50f);
            balanceInfoTable.pack();
        }
    }
    
    private void layoutContent() {
        // Every section is sized to the perks table's preferred width so the column shares one
        // width.
        sectionsTablesCombined.clearChildren();
        float width = perksSectionTable.getPrefWidth();
        
        // Bundle widgets are scaled to that width keeping their aspect ratio; a preferred size of
        // 800 by 400 at width 1000 gives height 500.
        sectionsTablesCombined.add(specialBundle)
                .width(width).height(specialBundle.getPrefHeight() * width / specialBundle.getPrefWidth())
                .spaceTop(100f)
                .spaceBottom(50f);
        sectionsTablesCombined.row();
        sectionsTablesCombined.add(hexBundle)
                .width(width).height(hexBundle.getPrefHeight() * width / hexBundle.getPrefWidth())
                .spaceTop(50f)
                .spaceBottom(100f);
        sectionsTablesCombined.row();
        sectionsTablesCombined.add(perksSectionTable)
                .width(width)
                .spaceTop(100f)
                .spaceBottom(100f);
        sectionsTablesCombined.row();
        sectionsTablesCombined.add(hintSectionTable)
                .width(width)
                .spaceTop(100f)
                .spaceBottom(100f);
        sectionsTablesCombined.row();
        sectionsTablesCombined.add(supportSectionTable)
                .width(width)
                .spaceTop(100f)
                .spaceBottom(100f);
        sectionsTablesCombined.row();
        // The restore button is 80% of the window width and 180 high, independent of the section
        // width.
        sectionsTablesCombined.add(restorePurchaseButton)
                .size(getWidth() * 0.80f, 180f)
                .spaceTop(100f)
                .spaceBottom(100f);
        sectionsTablesCombined.row();
        
        // Packing the content and pane, then laying out the pane, gives current preferred widths;
        // half their difference becomes left padding that centres the content, e.g. pane 1040 and
        // content 1000 give a pad of 20.
        sectionsTablesCombined.pack();
        scrollPane.pack();
        scrollPane.layout();
        sectionsTablesCombined.padLeft((scrollPane.getPrefWidth() - sectionsTablesCombined.getPrefWidth()) / 2f);
    }
    
    /**
     * Public hook that reruns refreshStoreState; price texts are rebuilt only while
     * storeItemInformationLoaded is false, while owned, enabled and layout state always refresh.
     */
    public void onBundleSaleChange() {
        refreshStoreState();
    }
    
    private void refreshStoreState() {
        // Prices are gathered on each call until one pass succeeds.
        if (!storeItemInformationLoaded) {
            // Gather pricing info.
            
            Information bundle = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_BUNDLE.getIdentifier());
            Information bundleSale = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_BUNDLE_SALE.getIdentifier());
            Information hexBundleInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS.getIdentifier());
            Information hexBundleInfoSale = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_HEX_LEVEL_PACKS_SALE.getIdentifier());
            Information noAds = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
            Information unlimitedHints = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier());
            Information allSquarePacks = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_ALL_SQUARE_LEVEL_PACKS.getIdentifier());
            Information hintConsumable1Info = myGame.iapManager.getInformation(IAPManager.IAP.HINT_CONSUMABLE_1.getIdentifier());
            Information hintConsumable2Info = myGame.iapManager.getInformation(IAPManager.IAP.HINT_CONSUMABLE_2.getIdentifier());
            Information hintConsumable3Info = myGame.iapManager.getInformation(IAPManager.IAP.HINT_CONSUMABLE_3.getIdentifier());
            Information supportTier1 = myGame.iapManager.getInformation(IAPManager.IAP.SUPPORT_1.getIdentifier());
            Information supportTier2 = myGame.iapManager.getInformation(IAPManager.IAP.SUPPORT_2.getIdentifier());
            Information supportTier3 = myGame.iapManager.getInformation(IAPManager.IAP.SUPPORT_3.getIdentifier());
            
            // Maps each product's info to its formatted price; the keys are reused to overwrite
            // every value with N/A when any lookup failed.
            ArrayMap<Information, String> prices = new ArrayMap<>();
            
            prices.put(bundle, IAPManager.formatPrice(bundle));
            prices.put(bundleSale, IAPManager.formatPrice(bundleSale));
            prices.put(hexBundleInfo, IAPManager.formatPrice(hexBundleInfo));
            prices.put(hexBundleInfoSale, IAPManager.formatPrice(hexBundleInfoSale));
            prices.put(noAds, IAPManager.formatPrice(noAds));
            prices.put(unlimitedHints, IAPManager.formatPrice(unlimitedHints));
            prices.put(allSquarePacks, IAPManager.formatPrice(allSquarePacks));
            prices.put(hintConsumable1Info, IAPManager.formatPrice(hintConsumable1Info));
            prices.put(hintConsumable2Info, IAPManager.formatPrice(hintConsumable2Info));
            prices.put(hintConsumable3Info, IAPManager.formatPrice(hintConsumable3Info));
            prices.put(supportTier1, IAPManager.formatPrice(supportTier1));
            prices.put(supportTier2, IAPManager.formatPrice(supportTier2));
            prices.put(supportTier3, IAPManager.formatPrice(supportTier3));
            
            // A single N/A among the prices turns every price into N/A and leaves the flag false,
            // so the next call retries the whole lookup; otherwise the flag is set and later calls
            // skip this block.
            if (prices.containsValue("N/A", false)) {
                // Prices weren't loaded properly! Disable UI and display error message on all.
                for (Information info : prices.keys()) {
                    prices.put(info, "N/A");
                }
            } else {
                storeItemInformationLoaded = true;
            }
            
            // Format the results.
            
            int bundleDiscount = 0;
            // The discount percent is truncated toward zero: full 3.0 and sale 2.0 give (1 −
            // 0.667) × 100 = 33.3, stored as 33; a missing info or price leaves 0.
            if (bundle != null && bundle.getPriceAsDouble() != null
                    && bundleSale != null && bundleSale.getPriceAsDouble() != null) {
                bundleDiscount = (int) ((1 - (bundleSale.getPriceAsDouble() / bundle.getPriceAsDouble())) * 100);
            }
    
            int hexBundleDiscount = 0;
            // Same truncated percentage for the hex bundle's sale against its full price.
            if (hexBundleInfo != null && hexBundleInfo.getPriceAsDouble() != null
                    && hexBundleInfoSale != null && hexBundleInfoSale.getPriceAsDouble() != null) {
                hexBundleDiscount = (int) ((1 - (hexBundleInfoSale.getPriceAsDouble() / hexBundleInfo.getPriceAsDouble())) * 100);
            }
    
            // Bundles get both prices and the discount, single-price buttons get their one price,
            // and support tiers put the price in their right label.
            specialBundle.setPriceText(prices.get(bundle), prices.get(bundleSale), bundleDiscount);
            hexBundle.setPriceText(prices.get(hexBundleInfo), prices.get(hexBundleInfoSale), hexBundleDiscount);
            noAdsButton.setPriceText(prices.get(noAds));
            unlimitedHintsButton.setPriceText(prices.get(unlimitedHints));
            squarePacksButton.setPriceText(prices.get(allSquarePacks));
            hintConsumable1.setPriceText(prices.get(hintConsumable1Info));
            hintConsumable2.setPriceText(prices.get(hintConsumable2Info));
            hintConsumable3.setPriceText(prices.get(hintConsumable3Info));
            tier1Button.getRightLabel().setText(prices.get(supportTier1));
            tier2Button.getRightLabel().setText(prices.get(supportTier2));
            tier3Button.getRightLabel().setText(prices.get(supportTier3));
        }
        
        // Every item is first reset to enabled and not owned, then the flags below disable or mark
        // owned, so a state set by an earlier call never lingers.
        specialBundle.setOwned(false);
        hexBundle.setOwned(false);
        noAdsButton.setOwned(false);
        unlimitedHintsButton.setOwned(false);
        squarePacksButton.setOwned(false);
        enableStoreButton(specialBundle);
        enableStoreButton(hexBundle);
        enableStoreButton(noAdsButton);
        enableStoreButton(unlimitedHintsButton);
        enableStoreButton(squarePacksButton);
        enableStoreButton(hintConsumable1);
        enableStoreButton(hintConsumable2);
        enableStoreButton(hintConsumable3);
        enableStoreButton(tier1Button);
        enableStoreButton(tier2Button);
        enableStoreButton(tier3Button);
        
        // Each perk flag disables its button and marks it owned.
        if (myGame.preferences.isNoAdsActivated()) {
            disableStoreButton(noAdsButton);
            noAdsButton.setOwned(true);
        }
        
        // Unlimited hints also disables all three consumable hint packs.
        if (myGame.preferences.isUnlimitedHintsActivated()) {
            disableStoreButton(unlimitedHintsButton);
            unlimitedHintsButton.setOwned(true);
            disableStoreButton(hintConsumable1);
            disableStoreButton(hintConsumable2);
            disableStoreButton(hintConsumable3);
        }
        
        if (myGame.preferences.isAllSquareLevelPacksUnlockedActivated()) {
            disableStoreButton(squarePacksButton);
            squarePacksButton.setOwned(true);
        }
        
        // The special bundle counts as owned only when all three of its perks are active.
        if (myGame.preferences.isNoAdsActivated()
                && myGame.preferences.isUnlimitedHintsActivated()
                && myGame.preferences.isAllSquareLevelPacksUnlockedActivated()) {
            disableStoreButton(specialBundle);
            specialBundle.setOwned(true);
        }
        
        // Owning the hex packs marks the hex bundle; when they are not owned and prices have not
        // loaded, all eleven store buttons are disabled.
        if (myGame.preferences.isAllHexLevelPacksUnlockedActivated()) {
            disableStoreButton(hexBundle);
            hexBundle.setOwned(true);
        } else {
            if (!storeItemInformationLoaded) {
                disableStoreButton(specialBundle);
                disableStoreButton(hexBundle);
                disableStoreButton(noAdsButton);
                disableStoreButton(unlimitedHintsButton);
                disableStoreButton(squarePacksButton);
                disableStoreButton(hintConsumable1);
                disableStoreButton(hintConsumable2);
                disableStoreButton(hintConsumable3);
                disableStoreButton(tier1Button);
                disableStoreButton(tier2Button);
                disableStoreButton(tier3Button);
            }
        }
        
        refreshLayout();
    }
    
    /**
     * setDisabled changes the button's state, but ClickListeners added to it still fire;
     * Touchable.disabled is what stops the clicks that would start a purchase.
     */
    private void disableStoreButton(Button button) {
        button.setDisabled(true);
        button.setTouchable(Touchable.disabled);
    }
    
    /**
     * Exact inverse of disableStoreButton, restoring both the state and touch input.
     */
    private void enableStoreButton(Button button) {
        button.setDisabled(false);
        button.setTouchable(Touchable.enabled);
    }
    
    /**
     * When returnInstantly is true, the text updates without animation; when false, the icon
     * bounces if the displayed text changed.
     */
    private void refreshBalances(boolean returnInstantly) {
        // The old text is captured before overwriting so the check compares displayed strings: "5"
        // to "8" animates, while "∞" to "∞" does not.
        String oldHintCount = hintBalanceLabel.getText().toString();
        
        if (myGame.preferences.isUnlimitedHintsActivated()) {
            hintBalanceLabel.setText("∞");
        } else {
            hintBalanceLabel.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
        }
        
        String newHintCount = hintBalanceLabel.getText().toString();
        
        // ANIMATE!
        if (!returnInstantly) {
            // Clearing first stops any earlier bounce so sequences never stack, even when no new
            // one starts.
            hintImage.clearActions();
            
            if (!newHintCount.equals(oldHintCount)) {
                // Bounce: shrink to 0.85 in 0.15 s, overshoot to 1.15 in 0.2 s, then settle at 1.0
                // in 0.4 s with swingOut, 0.75 s in all.
                hintImage.addAction(Actions.sequence(
                        Actions.scaleTo(0.85f, 0.85f, 0.15f, Interpolation.smooth),
                        Actions.scaleTo(1.15f, 1.15f, 0.2f, Interpolation.pow3Out),
                        Actions.scaleTo(1.00f, 1.00f, 0.4f, Interpolation.swingOut)
                ));
            }
        }
    }
}
