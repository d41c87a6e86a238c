/*
 * First screen shown while the game loads: it fades in a title image and a spinning indicator,
 * then waits until at least one second has passed and setGameReady(true) was called. At that point
 * render starts a single exit sequence. It fades both images and darkens the clear color to black,
 * then disposes the screen and hands off to the game screen on first launch or the animated splash
 * screen otherwise. Lifecycle overrides only log, skipping the base class's background, banner ad
 * and pause handling.
 */
package com.miriro.chroma.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.library.WelcomeGiftWindow;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;

public class LoadingScreen extends BaseScreen {

    final String TAG = getClass().getSimpleName();
    /**
     * Seconds the screen stays up at minimum, even if loading finishes sooner.
     */
    private final float MINIMUM_DISPLAY_TIME = 1f;
    /**
     * Seconds for the title, spinner and clear-color fades at exit.
     */
    private final float FADE_OUT_DURATION = 1f;

    private Image gameTitle;
    private Image loadingImage;

    /**
     * Drives the clear color rather than an actor; render advances it by hand, and only during the
     * exit.
     */
    private ColorAction bgColorAction;
    private float currentElapsedTime;
    /**
     * Set once the exit sequence has disposed the screen, so later dispose calls don't dispose the
     * stages twice.
     */
    private boolean disposed;
    private boolean isGameReady;
    /**
     * Latches the start of the exit so its actions are added only once.
     */
    private boolean transitionOnGoing;

    public LoadingScreen(MyGame myGame) {
        // Regular and additional height are both split 20/60/20 among the bottom, center and top
        // bands.
        super(myGame, new ScreenProperties.Builder()
            .setBottomGroupRatio(.2f)
            .setCenterGroupRatio(.6f)
            .setTopGroupRatio(.2f)

            .setBottomGroupExtraHeightRatio(.2f)
            .setCenterGroupExtraHeightRatio(.6f)
            .setTopGroupExtraHeightRatio(.2f)
            .build());
        currentElapsedTime = 0;
        isGameReady = false;
        transitionOnGoing = false;

        bgColorAction = new ColorAction();
        // Starts at a near-black grey and darkens to pure black with pow3In easing, so most of the
        // change comes late in the fade.
        bgColorAction.setColor(new Color(0.05f, 0.05f, 0.05f, 1f));
        bgColorAction.setEndColor(Color.BLACK);
        bgColorAction.setDuration(FADE_OUT_DURATION);
        bgColorAction.setInterpolation(Interpolation.pow3In);

        gameTitle = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.LoadingRegionName.HEADPHONES)));

        // The tint is applied first and alpha forced to 0 afterwards, so the title starts hidden
        // and then fades to full over 1 s.
        gameTitle.setColor(ColorUtils.DARKEN_30);
        gameTitle.getColor().a = 0;
        gameTitle.addAction(Actions.alpha(1, 1, Interpolation.fade));
        gameTitle.setAlign(Align.center);
        gameTitle.setOrigin(Align.center);

        loadingImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.LoadingRegionName.LOADING_ANIMATION)));
        loadingImage.setSize(150, 150);
        loadingImage.getColor().a = 0;
        loadingImage.setAlign(Align.center);
        loadingImage.setOrigin(Align.center);
        // The spinner fades to 0.7 alpha in 0.3 s while a separate forever action turns it by -360
        // degrees every 2 s.
        loadingImage.addAction(Actions.alpha(0.7f, 0.3f, Interpolation.fade));
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360, 2)));

        centerUiGroup.addActor(gameTitle);
        bottomUiGroup.addActor(loadingImage);

        // Placed once, from band sizes already set by the base constructor's layout pass; later
        // resizes do not move these images.
        gameTitle.setPosition(centerUiGroup.getWidth() / 2, centerUiGroup.getHeight() * 0.6f, Align.center);
        // All bands share the stage width, so the center band's width centers the spinner too. Its
        // top sits at the bottom band's top edge.
        loadingImage.setPosition(centerUiGroup.getWidth() / 2, bottomUiGroup.getHeight(), Align.top);
    }

    public void setGameReady(boolean value) {
        isGameReady = value;
    }

    @Override
    public void backAction() {
        // Back exits the app on Android; elsewhere it does nothing.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            Gdx.app.exit();
        }

    }

    @Override
    public void render(float delta) {
        // Replaces the base render entirely: clears with the animated color, then acts and draws
        // only the main stage.
        ScreenUtils.clear(bgColorAction.getColor());

        mainStage.act(delta);
        mainStage.draw();

        currentElapsedTime += delta;

        // Check if the game can start
        if (currentElapsedTime >= MINIMUM_DISPLAY_TIME && isGameReady && !transitionOnGoing) {
            // Notification permission is requested only when the welcome gift status isn't NONE.
            if (myGame.preferences.getWelcomeGiftStatus() != WelcomeGiftWindow.Status.NONE) {
                myGame.notificationServices.requestNotificationPermission();
            }
            transitionOnGoing = true;
            // Drops the title's fade-in so a fade still in progress cannot fight the fade-out.
            gameTitle.clearActions();
            gameTitle.addAction(Actions.sequence(
                            Actions.fadeOut(FADE_OUT_DURATION, Interpolation.fade),
                            Actions.delay(0.2f),
                            Actions.run(() -> {
                                this.dispose();
                                disposed = true;
                                if (myGame.preferences.isFirstTimeOpenApp()) {
                                    myGame.transitionFromLoadingScreenToGameScreen();
                                } else {
                                    myGame.transitionFromLoadingScreenToAnimatedSplashScreen();
                                }
                                myGame.updateRevoke();
                                myGame.preferences.setIsFirstTimeOpenApp(false);
                                myGame.tryToScheduleDailyRewardNotification();
                                myGame.firebaseServices.logEvent(FirebaseServices.AnalyticsEvents.LOADING_FINISHED_EVENT.value);
                            })
                    )
            );
            loadingImage.addAction(Actions.fadeOut(FADE_OUT_DURATION, Interpolation.fade));
        }

        // The clear color darkens only during the exit, in step with the 1 s fades.
        if (transitionOnGoing) {
            bgColorAction.act(delta);
        }
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    /**
     * Pause and resume only log here, so the game's own pause handling is not triggered on this
     * screen.
     */
    @Override
    public void pause() {
        Gdx.app.log(TAG, "Pause");
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "Resume");
    }

    @Override
    public void dispose() {
        // Guards against a second dispose after the exit sequence has already disposed the stages.
        if (!disposed) {
            super.dispose();
        }
    }
}
