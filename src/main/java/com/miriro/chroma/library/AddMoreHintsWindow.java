/*
 * Builds a popup that shows the player's hint balance beside a magnifier image and offers three
 * buttons: an interstitial ad, a rewarded video ad and the store. The constructor creates every
 * widget and wires each ad button to a listener. When an ad pays out, the listener adds the
 * configured number of hints to preferences, refreshes the game screen and this window's balance,
 * and shows a toast. reconstruct stacks title, divider, message, balance and buttons. onShow sets
 * the balance without animation, while an ad reward pulses the image when the shown text changes.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.NewStoreButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GamePreferences;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Shows the hint balance and offers ad and store buttons for getting more hints.
 */
public class AddMoreHintsWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private Table hintButtonsTable;
    private Image hintImage;
    private Label hintBalanceLabel;
    private Table balanceInfoTable;
    /**
     * All three buttons are built from the same ButtonStyle, so they share one rounded nine-patch
     * background.
     */
    private NewStoreButton shortHintAd, longHintAd, storeUnlimitedHints;

    // Backgrounds
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    // Rewarded ad listener (for longHintAd)
    private RewardedAdEventListener rewardedAdEventListener;

    // Interstitial ad listener (for shortHintAd)
    private InterstitialAdEventListener interstitialAdEventListener;

    /**
     * The window is fully assembled here but starts hidden; text that depends on the language is
     * filled in later by refreshLocalization.
     */
    public AddMoreHintsWindow(final MyGame myGame) {
        super(myGame);

        // Background Patches
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // Labels
        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value),
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        // Disabled labels receive no touch events, so taps on the text do not reach this actor.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        // The message starts empty and only gets its text in refreshLocalization.
        message = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // Hint Image and balance label
        hintImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)), Scaling.fit);
        // Sets the scaling origin used by the pulse actions in refreshBalances.
        hintImage.setOrigin(Align.center);
        hintImage.setHeight(225);
        // The first onShow replaces this "0" with the stored balance; because that call is
        // instant, no pulse plays.
        hintBalanceLabel = new Label("0",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintBalanceLabel.setAlignment(Align.left);
        hintBalanceLabel.setWidth(450);
        hintBalanceLabel.setFontScale(0.9f);

        // Balance info table
        balanceInfoTable = new Table();
        balanceInfoTable.add(hintImage).padRight(50);
        balanceInfoTable.add(hintBalanceLabel);
        // Packing sizes the table to its image and label so the window layout can use its
        // preferred size.
        balanceInfoTable.pack();

        // Buttons
        Button.ButtonStyle buttonStyle = new AppSpecificUtils.ButtonStyleBuilder()
                .setBackground(buttonBackgroundPatch, null)
                .build();
        // Each ad button is given the same config value that its listener later adds to the
        // balance, so the number on the button matches the reward.
        shortHintAd = new NewStoreButton.Builder(myGame, buttonStyle)
                .setHintCount(GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial())
                .setIsImageButton(true)
                .setImageButtonDrawable(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SHORT_AD_IMAGE))))
                .setHintSubLabelBundle(MyBundle.HINT_SHORT_AD)
                .build();
        longHintAd = new NewStoreButton.Builder(myGame, buttonStyle)
                .setHintCount(GlobalConstants.getInstance().rewardedAdConfig.getHintReward())
                .setIsImageButton(true)
                .setImageButtonDrawable(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.LONG_AD_IMAGE))))
                .setHintSubLabelBundle(MyBundle.HINT_LONG_AD)
                .build();
        // The store button is flagged for unlimited hints instead of being given a hint count.
        storeUnlimitedHints = new NewStoreButton.Builder(myGame, buttonStyle)
                .setUnlimitedHints(true)
                .setIsImageButton(true)
                .setImageButtonDrawable(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.STORE_IMAGE))))
                .build();

        // Buttons Table
        hintButtonsTable = new Table();
        // Sets a default gap of 50 units between the three button cells.
        hintButtonsTable.defaults().space(50);
        // Each cell is fixed to its button's current size, and the alignments pull the outer
        // buttons toward the centre one.
        hintButtonsTable.add(shortHintAd).size(shortHintAd.getWidth(), shortHintAd.getHeight()).align(Align.right);
        hintButtonsTable.add(longHintAd).size(longHintAd.getWidth(), longHintAd.getHeight()).align(Align.center);
        hintButtonsTable.add(storeUnlimitedHints).size(storeUnlimitedHints.getWidth(), storeUnlimitedHints.getHeight()).align(Align.left);
        hintButtonsTable.row();

        // RewardedAdEventListener
        rewardedAdEventListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);
                GamePreferences preferences = myGame.preferences;
                // Adds the rewarded-ad amount to the stored balance; for example, a balance of 3
                // with a reward of 5 becomes 8.
                preferences.setNumberOfHints(preferences.getNumberOfHints() +
                        GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                // Refreshes the game screen so its own hint display matches the new balance.
                myGame.gameScreen.refreshUi();
                // Passing false makes refreshBalances pulse the image when the label text changes.
                AddMoreHintsWindow.this.refreshBalances(false);
                // The localized message is a format string, and the granted hint count fills its
                // placeholder.
                AddMoreHintsWindow.this.toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value),
                        GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
            }
            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
                AddMoreHintsWindow.this.toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };

        // InterstitialAdEventListener
        interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Hints from the interstitial are granted when the ad's full-screen content is
                // dismissed, using the interstitial amount from config.
                GamePreferences preferences = myGame.preferences;
                preferences.setNumberOfHints(preferences.getNumberOfHints() +
                        GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial());
                myGame.gameScreen.refreshUi();
                AddMoreHintsWindow.this.refreshBalances(false);
                AddMoreHintsWindow.this.toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value),
                        GlobalConstants.getInstance().rewardedAdConfig.getHintInterstitial()));
            }

            @Override
            public void onTriedToShowAdButAdIsLoading() {
                // Shows the same "ad is loading" toast that the rewarded-ad listener uses.
                AddMoreHintsWindow.this.toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };

        // Button listeners
        shortHintAd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The listener is passed along so the reward arrives through
                // onAdDismissedFullScreenContent once the ad closes.
                myGame.googleAdsServices.tryToShowInterstitialAd(GoogleAdsServices.InterstitialType.HINT, false, interstitialAdEventListener);

                // Records which option was tapped under one analytics event; the other buttons
                // send "longAd" and "store".
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "shortAd");
            }
        });
        longHintAd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The rewarded ad reports back through rewardedAdEventListener, which grants hints
                // in onUserDidEarnReward.
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, rewardedAdEventListener);

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "longAd");
            }
        });
        storeUnlimitedHints.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Opens the store window first and then closes this one.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
                myGame.windowsManager.closeWindow(AddMoreHintsWindow.this);

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "store");
            }
        });

        // Hide on initialization
        hide(true);
    }

    /**
     * Each label's font is swapped by mutating its style and passing it back to setStyle, which
     * makes the label rebuild its text layout with the new font.
     */
    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value));
        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_MESSAGE.value));
        hintBalanceLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hintBalanceLabel.setStyle(hintBalanceLabel.getStyle());
        shortHintAd.refreshLocalization();
        longHintAd.refreshLocalization();
        storeUnlimitedHints.refreshLocalization();

        refreshConfig();
    }

    @Override
    protected void refreshColors() {
        // Only the buttons are recoloured; the labels and image are left unchanged here.
        shortHintAd.refreshColor();
        longHintAd.refreshColor();
        storeUnlimitedHints.refreshColor();
    }

    @Override
    protected void refreshConfig() {
        shortHintAd.refreshLocalization();
        longHintAd.refreshLocalization();
        storeUnlimitedHints.refreshLocalization();
    }

    @Override
    protected void onShow() {
        // true makes the balance update on open without a pulse.
        refreshBalances(true);
    }

    @Override
    protected void reconstruct() {
        // Prepare elements of window
        clearChildren();
        // The inherited divider is stretched to the window's current width.
        divider.setDividerWidth(getWidth());

        // Layout elements of window
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        // The divider gets 65 units above and 100 below.
        add(divider).pad(65, 0, 100, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 100, 0);
        row();
        add(balanceInfoTable).padBottom(125);
        row();
        // The button row spans the full window width, so the cell alignments set in the
        // constructor decide where the buttons sit.
        add(hintButtonsTable).width(getWidth()).padBottom(100);
        // Packing comes before refreshPosition because positioning depends on the packed size.
        pack();
        refreshPosition();

        // The close button is added after layout, since clearChildren at the start removes it on
        // every rebuild.
        addCloseButton();
    }

    /**
     * Updates the balance label from preferences and, unless the update is instant, pulses the
     * image when the visible text differs from the previous text.
     */
    private void refreshBalances(boolean instantAnimation) {
        // Save old balance
        String oldBalance = hintBalanceLabel.getText().toString();

        // Get new balance
        if (myGame.preferences.isUnlimitedHintsActivated()) {
            // With unlimited hints the label shows the infinity sign instead of a number.
            hintBalanceLabel.setText("∞");
        } else {
            hintBalanceLabel.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
        }

        // Read back the displayed balance
        String newBalance = hintBalanceLabel.getText().toString();

        // In the instant case the pulse is skipped, and any running actions on the image are not
        // cleared.
        if (!instantAnimation) {
            // Make image "pulse"
            hintImage.clearActions();
            // Only the label text is compared: "3" to "8" triggers the pulse, while "∞" to "∞"
            // does not. The pulse shrinks to 0.85, grows to 1.15 and settles at 1 over 0.75
            // seconds.
            if (newBalance.equals(oldBalance)) {
                // There was no change
            } else {
                // There was a change
                hintImage.addAction(Actions.sequence(
                        Actions.scaleTo(0.85f, 0.85f, 0.15f, Interpolation.smooth),
                        Actions.scaleTo(1.15f, 1.15f, 0.2f, Interpolation.pow3Out),
                        Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)));
            }
        }
    }
}
