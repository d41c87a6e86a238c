/*
 * Builds a popup that offers the no-ads purchase: a title, a divider, an image, a wrapped message
 * and one purchase button. A click plays a sound, shows a "processing" toast, logs an analytics
 * event and asks the IAP manager to buy UNLOCK_NO_ADS. The result comes back later through a store
 * listener, which closes the window only while it is shown. refreshLocalization supplies the texts
 * and fonts, refreshColors the tint, and reconstruct rebuilds the whole table.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.pay.Transaction;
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
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.IAPManager;
import com.miriro.chroma.managers.listeners.StoreListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Offers the no-ads purchase after an interstitial. The window closes once that purchase arrives.
 */
public class RemoveAdsWindow extends AbstractWindow {

    /**
     * Both labels start with empty text, and refreshLocalization fills them, so they show nothing
     * until it runs.
     */
    private Label title;
    private Label message;
    private Image removeAdsImage;
    private AbstractPopUpButton removeAdsButton;

    public RemoveAdsWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        // Wrapping needs a width; reconstruct gives the message a preferred width equal to the
        // full window width.
        message.setWrap(true);
        message.setAlignment(Align.center);

        // Scaling.fit keeps the image's aspect inside the 300 by 300 cell that reconstruct gives
        // it.
        removeAdsImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REMOVE_ADS)), Scaling.fit);

        // The button starts without text; refreshColors tints its round-corner nine-patch
        // background.
        removeAdsButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null,
                new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)));
        removeAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The toast goes up before the purchase call because the outcome arrives only
                // later, through the store listener.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                // Logged before the purchase starts, so this event counts taps rather than
                // completed purchases.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "purchase");
                myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
            }
        });

        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handlePurchase(Transaction transaction) {
                // The isShown check keeps a no-ads purchase made while this window is hidden from
                // closing it; transactions for any other product are ignored.
                if (isShown && transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
                    myGame.windowsManager.closeWindow(RemoveAdsWindow.this);
                }
            }
        });

        hide(true);
    }

    @Override
    protected void onShow() {
        // Logged under the same event name as the "purchase" tap, so the two values can be
        // compared.
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "shown");
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Changing the font field alone does not rebuild the label's font cache; passing the style
        // back through setStyle makes the label take it up.
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_MESSAGE.value));

        removeAdsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        // The button's style is reapplied the same way, so a new small font takes effect.
        removeAdsButton.setStyle(removeAdsButton.getStyle());
        removeAdsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_BUTTON.value));
    }

    @Override
    protected void refreshColors() {
        // The image and the button share the CALL_TO_ACTION colour, so they match under every
        // theme.
        removeAdsImage.setColor(myGame.colorTheme.CALL_TO_ACTION);
        removeAdsButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        // Clearing first means repeated rebuilds do not stack duplicate rows.
        clearChildren();
        divider.setDividerWidth(getWidth());

        // The title may take 80% of the window width, so a 1000-wide window gives it 800.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        add(removeAdsImage).size(300f).padBottom(80f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        add(getButtonsTableVertical(removeAdsButton));
        pack();
        // Runs after pack so the position is worked out from the packed size.
        refreshPosition();
        addCloseButton();
    }

    /**
     * Nothing in this window depends on config values, so there is nothing to refresh.
     */
    @Override
    protected void refreshConfig() {

    }
}
