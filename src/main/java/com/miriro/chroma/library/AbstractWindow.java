/*
 * Gives the game's modal pop-up windows shared setup, placement, show and hide animations, and
 * closing. Subclasses build their content in reconstruct(), which runs on the first display and
 * again whenever layout or language changes. If the window is hidden when a rebuild is asked for,
 * requiresReconstruction defers the rebuild to the next display. display() and hide() drive the
 * fade and slide actions and call the onShow, onFinishedShowing, onHide and onClose hooks. The
 * window also owns a message toast, which it puts back on top of its children after each rebuild
 * and places above or below itself in toast().
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.models.objects.Divider;
import com.miriro.chroma.screens.BaseScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

import java.util.Iterator;

/**
 * Abstract class representing one of the window classes used in the game.
 */
public abstract class AbstractWindow extends Window {

    /**
     * Set by display() and cleared by hide(), so repeated display() calls do not replay the show
     * animation.
     */
    protected boolean isShown = false;
    /**
     * Reused by toast() for coordinate conversion, so no new vector is created per call.
     */
    private Vector2 stageToLocalVector = new Vector2();
    /**
     * Starts true so the first display() builds the content.
     */
    protected boolean requiresReconstruction = true;

    protected MyGame myGame;

    /**
     * Closes the window if it is touched outside
     */
    private final ClickListener outsideTouchListener;

    protected ImageButton closeButton;

    protected Divider divider;

    private BasicMessageToast basicMessageToast;


    /**
     * This is the superclass constructor, subclasses should call super(myGame) first in their constructor
     */
    public AbstractWindow(final MyGame myGame) {
        super("",
                new AppSpecificUtils.WindowStyleBuilder(
                        myGame.localizationManager.getMediumFont()
                ).setBackground(
                        new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_40_PATCH)),
                        null
                ).setStageBackground(
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)),
                        null).build()
        );

        // Without transform the window ignores scale and rotation, so the fade and move actions
        // are the only visual effects.
        setTransform(false);

        this.myGame = myGame;

        // Because the window is modal, Window.hit returns the window for touches outside its
        // bounds, which lets the outside-touch listener see them.
        setModal(true);

        setMovable(false);
        setResizable(false);

        setOrigin(Align.center);
        align(Align.center);



        // The 100-unit padding on each side is what getPadX() later subtracts in
        // resetWindowWidth().
        pad(100);



        /** Close on outside touch */
        outsideTouchListener = new ClickListener() {
            /**
             * True if touchDown was activated (click down)
             */
            boolean touchDownActivated;
            // Returning true even for inside touches makes this listener receive the matching
            // touchUp.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Local coordinates outside 0..width or 0..height mean the press began outside the
                // window.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    touchDownActivated = true;
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Closing needs both press and release outside; a press inside that is dragged out
                // and released does not close the window.
                if (touchDownActivated &&
                        (x < 0 || x > getWidth() || y < 0 || y > getHeight())) {
                    myGame.windowsManager.closeWindow(AbstractWindow.this);
                    onClose();
                }

                /**
                 *  Always reset this so that when the user clicks to open the window it doesn't close
                 */
                touchDownActivated = false;
            }
        };
        // Registered once here, and setCloseOnOutsideTouch can turn it off later.
        setCloseOnOutsideTouch(true);



        /** Close button */
        {
            closeButton = new ImageButton(
                    new AppSpecificUtils.ImageButtonStyleBuilder()
                            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_CLOSE))
                                    , ColorUtils.OPACITY_50).build()
            );
            closeButton.setSize(150,150);
            closeButton.align(Align.center);
            closeButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Plays the sound, closes through the windows manager, and only then runs the
                    // subclass hook.
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.windowsManager.closeWindow(AbstractWindow.this);
                    onClose();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    // In scene2d, pointer -1 marks a mouse hover with no button pressed, so the
                    // hover sound plays only for desktop mouse movement.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop
                            && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }





        /** Divider */
        {
            // Built here with the dark theme's divider colour but not added; subclasses place it
            // in their layout.
            divider = new Divider(myGame, false, false);
            divider.setColor(ColorTheme.DARK_COLOR_THEME.MAIN_MENU_DIVIDER);
            divider.open(true);
        }

        /** Toast alert */
        {
            basicMessageToast = new BasicMessageToast(myGame);
            // Added as a child now; it is added again after every rebuild because reconstruct()
            // clears the window's children.
            addActor(basicMessageToast);
        }
    }

    public void toast(String text) {
        // Does nothing while the window is not on a stage.
        if (getStage() != null) {
            // Re-adding moves the toast to the end of the children, so it draws above the content.
            addActor(basicMessageToast);
            basicMessageToast.setText(text);
            // If the window sits high enough, the toast goes 80 units below its bottom edge; for
            // example, a 100-unit-tall toast needs the window at y > 200. Otherwise it is centred
            // at 40% of the stage height, converted to window-local coordinates.
            if (getY() > basicMessageToast.getPrefHeight() * 1.2f + 80) {
                basicMessageToast.setEndPos(getWidth() / 2, -80, Align.top);
            } else {
                stageToLocalVector.set(getStage().getWidth() / 2f, getStage().getHeight() * 0.4f);
                stageToLocalCoordinates(stageToLocalVector);
                basicMessageToast.setEndPos(stageToLocalVector.x, stageToLocalVector.y, Align.center);
            }


            basicMessageToast.show();
        }
    }

    /**
     * Adds buttons in a table in a vertical fashion
     * @param buttons the buttons
     * @return the table
     */
    protected Table getButtonsTableVertical(AbstractPopUpButton... buttons) {
        return getButtonsTableVertical(1200, 220, 50, buttons);
    }

    /**
     * Adds buttons in a table in a vertical fashion
     * @param buttons the buttons
     * @param width the width of the buttons
     * @param minHeight the min button height of the buttons
     * @param padBetweenRows all padding between the buttons
     * @return the table
     */
    protected Table getButtonsTableVertical(float width, float minHeight, float padBetweenRows, AbstractPopUpButton... buttons) {
        Table buttonsTable = new Table();
        buttonsTable.setTransform(false);

        buttonsTable.setWidth(getWidth());

        // Every button gets the same fixed width and at least minHeight.
        buttonsTable.defaults().width(width);
        buttonsTable.defaults().minHeight(minHeight);

        for (AbstractPopUpButton button: buttons) {
            // Half the spacing above and half below each button gives a full padBetweenRows
            // between neighbours and half at the outer edges; with 50 that is 50 between buttons
            // and 25 at the ends.
            buttonsTable.add(button).padTop(padBetweenRows/2).padBottom(padBetweenRows/2);
            buttonsTable.row();
        }

        buttonsTable.pack();

        return buttonsTable;
    }

    /**
     * @param shouldClose whether the window should close when the user touches outside of the window
     */
    public void setCloseOnOutsideTouch(boolean shouldClose) {
        // Removing first keeps the listener from being added twice when true is passed again.
        removeListener(outsideTouchListener);
        if (shouldClose) {
            addListener(outsideTouchListener);
        }
    }








    /**
     * Sets the window in a visible state, does not do anything if the window is already displayed
     */
    void display() {

        // Runs even when the window is already shown, so a displayed window is still raised above
        // its siblings.
        toFront();

        if (!isShown) {

            refreshPosition();

            isShown = true;

            onShow();

            if (requiresReconstruction) {
                parentReconstruct();
            }


            // Cancels any fade or slide left over from an unfinished hide().
            clearActions();

            setVisible(true);


            // Alpha starts at 0 so the fade-in goes from invisible to opaque.
            getColor().a = 0;
            setTouchable(Touchable.enabled);

            // The ratio is back-buffer height over width; landscape or near-square screens (e.g.
            // 1080/1920 = 0.56) only fade, while tall portrait screens (e.g. 2340/1080 = 2.17)
            // also start 50 units higher and slide down.
            float screenRatio = Gdx.graphics.getBackBufferHeight() / (float) Gdx.graphics.getBackBufferWidth();
            if (screenRatio <= 1.5f) {
                addAction(Actions.fadeIn(0.4f, Interpolation.fade));
                // onFinishedShowing fires once the 0.4 s show animation has run.
                addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(this::onFinishedShowing)));
            } else {
                setY(getY() + 50);
                addAction(Actions.fadeIn(0.4f, Interpolation.fade));
                addAction(Actions.moveBy(0, -50, 0.4f, Interpolation.pow4Out));
                addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(this::onFinishedShowing)));
            }
        }
    }



    /**
     * @param instant whether to make it invisible immediately or to fade it out
     */
    public void hide(boolean instant) {

        // Snapping back to the centred position first means the upward slide starts from the
        // resting spot, even if a show slide was only part done.
        refreshPosition();

        clearActions();

        // Touches are blocked at once, so taps during the fade-out are ignored.
        setTouchable(Touchable.disabled);

        isShown = false;

        if (instant) {
            setVisible(false);
            basicMessageToast.hide(true);
            // With instant hiding, onHide runs synchronously; otherwise it runs after the fade
            // ends and visibility is switched off.
            onHide();
        } else {
            basicMessageToast.hide(false);

            addAction(Actions.sequence(
                    Actions.fadeOut(0.4f, Interpolation.fade),
                    Actions.visible(false),
                    Actions.run(this::onHide)));

            float screenRatio = Gdx.graphics.getBackBufferHeight() / (float) Gdx.graphics.getBackBufferWidth();
            // Only tall screens slide the window up, matching the downward slide in display().
            if (screenRatio > 1.5f) {
                addAction(Actions.moveBy(0, 50, 0.4f, Interpolation.pow3Out));
            }

        }
    }

    protected void refreshPosition() {

        // Drops pending slide actions so they cannot move the window off the position set below.
        Iterator<Action> iterator = getActions().iterator();
        while (iterator.hasNext()) {
            Action action = iterator.next();
            if (action instanceof MoveByAction) {
                removeAction(action);
            }
        }

        // Centres the window horizontally on the UI camera. Vertically it is centred and then
        // shifted by half of (bottom inset − 0.95 × top inset + banner offset); e.g. bottom 0, top
        // 100 and banner 0 move it 47.5 units down.
        setPosition(myGame.cameraUi.position.x - getWidth()/2, myGame.cameraUi.position.y + (myGame.applicationServices.getSafeInsetBottomScaled() - 0.95f * myGame.applicationServices.getSafeInsetTopScaled() + ((BaseScreen) myGame.getScreen()).getBannerAdOffset())/2 - getHeight()/2);

    }

    protected void onShow() {}

    protected void onFinishedShowing() {}

    protected void onHide() {}

    protected void onClose() {}

    protected void addCloseButton() {
        // Puts the button's top-right corner 40 units inside the window's top-right corner, so it
        // must run after the window has its final size.
        closeButton.setPosition(getWidth() - 40, getHeight() - 40, Align.topRight);
        addActor(closeButton);
    }


















    /**
     * A hidden window only marks itself dirty; the rebuild happens on the next display().
     */
    public void refreshLayout() {
        if (isShown) {
            parentReconstruct();
        } else {
            requiresReconstruction = true;
        }
    }



    private void parentReconstruct() {
        // The width is set before reconstruct() so the content is laid out for the current
        // viewport.
        resetWindowWidth();
        requiresReconstruction = false;
        reconstruct();
        basicMessageToast.refreshPosition();
        addActor(basicMessageToast);
    }


    protected void resetWindowWidth() {
        // 94% of the UI world width minus the horizontal padding; a 1080-wide world with 100
        // padding each side gives 1015.2 − 200 = 815.2.
        setWidth(myGame.viewportUi.getWorldWidth() * 0.94f - getPadX());
    }


    /**
     * Constructs the window with the clear() and add(....).row() methods. Do not do other things.
     */
    protected abstract void reconstruct();

    protected abstract void refreshConfig();

    protected abstract void refreshLocalization();

    protected abstract void refreshColors();

    public void parentRefreshLocalization() {
        basicMessageToast.refreshLocalization();
        refreshLocalization();
        // Text changes alter sizes, so the layout is rebuilt after the new strings are applied.
        parentReconstruct();
    }

    public void parentRefreshColors() {
        basicMessageToast.refreshColors();
        ((SpriteDrawable) getStyle().stageBackground).getSprite().setColor(myGame.colorTheme.WINDOW_STAGE_BACKGROUND);
        refreshColors();
    }



    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Colours are reapplied on every frame before drawing, so a theme change shows without an
        // explicit refresh.
        parentRefreshColors();
        super.draw(batch, parentAlpha);
    }















    public static class AbstractPopUpButton extends MyImageTextButton {

        /**
         * Side length used for the image cell and to widen the label's right padding.
         */
        public static float IMAGE_SIZE = 132;

        /**
         * Pop-up buttons, some have images and some are just text
         */
        public AbstractPopUpButton(String text, BitmapFont font, TextureRegionDrawable imageDrawable, NinePatchDrawable backgroundDrawable) {
            super(text, font, imageDrawable, backgroundDrawable);

            float imgSize = IMAGE_SIZE;

            if (imageDrawable == null) {
                // Without an image, the button's children are replaced by the label alone.
                clearChildren();
                add(getLabel());
            }

            getLabel().setWrap(true);
            getLabel().setFontScale(0.9f);
            getLabel().setAlignment(Align.center);

            getImage().setAlign(Align.center);


            getLabelCell().padTop(20).padBottom(20);
            getLabelCell().growX();
            // With an image, the label's right padding is 100 + 0.7 × 132 = 192.4, which keeps the
            // text centred against the image on the left.
            if (getImageCell() != null) {

                getImageCell().size(imgSize, imgSize);
                getImageCell().padLeft(50).padRight(50);

                getLabelCell().padLeft(50);
                getLabelCell().padRight(100 + imgSize * 0.7f);
            } else {
                getLabelCell().padLeft(50);
                getLabelCell().padRight(50);
            }

            // Image and label ignore touches, so presses land on the button itself.
            getImage().setTouchable(Touchable.disabled);
            getLabel().setTouchable(Touchable.disabled);

            align(Align.left);
        }


    }

}
