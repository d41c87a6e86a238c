/*
 * Shows a welcome-gift popup in one of two layouts. The notify layout shows a waiting-gift picture
 * and asks for notification permission. The spin layout offers three pulsing gift buttons; picking
 * one flies it to a spot above the middle gift, flashes a highlight, reveals a hint icon with the
 * reward count and fades in a collect button. Callers pick a layout with setSpinnerLayout or
 * setNotifyLayout, each of which sets layout and messageBundle before calling refreshLocalization
 * and refreshLayout. Every button click closes the window through windowsManager and logs the same
 * analytics event, tagged with a string naming the choice.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class WelcomeGiftWindow extends AbstractWindow {

    /**
     * Bundle key that refreshLocalization reads for the message label; each layout setter replaces
     * it before refreshing, so the text always matches the chosen layout.
     */
    private MyBundle messageBundle = MyBundle.WELCOME_REWARD_NOTIFICATION_MESSAGE;

    /**
     * Chooses which block reconstruct adds under the message: the preparation image with notify
     * and no-thanks buttons, or the gift group with the collect button.
     */
    private enum Layout {NOTIFY, SPIN}

    /**
     * Null until a layout setter runs; reconstruct then adds only the title, divider and message.
     */
    private Layout layout;

    private Label
            title,
            message,
            hintCount;

    private Image
            giftPreparationImage,
            giftCircle,
            giftHighlight,
            hintImage;

    private ImageButton
            giftImage1,
            giftImage2,
            giftImage3;

    private Group giftImagesGroup;

    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton
            notifyButton,
            collectButton,
            noThanksButton;

    public enum Status {NONE, GIFT_PREPARATION, GIFT_RECEIVED}

    public WelcomeGiftWindow(MyGame myGame) {
        super(myGame);

        // Labels start empty and get their text and fonts in refreshLocalization.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setWrap(true);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        giftPreparationImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GIFT_TIMER_IMAGE)));
        giftPreparationImage.setAlign(Align.center);
        // The origin is set before rotating so the 25 degree tilt turns the image about its
        // middle.
        giftPreparationImage.setOrigin(Align.center);
        giftPreparationImage.rotateBy(25);

        // The three gifts share one region but get separate drawables and styles; each is tinted
        // differently below, and the picked tint is later copied onto the circle and highlight.
        giftImage1 = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GIFT_IMAGE)), null).build());
        giftImage2 = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GIFT_IMAGE)), null).build());
        giftImage3 = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GIFT_IMAGE)), null).build());

        giftImage1.getImage().setColor(myGame.colorTheme.MAIN_MENU_TOP_BOTTOM_LEFT_CORNER);
        giftImage3.getImage().setColor(myGame.colorTheme.MAIN_MENU_TOP_TOP_LEFT_CORNER);
        giftImage2.getImage().setColor(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);

        // pack sizes the button and its image first, so the centered origin set next uses the real
        // size and the endless pulse (1s up to 1.1, 1s back to 1) scales about the middle until a
        // click clears it.
        giftImage1.pack();
        giftImage1.getImage().setAlign(Align.center);
        giftImage1.getImage().setOrigin(Align.center);
        giftImage1.getImage().setRotation(-25f);
        giftImage1.getImage().addAction(
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 1, Interpolation.pow3Out),
                        Actions.scaleTo(1, 1, 1, Interpolation.pow3Out))));

        giftImage2.pack();
        giftImage2.getImage().setAlign(Align.center);
        giftImage2.getImage().setOrigin(Align.center);
        giftImage2.getImage().setRotation(-25f);
        giftImage2.getImage().addAction(
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 1, Interpolation.pow3Out),
                        Actions.scaleTo(1, 1, 1, Interpolation.pow3Out))));

        giftImage3.pack();
        giftImage3.getImage().setAlign(Align.center);
        giftImage3.getImage().setOrigin(Align.center);
        giftImage3.getImage().setRotation(-25f);
        giftImage3.getImage().addAction(
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 1, Interpolation.pow3Out),
                        Actions.scaleTo(1, 1, 1, Interpolation.pow3Out))));

        // Hidden until a gift is picked; its 400 height also sets the gift group's height in
        // reconstruct.
        giftCircle = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.GIFT_CIRCLE_IMAGE))), Scaling.fit);
        giftCircle.setSize(400f, 400f);
        giftCircle.setOrigin(Align.center);
        giftCircle.setVisible(false);

        giftHighlight = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.FILLED_CIRCLE))), Scaling.fit);
        // The highlight copies the circle's size so the flash covers the same area when placed at
        // the same point.
        giftHighlight.setSize(giftCircle.getWidth(), giftCircle.getHeight());
        giftHighlight.setOrigin(Align.center);
        giftHighlight.setVisible(false);

        hintImage = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE_BIG))), Scaling.fit);
        hintImage.setSize(200f, 200f);
        hintImage.setOrigin(Align.center);
        hintImage.setVisible(false);

        hintCount = new Label("0", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintCount.setTouchable(Touchable.disabled);
        hintCount.setAlignment(Align.center);
        hintCount.setVisible(false);

        giftImagesGroup = new Group();
        // With transform off the group draws its children without applying a transform of its own.
        // Children added later draw on top, so the circle and highlight cover the hint image and
        // gifts.
        giftImagesGroup.setTransform(false);
        giftImagesGroup.addActor(giftImage1);
        giftImagesGroup.addActor(giftImage2);
        giftImagesGroup.addActor(giftImage3);
        giftImagesGroup.addActor(hintImage);
        giftImagesGroup.addActor(hintCount);
        giftImagesGroup.addActor(giftCircle);
        giftImagesGroup.addActor(giftHighlight);

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        notifyButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // Requests permission, stores the enabled setting and updates user properties, then defers
        // scheduling the gift notification by 2 seconds on a Timer; the window is closed in the
        // same click, before that task runs.
        notifyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.notificationServices.requestNotificationPermission();
                myGame.preferences.setUserSettingNotificationEnabled(true);
                myGame.updateUserProperties();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        myGame.tryToScheduleWelcomeGiftNotification();
                    }
                }, 2);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getWelcomeGiftWindow());
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.WELCOME_GIFT_EVENT.value,
                        "notifyMe");
            }
        });

        // Starts fully transparent and not touchable, so it cannot be pressed until the gift
        // animation enables it and fades it in. Its click only closes the window and logs
        // "collect".
        collectButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        collectButton.setTouchable(Touchable.disabled);
        collectButton.getColor().a = 0f;
        collectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getWelcomeGiftWindow());
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.WELCOME_GIFT_EVENT.value,
                        "collect");
            }
        });

        // No background patch, so it shows only as text under the notify button.
        noThanksButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, null);
        noThanksButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getWelcomeGiftWindow());
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.WELCOME_GIFT_EVENT.value,
                        "noThanks");
            }
        });

        // One listener serves all three gifts; the actor the listener is attached to tells which
        // gift was pressed.
        ClickListener giftListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // All three are disabled at once so a second tap cannot start another animation
                // over the first.
                giftImage1.setTouchable(Touchable.disabled);
                giftImage2.setTouchable(Touchable.disabled);
                giftImage3.setTouchable(Touchable.disabled);

                ImageButton clickedButton = null, otherButton1, otherButton2;
                Array<ImageButton> otherButtons = new Array<>();
                Array<Actor> allActors = new Array<>();
                // These actors get their pulses cleared and are eased back to scale 1 over one
                // second so the moving gift and circle are not caught mid-pulse.
                allActors.addAll(giftImage1.getImage(), giftImage2.getImage(), giftImage3.getImage(), giftHighlight, giftCircle);

                // otherButton1 and otherButton2 only fill otherButtons, whose two entries fade out
                // while the picked gift moves.
                if (event.getListenerActor().equals(giftImage1)) {
                    clickedButton = giftImage1;
                    otherButton1 = giftImage2;
                    otherButton2 = giftImage3;
                    otherButtons.add(otherButton1);
                    otherButtons.add(otherButton2);
                }
                else if (event.getListenerActor().equals(giftImage2))  {
                    clickedButton = giftImage2;
                    otherButton1 = giftImage1;
                    otherButton2 = giftImage3;
                    otherButtons.add(otherButton1);
                    otherButtons.add(otherButton2);
                }
                else if (event.getListenerActor().equals(giftImage3)) {
                    clickedButton = giftImage3;
                    otherButton1 = giftImage1;
                    otherButton2 = giftImage2;
                    otherButtons.add(otherButton1);
                    otherButtons.add(otherButton2);
                }

                // clickedButton stays null only if the listener actor is none of the three gifts,
                // in which case nothing more happens.
                if (clickedButton != null) {
                    final ImageButton pressedButton = clickedButton;

                    giftCircle.clearActions();
                    pressedButton.clearActions();
                    giftHighlight.clearActions();
                    for (Actor actor : allActors) {
                        actor.clearActions();
                        actor.addAction(Actions.scaleTo(1f, 1f, 1f, Interpolation.pow3Out));
                    }

                    message.addAction(Actions.fadeOut(0.5f));

                    // The end point is the middle gift's center raised by 150; for a center of
                    // (450, 200) every moving piece heads to (450, 350).
                    float endX = giftImage2.getX(Align.center);
                    float endY = giftImage2.getY(Align.center) + 150f;

                    // The circle takes the picked gift's tint and starts on that gift. It and the
                    // button wait 0.5s while the others fade, then travel together for 1s.
                    giftCircle.setColor(pressedButton.getImage().getColor());
                    giftCircle.setVisible(true);
                    giftCircle.setPosition(pressedButton.getX(Align.center), pressedButton.getY(Align.center), Align.center);
                    giftCircle.addAction(Actions.sequence(
                            Actions.delay(0.5f),
                            Actions.moveToAligned(endX, endY, Align.center, 1f, Interpolation.exp5Out)));
                    pressedButton.addAction(Actions.sequence(
                            Actions.delay(0.5f),
                            Actions.moveToAligned(endX, endY, Align.center, 1f, Interpolation.exp5Out)));

                    for (ImageButton button : otherButtons) {
                        button.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
                    }

                    // Alpha is forced to 1 in case the copied tint is not opaque, and the
                    // highlight is placed straight at the end point.
                    giftHighlight.setColor(pressedButton.getImage().getColor());
                    giftHighlight.getColor().a = 1f;
                    giftHighlight.setSize(giftCircle.getWidth(), giftCircle.getHeight());
                    giftHighlight.setPosition(endX, endY, Align.center);
                    // Timeline: 0.5s delay plus 1s move ends at 1.5s; the highlight appears at
                    // 1.7s and the run step swaps the gift and circle for the hint icon and count.
                    // It then holds 0.2s, fades over 1s and is hidden, about 2.9s in all.
                    giftHighlight.addAction(Actions.sequence(
                            Actions.delay(1.7f),
                            Actions.visible(true),
                            Actions.run(() -> {
                                myGame.assets.playSound(Assets.SOUND_PACK_UNLOCK);
                                pressedButton.setVisible(false);
                                giftCircle.setVisible(false);
                                hintImage.setVisible(true);
                                hintCount.setVisible(true);
                                hintImage.addAction(Actions.sequence(
                                        Actions.scaleTo(1.2f, 1.2f, 1, Interpolation.pow3Out),
                                        Actions.scaleTo(1, 1, 1, Interpolation.pow3Out)));
                                hintImage.setPosition(endX, endY, Align.center);
                                // The count's bottom-right corner sits at the icon's right edge,
                                // 60 below the icon's bottom.
                                hintCount.setPosition(hintImage.getX(Align.right), hintImage.getY(Align.bottom) - 60f, Align.bottomRight);
                                // The button becomes touchable as the 1s fade-in starts, not after
                                // it ends.
                                collectButton.addAction(Actions.sequence(Actions.touchable(Touchable.enabled), Actions.fadeIn(1)));
                            }),
                            Actions.delay(0.2f),
                            Actions.fadeOut(1f, Interpolation.fade),
                            Actions.visible(false)));
                }
            }
        };
        giftImage1.addListener(giftListener);
        giftImage2.addListener(giftListener);
        giftImage3.addListener(giftListener);

        // Built hidden; the layout setters supply the layout and message text afterward.
        hide(true);
    }

    /**
     * Stores the reward shown beside the hint icon; the count is set before the refresh so the
     * rebuilt gift group shows the new number.
     */
    public void setSpinnerLayout(int hintReward) {
        layout = Layout.SPIN;
        messageBundle = MyBundle.WELCOME_REWARD_WINDOW_READY_MESSAGE;
        hintCount.setText(hintReward);
        refreshLocalization();
        refreshLayout();
    }

    /**
     * Leaves hintCount untouched, since the notify layout does not show the gift group.
     */
    public void setNotifyLayout() {
        layout = Layout.NOTIFY;
        messageBundle = MyBundle.WELCOME_REWARD_WINDOW_PREPARATION_MESSAGE;
        refreshLocalization();
        refreshLayout();
    }

    @Override
    protected void refreshLocalization() {
        // Each style gets the current font and is set again, so the widget picks up a font change,
        // such as after a language switch, not only new text.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.WELCOME_REWARD_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(messageBundle.value));

        // Only the font is refreshed here; the count text comes from setSpinnerLayout.
        hintCount.getStyle().font = myGame.localizationManager.getSmallFont();
        hintCount.setStyle(hintCount.getStyle());

        notifyButton.getStyle().font = myGame.localizationManager.getSmallFont();
        notifyButton.setStyle(notifyButton.getStyle());
        notifyButton.setText(myGame.localizationManager.getBundle().get(MyBundle.WELCOME_REWARD_WINDOW_NOTIFY_BUTTON.value));

        collectButton.getStyle().font = myGame.localizationManager.getSmallFont();
        collectButton.setStyle(collectButton.getStyle());
        collectButton.setText(myGame.localizationManager.getBundle().get(MyBundle.COLLECT.value));

        noThanksButton.getStyle().font = myGame.localizationManager.getSmallFont();
        noThanksButton.setStyle(noThanksButton.getStyle());
        noThanksButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_NO_THANKS.value));
    }

    @Override
    protected void refreshConfig() {}

    @Override
    protected void onHide() {
        if (myGame.gameScreen != null)
            myGame.gameScreen.refreshUi();
    }

    @Override
    protected void refreshColors() {
        notifyButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        collectButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());
        giftImagesGroup.setWidth(divider.getWidth());
        giftImagesGroup.setHeight(giftCircle.getHeight());
        // The middle gift is centered in the group, and the side gifts sit 200 beyond its edges.
        // With a 900-wide, 400-high group and 150-wide gifts, the middle spans 375 to 525, the
        // left gift ends at 175 and the right gift starts at 725.
        giftImage2.setPosition(giftImagesGroup.getWidth() / 2f, giftImagesGroup.getHeight() / 2f, Align.center);
        giftImage1.setPosition(giftImage2.getX(Align.left) - 200f, giftImage2.getY(Align.center), Align.right);
        giftImage3.setPosition(giftImage2.getX(Align.right) + 200f, giftImage2.getY(Align.center), Align.left);

        // The title wraps within 80% of the window width.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0, 100f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 100f, 0);
        row();

        if (layout == Layout.NOTIFY) {
            add(giftPreparationImage).pad(0, 0, 100f, 0f);
            row();
            add(getButtonsTableVertical(notifyButton, noThanksButton));
        }
        else if (layout == Layout.SPIN) {
            add(giftImagesGroup).pad(100f, 0f, 100f, 0f);
            row();
            add(getButtonsTableVertical(collectButton));
        }

        // pack sizes the table before refreshPosition places it, and the close button is added
        // after clearChildren so it is not wiped out by the rebuild.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
