/*
 * Runs an in-game store window that offers a rewarded ad for hints, five tier purchases and a
 * restore-purchases action. The constructor builds the widgets and their styles, hides the window,
 * then registers one StoreListener with the IAP manager and click listeners on every button. A
 * click only starts an ad, a purchase or a restore; the result comes back later through the
 * listener callbacks, which toast a message and refresh the button states, the hint balance and
 * the game screen. refreshStoreState loads the five tier prices until all of them are known,
 * tracked by storeItemInformationLoaded, and enables, disables or marks the buttons as owned.
 * reconstruct rebuilds a two-column table layout whose widths come from the window width.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.customButtons.StoreButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.listeners.StoreListener;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * The base class decides when refreshLocalization, onShow, refreshColors and reconstruct are
 * called; this class fills them in and keeps the widget references they share.
 */
public class TiersStoreWindow extends AbstractWindow {
    private Label title;
    private Label hintCount;
    private Image hintImage;
    /**
     * Holds hintImage and hintCount side by side. Its preferred width is subtracted from the
     * watch-ad button width in reconstruct so the two fit on one row.
     */
    private Table hintInfoTable;

    private TextureRegionDrawable unitPixel;
    /**
     * One nine-patch background shared by every button style built in the constructor and by the
     * restore button.
     */
    private NinePatchDrawable buttonBackgroundPatch;

    private Label description;
    /**
     * Starts in label-image mode, so it shows the watch-ad image from its own style rather than a
     * price.
     */
    private StoreButton watchAdsButton;
    private StoreButton tier1Button;
    private StoreButton tier2Button;
    private StoreButton tier3Button;
    private StoreButton tier4Button;
    private StoreButton tier5Button;
    /**
     * Starts a restore of earlier purchases instead of a new purchase.
     */
    private MyTextButton restorePurchaseButton;


    /**
     * Becomes true only once all five tiers have a usable price. From then on refreshStoreState
     * stops querying prices and the price labels keep their last text. Nothing here sets it back
     * to false.
     */
    private boolean storeItemInformationLoaded;

    /**
     * Labels start with empty text. refreshLocalization fills in their localized text, and
     * refreshBalances replaces the initial hint count when the window is shown.
     */
    public TiersStoreWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(
                myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        hintCount = new Label("25", new AppSpecificUtils.LabelStyleBuilder(
                myGame.localizationManager.getSmallFont()).build());
        hintCount.setTouchable(Touchable.disabled);
        hintCount.setAlignment(Align.center);

        hintImage = new Image(new TextureRegionDrawable(new TextureRegion(
                myGame.assets.getRegion(Assets.RegionName.HINT_IMAGE))), Scaling.fit);
        hintInfoTable = new Table();
        hintInfoTable.add(hintImage).padRight(16);
        hintInfoTable.add(hintCount);

        unitPixel = new TextureRegionDrawable(new TextureRegion(
            myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(
                Assets.RegionName.ROUND_CORNER_20_PATCH));

        description = new Label("", new AppSpecificUtils.LabelStyleBuilder(
            myGame.localizationManager.getSmallFont()).build());
        description.setWrap(true);
        description.setAlignment(Align.center);
        description.setFontScale(0.87f);

        // Shared by both StoreButtonStyles built below.
        TextButton.TextButtonStyle bestValueStyle = new AppSpecificUtils.TextButtonStyleBuilder(
            myGame.localizationManager.getSmallFont()
        ).setBackground(buttonBackgroundPatch, null).build();
        // The image slot holds the watch-ad picture over the shared background. In the tier style
        // built next, the image slot holds a checkmark with no background, and it is shown when a
        // tier is switched to label-image mode as owned.
        StoreButton.StoreButtonStyle watchAdsStyle = new StoreButton.StoreButtonStyle();
        watchAdsStyle.imageButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(
            myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE)), null)
            .setBackground(buttonBackgroundPatch, null).build();
        watchAdsStyle.backgroundStyle = new AppSpecificUtils.ButtonStyleBuilder()
            .setBackground(buttonBackgroundPatch, null).build();
        watchAdsStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(
            myGame.localizationManager.getSmallFont()
        ).build();
        watchAdsStyle.textButtonStyle = new AppSpecificUtils.TextButtonStyleBuilder(
                myGame.localizationManager.getSmallFont())
                .setBackground(buttonBackgroundPatch, null).build();
        watchAdsStyle.bestValueStyle = bestValueStyle;

        StoreButton.StoreButtonStyle tierStyle = new StoreButton.StoreButtonStyle();
        tierStyle.imageButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(
            myGame.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)), null).build();
        tierStyle.backgroundStyle = new AppSpecificUtils.ButtonStyleBuilder()
            .setBackground(buttonBackgroundPatch, null).build();
        tierStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(
            myGame.localizationManager.getSmallFont()
        ).build();
        tierStyle.textButtonStyle = new AppSpecificUtils.TextButtonStyleBuilder(
                myGame.localizationManager.getSmallFont())
                .setBackground(buttonBackgroundPatch, null).build();
        tierStyle.bestValueStyle = bestValueStyle;

        // The five tier buttons are all built from the same tierStyle instance. Their labels and
        // prices are set later, by refreshLocalization and refreshStoreState.
        watchAdsButton = new StoreButton("", "", watchAdsStyle);
        watchAdsButton.setModeLabelImage();
        tier1Button = new StoreButton("", "", tierStyle);
        tier2Button = new StoreButton("", "", tierStyle);
        tier3Button = new StoreButton("", "", tierStyle);
        tier4Button = new StoreButton("", "", tierStyle);
        tier5Button = new StoreButton("", "", tierStyle);

        restorePurchaseButton = new MyTextButton(
                "", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        restorePurchaseButton.pad(16, 22, 16, 22);

        // The same 0.79 scale is applied to every button, so text sizes match across rows.
        watchAdsButton.setFontScale(0.79f);
        tier1Button.setFontScale(0.79f);
        tier2Button.setFontScale(0.79f);
        tier3Button.setFontScale(0.79f);
        tier4Button.setFontScale(0.79f);
        tier5Button.setFontScale(0.79f);
        restorePurchaseButton.getLabel().setFontScale(0.79f);

        // The window starts hidden before any listener is attached. While it is hidden, the store
        // callbacks do nothing visible because they check isShown.
        hide(true);
        // Each constructed window adds one listener to the IAP manager, and nothing here removes
        // it.
        registerStoreListener();
        addButtonsListeners();
    }

    /**
     * Every callback first calls the StoreListener super method and then acts only while the
     * window is shown. A result that arrives while the window is hidden gets no toast and no
     * refresh from here.
     */
    private void registerStoreListener() {
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handleRestore(Transaction[] transactions) {
                super.handleRestore(transactions);
                if (isShown) {
                    // An empty restore result only gets a "nothing to restore" toast. Any restored
                    // transaction refreshes the store state, the hint balance and the game screen,
                    // so the unlocks also show outside the store.
                    if (transactions.length == 0) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.NOTHING_TO_RESTORE.value));
                    } else {
                        refreshStoreState();
                        refreshBalances();
                        myGame.gameScreen.refreshUi();
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.RESTORE_SUCCESSFUL.value));
                    }
                }
            }
            @Override
            public void handleRestoreError(Throwable throwable) {
                super.handleRestoreError(throwable);
                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(
                            MyBundle.TRANSACTION_FAILED.value));
                }
            }
            @Override
            public void handlePurchase(final Transaction transaction) {
                super.handlePurchase(transaction);
                if (isShown) {
                    // The identifier picks which toast to show. Tier purchases toast the tier's
                    // own label text. An identifier that matches none of the seven gets no toast
                    // but still goes through the refresh below.
                    if (transaction.getIdentifier().equals(
                            IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(
                            IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(
                        IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                            MyBundle.TIER_1_LABEL.value));
                    } else if (transaction.getIdentifier().equals(
                            IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.TIER_2_LABEL.value));
                    } else if (transaction.getIdentifier().equals(
                            IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.TIER_3_LABEL.value));
                    } else if (transaction.getIdentifier().equals(
                            IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.TIER_4_LABEL.value));
                    } else if (transaction.getIdentifier().equals(
                            IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.TIER_5_LABEL.value));
                    }
                    // ClickListener.cancel drops the pressed state that is still being tracked, so
                    // a tier button does not stay in its pressed look after the purchase flow has
                    // taken the input away.
                    tier1Button.getClickListener().cancel();
                    tier2Button.getClickListener().cancel();
                    tier3Button.getClickListener().cancel();
                    tier4Button.getClickListener().cancel();
                    tier5Button.getClickListener().cancel();
                    // The refresh runs after the toast so the new ownership state, the balances
                    // and the game screen all show the purchase.
                    refreshStoreState();
                    refreshBalances();
                    myGame.gameScreen.refreshUi();
                }
            }
            @Override
            public void handlePurchaseError(Throwable throwable) {
                super.handlePurchaseError(throwable);
                if (isShown) {
                    // On Android an ItemAlreadyOwnedException produces no toast. On any other
                    // platform, or for any other error, the user sees the transaction-failed
                    // message.
                    if (Gdx.app.getType() != Application.ApplicationType.Android ||
                            !(throwable instanceof ItemAlreadyOwnedException)) {
                        toast(myGame.localizationManager.getBundle().get(
                                MyBundle.TRANSACTION_FAILED.value));
                    }
                }
            }
            @Override
            public void handlePurchaseCanceled() {
                super.handlePurchaseCanceled();
                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(
                            MyBundle.TRANSACTION_CANCELED.value));
                }
            }
        });
    }
    /**
     * One rewarded-ad listener is created here and reused for every watch-ad click. Its callbacks
     * do not check isShown, so a reward granted after the window closes still adds hints and shows
     * a toast.
     */
    private void addButtonsListeners() {
        final RewardedAdEventListener rewardedAdEventListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);
                // Adds the configured reward to the stored hint count. For example, 12 hints with
                // a reward of 5 are saved as 17. The new count is then shown in this window and on
                // the game screen.
                myGame.preferences.setNumberOfHints(
                        myGame.preferences.getNumberOfHints() +
                                GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                refreshBalances();
                myGame.gameScreen.refreshUi();
                // The bundle text is a format pattern that takes the reward amount, the same value
                // that was just added.
                toast(String.format(myGame.localizationManager.getBundle().get(
                        MyBundle.REWARD_AD_HINT_MESSAGE.value),
                        GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
            }
            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
                toast(myGame.localizationManager.getBundle().get(
                        MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };
        // Plays the click sound and hands the request to the ad service. Any hints are granted
        // later through rewardedAdEventListener.
        watchAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.googleAdsServices.tryToShowRewardedVideoAd(
                        GoogleAdsServices.RewardType.HINT, rewardedAdEventListener);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // In scene2d, enter events with pointer -1 come from mouse movement rather than a
                // touch. The hover sound therefore plays only on desktop and only for a mouse
                // hover.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Toasts "processing" and asks the IAP manager to buy tier 1. Success, failure or
        // cancellation arrives later through the StoreListener registered above. Tiers 2 to 5
        // below follow the same pattern with their own identifiers.
        tier1Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        tier2Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        tier3Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        tier4Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        tier5Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Starts a restore. The result arrives through handleRestore or handleRestoreError.
        restorePurchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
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

    /**
     * For each widget, the font is written into its existing style object and setStyle is then
     * called with that same style, so the widget picks up the new font and updates its layout.
     * Writing the font field alone would not trigger that update.
     */
    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE.value));

        description.getStyle().font = myGame.localizationManager.getSmallFont();
        description.setStyle(description.getStyle());
        description.setText(myGame.localizationManager
                .getBundle().get(MyBundle.DONATION_MESSAGE.value));

        hintCount.getStyle().font = myGame.localizationManager.getSmallFont();
        hintCount.setStyle(hintCount.getStyle());

        watchAdsButton.getStoreButtonStyle().labelStyle.font =
                myGame.localizationManager.getSmallFont();
        watchAdsButton.getStoreButtonStyle().textButtonStyle.font =
                myGame.localizationManager.getSmallFont();
        watchAdsButton.setStyle(watchAdsButton.getStoreButtonStyle());

        tier1Button.getStoreButtonStyle().labelStyle.font =
            myGame.localizationManager.getSmallFont();
        tier1Button.getStoreButtonStyle().textButtonStyle.font =
            myGame.localizationManager.getSmallFont();
        tier1Button.setStyle(tier1Button.getStoreButtonStyle());
        // Sets the tier name on the button's left label. The price text on the right label is
        // handled by refreshStoreState.
        tier1Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(
            MyBundle.TIER_1_LABEL.value));

        tier2Button.getStoreButtonStyle().labelStyle.font =
                myGame.localizationManager.getSmallFont();
        tier2Button.getStoreButtonStyle().textButtonStyle.font =
            myGame.localizationManager.getSmallFont();
        tier2Button.setStyle(tier2Button.getStoreButtonStyle());
        tier2Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(
            MyBundle.TIER_2_LABEL.value));

        tier3Button.getStoreButtonStyle().labelStyle.font =
                myGame.localizationManager.getSmallFont();
        tier3Button.getStoreButtonStyle().textButtonStyle.font =
            myGame.localizationManager.getSmallFont();
        tier3Button.setStyle(tier3Button.getStoreButtonStyle());
        tier3Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(
            MyBundle.TIER_3_LABEL.value));

        tier4Button.getStoreButtonStyle().labelStyle.font =
                myGame.localizationManager.getSmallFont();
        tier4Button.getStoreButtonStyle().textButtonStyle.font =
            myGame.localizationManager.getSmallFont();
        tier4Button.setStyle(tier4Button.getStoreButtonStyle());
        tier4Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(
            MyBundle.TIER_4_LABEL.value));

        tier5Button.getStoreButtonStyle().labelStyle.font =
                myGame.localizationManager.getSmallFont();
        tier5Button.getStoreButtonStyle().textButtonStyle.font =
            myGame.localizationManager.getSmallFont();
        tier5Button.setStyle(tier5Button.getStoreButtonStyle());
        tier5Button.setLeftLabelStrings(false, myGame.localizationManager.getBundle().get(
            MyBundle.TIER_5_LABEL.value));

        restorePurchaseButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restorePurchaseButton.setStyle(restorePurchaseButton.getStyle());
        restorePurchaseButton.setText(
                myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value));

        // Runs last so the watch-ad label is also rebuilt from the current bundle and its font.
        refreshConfig();
    }

    /**
     * Runs on every show. Prices are only fetched again while they have not all loaded, but
     * ownership and enabled state are recomputed each time.
     */
    @Override
    protected void onShow() {
        refreshStoreState();
        refreshBalances();
    }

    /**
     * Builds the watch-ad label from the format pattern and the current reward amount, so calling
     * it again after the reward config changes updates both the text and the balance.
     */
    protected void refreshConfig() {
        watchAdsButton.setLeftLabelStrings(true,
                String.format(myGame.localizationManager.getBundle().get(
                        MyBundle.STORE_WATCH_AD_X.value
                        ), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));

        refreshBalances();
    }

    /**
     * Gives the call-to-action color to these buttons and passes the toast foreground and
     * background colors as the store buttons' extra theme colors.
     */
    @Override
    protected void refreshColors() {
        watchAdsButton.setButtonColorTheme(myGame.colorTheme.CALL_TO_ACTION,
                myGame.colorTheme.TOAST_FG, myGame.colorTheme.TOAST_BG);
        tier1Button.setButtonColorTheme(myGame.colorTheme.CALL_TO_ACTION,
            myGame.colorTheme.TOAST_FG, myGame.colorTheme.TOAST_BG);
        restorePurchaseButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }
    /**
     * Rebuilds the table from scratch. Column one holds the hint info next to the watch-ad button,
     * and every other row spans both columns.
     */
    @Override
    protected void reconstruct() {
        float storeButtonWidth = getWidth();

        // Leaves room for the hint table and its padding. For example, a 1000-wide window with a
        // 150-wide hint table gives 1000 - 150 - 200 = 650.
        watchAdsButton.setWidth(storeButtonWidth -
                hintInfoTable.getPrefWidth() - (40 * 5));
        tier1Button.setWidth(storeButtonWidth);
        tier2Button.setWidth(storeButtonWidth);
        tier3Button.setWidth(storeButtonWidth);
        tier4Button.setWidth(storeButtonWidth);
        tier5Button.setWidth(storeButtonWidth);
        restorePurchaseButton.setWidth(storeButtonWidth * 0.8f);
        divider.setDividerWidth(getWidth());

        // Existing cells are cleared first so that repeated reconstruct calls do not pile up
        // duplicate rows.
        clearChildren();
        add(title).expandX().prefWidth(getWidth() * 0.8f).colspan(2);
        row();
        add(divider).pad(65, 0f, 50, 0f).colspan(2);
        row();
        add(description).pad(0, 0, 60, 0).width(storeButtonWidth).colspan(2)
                .align(Align.center).colspan(2);
        row();
        // The 40 right padding keeps the hint count apart from the watch-ad button on the same
        // row.
        add(hintInfoTable).pad(20, 0, 20, 40);
        add(watchAdsButton).pad(20, 0, 20, 0).minHeight(165).width(watchAdsButton.getWidth());
        row();
        add(tier1Button).pad(20, 0, 20, 0).minHeight(165)
            .width(storeButtonWidth).colspan(2);
        row();
        add(tier2Button).pad(20, 0, 20, 0).minHeight(165)
                .width(storeButtonWidth).colspan(2);
        row();
        add(tier3Button).pad(20, 0, 20, 0).minHeight(165)
                .width(storeButtonWidth).colspan(2);
        row();
        add(tier4Button).pad(20, 0, 20, 0).minHeight(165)
                .width(storeButtonWidth).colspan(2);
        row();
        add(tier5Button).pad(20, 0, 20, 0).minHeight(165)
                .width(storeButtonWidth).colspan(2);
        row();
        // size() fixes both width and height at 1200 by 165, then width() replaces the width with
        // 80% of the window. For example, a 1000-wide window gives an 800-by-165 button.
        add(restorePurchaseButton)
                .pad(40, 0, 20, 0).size(1200, 165).width(storeButtonWidth * 0.8f).colspan(2);
        row();
        // pack sizes the window to its new preferred size before it is positioned and the close
        // button is added.
        pack();

        refreshPosition();
        addCloseButton();
    }

    /**
     * While prices are not yet loaded, the method reads each tier's store information and builds
     * its price text. It then resets every tier to not-owned and enabled before applying the rules
     * that may disable them or mark them as owned.
     */
    private void refreshStoreState() {
        if (!storeItemInformationLoaded) {
            Information tier1Information = myGame.iapManager.getInformation(
                IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier());
            Information tier2Information = myGame.iapManager.getInformation(
                    IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier());
            Information tier3Information = myGame.iapManager.getInformation(
                    IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier());
            Information tier4Information = myGame.iapManager.getInformation(
                    IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier());
            Information tier5Information = myGame.iapManager.getInformation(
                    IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier());
            // "N/A" is both the text shown and the marker the all-or-nothing check below looks
            // for.
            String tier1Price = "N/A";
            String tier2Price = "N/A";
            String tier3Price = "N/A";
            String tier4Price = "N/A";
            String tier5Price = "N/A";

            // Information that is null, equal to the UNAVAILABLE marker, or whose local pricing is
            // the text "null" keeps "N/A". Otherwise the price is the local pricing, a space and
            // the currency code, for example "0,99" and "EUR" give "0,99 EUR".
            if (tier1Information != null && !tier1Information.equals(Information.UNAVAILABLE) &&
                    !tier1Information.getLocalPricing().equals("null")) {
                tier1Price = tier1Information.getLocalPricing() + " " +
                        tier1Information.getPriceCurrencyCode();
            }
            if (tier2Information != null && !tier2Information.equals(Information.UNAVAILABLE) &&
                    !tier2Information.getLocalPricing().equals("null")) {
                tier2Price = tier2Information.getLocalPricing() + " " +
                        tier2Information.getPriceCurrencyCode();
            }
            if (tier3Information != null && !tier3Information.equals(Information.UNAVAILABLE) &&
                    !tier3Information.getLocalPricing().equals("null")) {
                tier3Price = tier3Information.getLocalPricing() + " " +
                        tier3Information.getPriceCurrencyCode();
            }
            if (tier4Information != null && !tier4Information.equals(Information.UNAVAILABLE) &&
                    !tier4Information.getLocalPricing().equals("null")) {
                tier4Price = tier4Information.getLocalPricing() + " " +
                    tier4Information.getPriceCurrencyCode();
            }
            if (tier5Information != null && !tier5Information.equals(Information.UNAVAILABLE) &&
                    !tier5Information.getLocalPricing().equals("null")) {
                tier5Price = tier5Information.getLocalPricing() + " " +
                        tier5Information.getPriceCurrencyCode();
            }
            // Prices are shown only once every tier's information is available.
            if (tier1Price.equals("N/A") || tier2Price.equals("N/A") ||
                tier3Price.equals("N/A") || tier4Price.equals("N/A") ||
                tier5Price.equals("N/A")) {
                // If even one tier is missing, the flag stays false and the next call tries again.
                // For example, with tiers 1 to 4 priced and tier 5 unavailable, all five buttons
                // show "N/A".
                tier1Price = tier2Price = tier3Price = tier4Price =
                        tier5Price = "N/A";
            } else {
                storeItemInformationLoaded = true;
            }

            tier1Button.getRightLabel().setText(tier1Price);
            tier2Button.getRightLabel().setText(tier2Price);
            tier3Button.getRightLabel().setText(tier3Price);
            tier4Button.getRightLabel().setText(tier4Price);
            tier5Button.getRightLabel().setText(tier5Price);
        }
        // The reset comes first so that an owned or disabled state from an earlier call does not
        // carry over when the conditions below no longer apply.
        setStoreButtonToNotOwned(tier1Button);
        setStoreButtonToNotOwned(tier2Button);
        setStoreButtonToNotOwned(tier3Button);
        setStoreButtonToNotOwned(tier4Button);
        setStoreButtonToNotOwned(tier5Button);

        enableStoreButton(tier1Button);
        enableStoreButton(tier2Button);
        enableStoreButton(tier3Button);
        enableStoreButton(tier4Button);
        enableStoreButton(tier5Button);

        // Only when all three preference flags are set is every button disabled, including
        // watch-ad and restore, and every tier switched to its checkmark image.
        if (myGame.preferences.isUnlimitedHintsActivated() &&
                myGame.preferences.isNoAdsActivated() &&
                myGame.preferences.isAllSquareLevelPacksUnlockedActivated()
        ) {
            disableStoreButton(watchAdsButton);
            disableStoreButton(tier1Button);
            disableStoreButton(tier2Button);
            disableStoreButton(tier3Button);
            disableStoreButton(tier4Button);
            disableStoreButton(tier5Button);
            disableStoreButton(restorePurchaseButton);

            setStoreButtonToOwned(tier1Button);
            setStoreButtonToOwned(tier2Button);
            setStoreButtonToOwned(tier3Button);
            setStoreButtonToOwned(tier4Button);
            setStoreButtonToOwned(tier5Button);
        } else {
            // Without a full set of prices the tier buttons stay disabled, so no purchase can
            // start before a price is shown.
            if (!storeItemInformationLoaded) {
                disableStoreButton(tier1Button);
                disableStoreButton(tier2Button);
                disableStoreButton(tier3Button);
                disableStoreButton(tier4Button);
                disableStoreButton(tier5Button);
            }
        }

        // Called after the modes have changed, so the buttons re-layout with their new content.
        refreshLayout();
    }
    /**
     * setDisabled only drives the disabled look. The ClickListeners added here do not check it, so
     * Touchable.disabled is what actually stops clicks from reaching them.
     */
    private void disableStoreButton(Button button) {
        button.setDisabled(true);
        button.setTouchable(Touchable.disabled);
    }
    /**
     * Undoes both parts of disableStoreButton: the look and the touchability.
     */
    private void enableStoreButton(Button button) {
        button.setDisabled(false);
        button.setTouchable(Touchable.enabled);
    }
    private void setStoreButtonToNotOwned(StoreButton button) {
        button.setModeDoubleLabel();
    }
    private void setStoreButtonToOwned(StoreButton button) {
        button.setModeLabelImage();
    }
    /**
     * With unlimited hints the count shows an infinity sign. Otherwise the stored number is shown
     * and the label is packed so its size follows the new number of digits.
     */
    private void refreshBalances() {
        if (myGame.preferences.isUnlimitedHintsActivated()) {
            hintCount.setText("∞");
        } else {
            hintCount.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
            hintCount.pack();
        }
    }
}
