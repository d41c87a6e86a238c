/*
 * Asks the game's own consent question and acts on the answer. Either consent button runs
 * answer(), which stores the status, sets personalisation on the shared ad requests, closes the
 * window and starts loading ads. The pay button starts the no-ads purchase but leaves the window
 * open. A store listener closes the window when that purchase arrives while it is shown. Outside
 * touches are ignored, and reconstruct adds no close button.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.GDPRStatus;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.listeners.StoreListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * The game's own ad consent question: personalised ads, ads that are not personalised, or paying
 * for the app. It can only be left through an answer, or closes once that purchase arrives.
 */
public class GDPRConsentWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private AbstractPopUpButton targetedButton;
    private AbstractPopUpButton nonTargetedButton;
    private AbstractPopUpButton payForAppButton;

    public GDPRConsentWindow(final MyGame myGame) {
        super(myGame);

        setCloseOnOutsideTouch(false);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        NinePatchDrawable buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        targetedButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        nonTargetedButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // The pay button gets no background patch, so only the two consent buttons look filled. Of
        // those, refreshColors colours only the targeted one.
        payForAppButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);

        targetedButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                answer(GDPRStatus.PERSONALIZED, MyBundle.GDPR_DECISION_MESSAGE_TARGETED);
            }
        });
        nonTargetedButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                answer(GDPRStatus.NON_PERSONALIZED, MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED);
            }
        });
        payForAppButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Logs "payForApp" as the event value, where the consent buttons log their status
                // value. No consent status is stored for this choice.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "payForApp");
                // The processing toast covers the wait, since the window closes only when the
                // store listener sees the purchase.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
            }
        });

        // Registered once, in the constructor.
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handlePurchase(Transaction transaction) {
                // isShown keeps a no-ads purchase made while the window is hidden from closing it.
                if (isShown && transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
                    myGame.windowsManager.closeWindow(GDPRConsentWindow.this);
                }
            }
        });

        hide(true);
    }

    /**
     * Personalisation is set before the ad loads at the end, so their requests already carry or
     * omit the non-personalised extra. The decision toast appears after the window closes.
     */
    private void answer(GDPRStatus status, MyBundle decisionMessage) {
        myGame.assets.playSound(Assets.SOUND_CLICK);
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, status.value);
        myGame.preferences.setGdprConsentStatus(status.value);
        // Only PERSONALIZED turns personalisation on. NON_PERSONALIZED makes every later request
        // from the shared request builder non-personalised.
        myGame.googleAdsServices.setPersonalizedStatus(status == GDPRStatus.PERSONALIZED);
        myGame.windowsManager.closeWindow(this);
        toast(myGame.localizationManager.getBundle().get(decisionMessage.value));

        // As after any other consent answer.
        myGame.tryToLoadInterstitialAds();
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds(true);
        myGame.tryToLoadRewardedAds();
    }

    @Override
    protected void refreshLocalization() {
        // The font is swapped on the label's own style, which is then set again so the label takes
        // up the current language's font before its text changes.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        // Joins three intro paragraphs with blank lines, with the privacy policy line directly
        // under the third.
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_A.value) + "\n\n"
                + myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_B.value) + "\n\n"
                + myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_C.value) + "\n"
                + myGame.localizationManager.getBundle().get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value));

        refreshButton(targetedButton, MyBundle.GDPR_CONSENT_TARGETED_ADS);
        refreshButton(nonTargetedButton, MyBundle.GDPR_CONSENT_NON_TARGETED_ADS);
        refreshButton(payForAppButton, MyBundle.GDPR_PAY_FOR_APP);
    }

    private void refreshButton(AbstractPopUpButton button, MyBundle text) {
        button.getStyle().font = myGame.localizationManager.getSmallFont();
        button.setStyle(button.getStyle());
        button.setText(myGame.localizationManager.getBundle().get(text.value));
    }

    @Override
    protected void refreshColors() {
        // Only the targeted button gets the call-to-action colour.
        targetedButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());

        // Stacks the title at 80% of the width, the divider, the full-width message and the three
        // buttons. pack runs before refreshPosition, so the position uses the packed size.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(getButtonsTableVertical(targetedButton, nonTargetedButton, payForAppButton));
        pack();
        refreshPosition();
    }

    /**
     * The window reads no configuration, so there is nothing to refresh here.
     */
    @Override
    protected void refreshConfig() {

    }
}
