/*
 * Builds a window that lists the gallery levels as a two-column grid of buttons inside a vertical
 * scroll pane, with a solved-count label underneath. Each unlocked button closes the window and
 * then either passes the level filename to the splash screen's exit sequence or loads it straight
 * into the game screen. onShow refreshes each button's state and the count. reconstruct first
 * measures the window without the pane, then sizes the pane to fill the remaining screen height.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.GalleryLevel.GalleryLevelButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.screens.AnimatedSplashScreen;
import com.miriro.chroma.screens.BaseScreen;
import com.miriro.chroma.screens.GameScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * A window listing the art gallery levels in a scrollable grid.
 */
public class ArtGalleryWindow extends AbstractWindow {
    private Label title, solvedRatioLabel;

    // Backgrounds
    private TextureRegionDrawable buttonBackgroundPatch;

    // Level buttons
    private Sprite unitPixelSprite;
    /**
     * One button per gallery level is created once in the constructor and reused each time
     * layoutLevelsContent rebuilds the grid.
     */
    private Array<GalleryLevelButton> galleryLevelButtons;
    private Table levelsTable;
    private ScrollPane levelsScrollPane;

    public ArtGalleryWindow(final MyGame myGame) {
        super(myGame);

        // Labels
        title = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        solvedRatioLabel = new Label("20 / 20",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        solvedRatioLabel.setTouchable(Touchable.disabled);
        solvedRatioLabel.setAlignment(Align.center);

        // Backgrounds
        buttonBackgroundPatch = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GALLERY_FRAME));

        // Art gallery buttons
        unitPixelSprite = new Sprite(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        galleryLevelButtons = new Array<>();
        for (int i = 0; i < GlobalConstants.GALLERY_LEVEL_COUNT; i++) {
            // The level filename combines the gallery pack substring with a one-based index, so i
            // = 0 yields level "1".
            final GalleryLevelButton galleryLevelButton = new GalleryLevelButton(myGame,
                    AppSpecificUtils.getLevelFilename(String.valueOf(GlobalConstants.getInstance().galleryPackInfo.getPackSubstringInFilename()), String.valueOf(i + 1)), unitPixelSprite);
            galleryLevelButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // A locked button only plays the click sound and does nothing else.
                    if (!galleryLevelButton.isLocked()) {
                        myGame.windowsManager.closeWindow(ArtGalleryWindow.this);

                        // Which path is taken depends on the current screen; on any other screen
                        // the tap only closes the window.
                        if (myGame.getScreen() instanceof AnimatedSplashScreen) { // If we're preparing for game screen
                            myGame.animatedSplashScreen.exitSequence(galleryLevelButton.getLevelInfo().getLevelFilename());
                        } else if (myGame.getScreen() instanceof GameScreen)  { // If we're already in game screen
                            myGame.gameScreen.loadLevel(galleryLevelButton.getLevelInfo().getLevelFilename());
                        }
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    // Hover sounds are played only on desktop.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        if (pointer == -1) {
                            // This is a mouse pointer, so play a hover sound.
                            myGame.assets.playSound(Assets.SOUND_HOVER);
                        }
                    }
                }
            });
            galleryLevelButtons.add(galleryLevelButton);
        }
        levelsTable = new Table();
        // An empty ScrollPaneStyle gives the pane no background or scrollbar drawables.
        levelsScrollPane = new ScrollPane(levelsTable, new ScrollPane.ScrollPaneStyle());
        // Allows 50 units of overscroll, with the minimum and maximum spring-back speeds set to 50
        // and 200.
        levelsScrollPane.setupOverscroll(50, 50, 200);
        levelsScrollPane.setFlingTime(0.7f);
        levelsScrollPane.setFadeScrollBars(true);
        levelsScrollPane.setSmoothScrolling(true);
        // Scrolling is vertical only, and forcing vertical scroll keeps the pane scrollable even
        // when the grid fits.
        levelsScrollPane.setScrollingDisabled(true, false);
        levelsScrollPane.setForceScroll(false, true);

        // Hide on initialization
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.ART_GALLERY_TITLE.value));
        solvedRatioLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        solvedRatioLabel.setStyle(solvedRatioLabel.getStyle());
        for (GalleryLevelButton b : galleryLevelButtons) {
            b.refreshLocalization();
        }
    }

    @Override
    protected void refreshColors() {
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void onShow() {
        // Refresh galleryLevel buttons
        for (GalleryLevelButton b : galleryLevelButtons) {
            b.refreshLevelState();
        }

        // Refresh labels
        int currentUnlockedLevels = Math.min(myGame.preferences.getArtGalleryUnlockedLevelCount(), AppSpecificUtils.getPackLevelCompleteCount(GlobalConstants.getInstance().galleryPackInfo, myGame.preferences.getPlayerLevelStatesMap()));
        solvedRatioLabel.setText(currentUnlockedLevels + " / " + GlobalConstants.GALLERY_LEVEL_COUNT);
        solvedRatioLabel.pack();
    }

    @Override
    protected void reconstruct() {
        // The grid is rebuilt before the two layout passes so the pane holds current content.
        clearChildren();

        // Populate levelsTable
        layoutLevelsContent();

        divider.setDividerWidth(getWidth());

        float scrollPaneHeight = 0;
        for (int i = 0; i < 2; i++) {
            // The first pass measures the window without the scroll pane.
            // The second pass adds the scroll pane with the remaining available height.

            // Prepare elements of window
            clearChildren();

            add(title).expandX().prefWidth(getWidth() * 0.8f);
            row();
            add(divider).pad(65, 0, 100, 0);
            row();

            if (i == 1) { // If on full pass
                add(levelsScrollPane).height(scrollPaneHeight).pad(0, 0, 80, 0);
                row();
            }
            add(solvedRatioLabel);
            pack();

            if (i == 0) { // If on measuring pass
                // Scroll height is 95% of the UI height left after the banner offset and safe
                // insets, minus the window height measured without the pane. For example, (1920 −
                // 150 − 60 − 40) × 0.95 − 600 = 986.5. The cast requires the current screen to be
                // a BaseScreen.
                scrollPaneHeight = (myGame.viewportUi.getWorldHeight() - ((BaseScreen) myGame.getScreen()).getBannerAdOffset()
                        - myGame.applicationServices.getSafeInsetTopScaled()
                        - myGame.applicationServices.getSafeInsetBottomScaled()) * 0.95f - getHeight();
            }
        }
        // The window is positioned after the second pass has packed it at its final size.
        refreshPosition();

        addCloseButton();
    }

    /**
     * Rebuilds the grid from the existing buttons and centres it horizontally while keeping the
     * current scroll offset.
     */
    private void layoutLevelsContent() {
        levelsTable.clearChildren();

        for (GalleryLevelButton b : galleryLevelButtons) {
            levelsTable.add(b).pad(50);
            // indexOf with identity comparison gives the button's position, and each odd index
            // ends a row, so indices 0 and 1 share the first row.
            if (galleryLevelButtons.indexOf(b, true) % 2 == 1) { // Two buttons per row
                levelsTable.row();
            }
        }

        // The scroll offset is saved before repacking and restored afterward, so rebuilding does
        // not jump the view back to the top.
        float oldY = levelsScrollPane.getScrollY();
        levelsTable.pack();

        levelsScrollPane.pack();

        levelsScrollPane.layout();
        // Left padding of half the width difference between pane and table shifts the grid toward
        // the middle of the pane.
        levelsTable.padLeft((levelsScrollPane.getPrefWidth() - levelsTable.getPrefWidth()) / 2f);

        levelsScrollPane.setScrollY(oldY);
    }


}
