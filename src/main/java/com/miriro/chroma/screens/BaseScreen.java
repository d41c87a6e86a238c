/*
 * Shared screen base that owns a main stage and a pause stage on the game's UI viewport, and
 * splits the main stage into background, foreground and three stacked UI bands.
 * refreshGroupsLayout sizes those bands from the screen aspect, the safe insets and any visible
 * banner ad; it runs at construction and after every resize, then calls the onRefreshLayout hook.
 * Input flows through a multiplexer that subclasses enable or disable, and both the back key and
 * desktop Escape lead to the abstract backAction.
 */
package com.miriro.chroma.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.DisableMultiTouchProcessor;

public abstract class BaseScreen extends ScreenAdapter {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();
    public final MyGame myGame;
    public ScreenProperties sp;

    /**
     * Both stages share the game's UI viewport but draw with separate sprite batches.
     */
    public Stage mainStage;
    public Stage pauseStage;

    // Main stage
    public Group backgroundGroup = new Group();
    public Group foregroundGroup = new Group();

    /**
     * Holds the three UI bands, which refreshGroupsLayout stacks bottom, center, top. The group
     * itself is raised by the banner height and the bottom safe inset.
     */
    public Group uiGroup = new Group();
    public Group bottomUiGroup = new Group();
    public Group topUiGroup = new Group();
    public Group centerUiGroup = new Group();

    public InputMultiplexer multiplexer;

    private boolean inputEnablePermitted = true;

    /**
     * Banner height used by the most recent layout pass, readable by subclasses.
     */
    protected float currentAppliedBannerAdOffset = 0;

    public BaseScreen(MyGame myGame, ScreenProperties sp) {
        this.myGame = myGame;
        // sp must be assigned before initGroups, because the first layout pass already reads its
        // ratios and banner flag.
        this.sp = sp;
        // initGroups runs refreshGroupsLayout, so an overridden onRefreshLayout executes inside
        // this constructor, before the subclass's own fields are assigned.
        initGroups();

        // Fade in
        if (sp.FADE_IN_TIME > 0) {
            topUiGroup.setColor(1, 1, 1, 0);
            centerUiGroup.setColor(1, 1, 1, 0);
            bottomUiGroup.setColor(1, 1, 1, 0);
            topUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            centerUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            bottomUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
        }
    }

    private void initGroups() {
        mainStage = new Stage(myGame.viewportUi, myGame.spriteBatchMainStage);
        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage = new Stage(myGame.viewportUi, myGame.spriteBatchPauseStage);
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());


        // Without transform, these groups draw their children without matrix changes, but any
        // rotation or scale set on the groups themselves is not applied.
        backgroundGroup.setTransform(false);
        foregroundGroup.setTransform(false);
        uiGroup.setTransform(false);
        bottomUiGroup.setTransform(false);
        topUiGroup.setTransform(false);
        centerUiGroup.setTransform(false);


        backgroundGroup.setTouchable(Touchable.disabled);
        foregroundGroup.setTouchable(Touchable.disabled);


        // topUiGroup is added last, so it draws above the center and bottom bands and is
        // hit-tested before them where they overlap.
        uiGroup.addActor(bottomUiGroup);
        uiGroup.addActor(centerUiGroup);
        uiGroup.addActor(topUiGroup);

        multiplexer = new InputMultiplexer();
        // Order matters. The DisableMultiTouchProcessor sees events first, then the pause stage,
        // so an overlay there can consume input before the main stage gets it.
        multiplexer.addProcessor(new DisableMultiTouchProcessor());
        multiplexer.addProcessor(pauseStage);
        multiplexer.addProcessor(mainStage);

        // Catching BACK and MENU keeps Android from acting on them itself, so checkInputs can send
        // BACK to backAction.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);


        // Stage order sets the draw order: background first, UI last.
        mainStage.addActor(backgroundGroup);
        mainStage.addActor(foregroundGroup);
        mainStage.addActor(uiGroup);

        refreshGroupsLayout();
    }

    /**
     * React to a back action, can have many forms depending on the screen.
     */
    public abstract void backAction();

    /**
     * Clearing the global processor silences every stage until enableInputs is called again.
     */
    public void disableInputs() {
        System.out.println(this.getClass().getSimpleName() + " Disabling input.");
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Installs this screen's multiplexer as the global input processor, replacing whatever was set
     * before.
     */
    public void enableInputs() {
        if (inputEnablePermitted) {
            System.out.println(this.getClass().getSimpleName() + " Enabling inputs.");
            Gdx.input.setInputProcessor(multiplexer);
        } else {
            System.out.println(this.getClass().getSimpleName() + " Cannot enable inputs, no permission.");
        }
    }

    /**
     * Hook for subclasses, called at the end of every layout pass after all groups are sized.
     */
    public void onRefreshLayout() {

    }

    public void refreshGroupsLayout() {
        // Recorded first, so the sizing below and any subclass see the same banner height.
        currentAppliedBannerAdOffset = getBannerAdOffset();

        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());
        backgroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        foregroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        uiGroup.setSize(mainStage.getWidth(), mainStage.getHeight()
                - currentAppliedBannerAdOffset
                - myGame.applicationServices.getSafeInsetBottomScaled()
                - myGame.applicationServices.getSafeInsetTopScaled());

        uiGroup.setY(currentAppliedBannerAdOffset + myGame.applicationServices.getSafeInsetBottomScaled());

        // The height calculation must be done in two parts since a separate formula is applied
        // depending on if the screen is higher than the static camera.
        // If it is the case, the extra height is calculated with the difference.
        float additionalHeight = uiGroup.getHeight() / uiGroup.getWidth();
        // This simplifies to H minus W times WORLD_HEIGHT/WORLD_WIDTH, clamped at 0: the height
        // beyond what the world aspect needs at this width. Example with a world ratio of 1.6: a
        // 1000 by 2000 band gives 400 additional and 1600 regular height, while a 1000 by 1400
        // band gives 0 additional and 1400 regular.
        additionalHeight = Math.max(0, (additionalHeight - MyGame.WORLD_HEIGHT / MyGame.WORLD_WIDTH) / additionalHeight * uiGroup.getHeight());

        float extraHeight = uiGroup.getHeight() - additionalHeight;

        // Each band takes its share of the regular height plus its share of the additional height,
        // and stacks on the previous band's top. With 0.2/0.6/0.2 for both, 1600 plus 400 yields
        // bands of 400, 1200 and 400 that fill uiGroup exactly.
        bottomUiGroup.setBounds(0, 0,
                mainStage.getWidth(),
                extraHeight * sp.BOTTOM_GROUP_RATIO + additionalHeight * sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO);
        centerUiGroup.setBounds(0, bottomUiGroup.getY(Align.top),
                mainStage.getWidth(),
                extraHeight * sp.CENTER_GROUP_RATIO + additionalHeight * sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO);
        topUiGroup.setBounds(0, centerUiGroup.getY(Align.top),
                mainStage.getWidth(),
                extraHeight * sp.TOP_GROUP_RATIO + additionalHeight * sp.TOP_GROUP_EXTRA_HEIGHT_RATIO);

        onRefreshLayout();
    }

    /**
     * @return the amount of banner ad height currently occupied and used in adjusting the ui groups.
     */
    public float getBannerAdOffset() {
        // The banner height counts only when no-ads is off, this screen allows banners, the ad
        // timer permits them, banners are enabled, and the ad is both visible and loaded. Any
        // failed check yields 0, so the layout keeps the full height.
        if (!myGame.preferences.isNoAdsActivated() && isScreenAllowsBannerAds() && myGame.getAdTimer().canShowBannerAds() && myGame.isBannerAdsEnabled() && myGame.googleAdsServices.isBannerAdVisible() && myGame.googleAdsServices.isBannerAdLoaded()) {
            return myGame.googleAdsServices.getBannerAdsHeight();
        }
        return 0;
    }

    /**
     * @return a boolean corresponding to whether this screen allows banner ads display.
     * This means no ad will attempt to be loaded nor displayed when entering this screen.
     */
    public boolean isScreenAllowsBannerAds() {
        return sp.SCREEN_ALLOWS_BANNER_ADS ? true : false;
    }

    /**
     * Polled each call rather than event driven. BACK works on any platform and Escape only on
     * desktop; both call backAction.
     */
    public void checkInputs() {
        //Hardware keyboard back key.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            backAction();
        }
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            //Desktop keyboard escape key
            if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                backAction();
            }
        }

    }


    public ShaderProgram getDefaultShader() {
        return myGame.ditheringEnabled ? myGame.ditherShader : null;
    }

    /**
     * Give the defined render order to the renderer.
     */
    public void render(float delta) {
        // Rendering is delegated to the game's screen renderer, which receives this screen and the
        // frame delta.
        myGame.screenRenderer.render(this, delta);
    }

    /**
     * Apply the following when resizing:<br>
     * Refresh layouts<br>
     * Resize background <br>
     */
    public void resize(int width, int height) {
        // Deferred with postRunnable so the layout runs on the render thread at the start of the
        // next frame.
        Gdx.app.postRunnable(() -> {
            refreshGroupsLayout();
            if (myGame.background != null) {
                // Only the active screen resizes the shared background. The last argument is the
                // UI band's y when a banner takes space, and 0 otherwise.
                if (this.equals(myGame.getScreen())) {
                    myGame.background.setSize(backgroundGroup.getWidth(),
                            backgroundGroup.getHeight(),
                            0, getBannerAdOffset() != 0 ? uiGroup.getY() : 0);
                    myGame.background.setPosition(0, 0);
                }
            }
        });
    }

    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
        // Adding the shared background takes it out of the previous screen's group, since an actor
        // has one parent; toBack keeps it under other background actors.
        backgroundGroup.addActor(myGame.background);
        myGame.background.toBack();

        // Banner ads are requested and shown on entry only for screens that allow them; otherwise
        // they are hidden.
        if (isScreenAllowsBannerAds()) {
            myGame.tryToLoadBannerAds();
            myGame.tryToShowBannerAds(true);
        } else {
            myGame.tryToHideBannerAds(true);
        }
    }

    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    public void pause() {
        Gdx.app.log(TAG, "Pause");
        // Game-wide pause handling is delegated to MyGame.
        myGame.pauseGame();
    }

    public void resume() {
        Gdx.app.log(TAG, "Resume");
        myGame.resumeGame();
    }

    public void dispose() {
        Gdx.app.log(TAG, "Dispose");
        // Stages built with a supplied batch do not dispose it, so the game's sprite batches
        // survive this.
        mainStage.dispose();
        pauseStage.dispose();
    }
}
