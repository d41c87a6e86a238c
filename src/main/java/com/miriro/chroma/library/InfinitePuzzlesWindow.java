/*
 * Builds a pop-up window for starting generated puzzles, with two modes held in the private Layout
 * enum. In UNLOCK mode it shows a title, divider, unlock message and a home button; otherwise it
 * shows a square section and a hex section, each with small, medium and large level buttons. One
 * array of the six level buttons drives click wiring, localization refresh and the per-show
 * refresh. A level click closes the window, derives the pack name and a level number one past the
 * completed count, and hands the resulting filename to whichever screen is active. The mode
 * setters must run before a rebuild, since reconstruct branches on the stored mode.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.InfiniteLevelsButton;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.models.ui.SeparatorLabel;
import com.miriro.chroma.screens.AnimatedSplashScreen;
import com.miriro.chroma.screens.GameScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

public class InfinitePuzzlesWindow extends AbstractWindow {

    /**
     * The two modes reconstruct switches between; while layout is still null the else branch runs,
     * so the level list is shown.
     */
    private enum Layout {
        UNLOCK, NORMAL;
    }

    // LAYOUT

    private Layout layout;

    // LEVEL BUTTONS

    private Array<InfiniteLevelsButton> buttonsArray = new Array<>();
    private InfiniteLevelsButton squareEasyButton;
    private InfiniteLevelsButton squareMediumButton;
    private InfiniteLevelsButton squareHardButton;
    private InfiniteLevelsButton hexEasyButton;
    private InfiniteLevelsButton hexMediumButton;
    private InfiniteLevelsButton hexHardButton;

    // SECTION LABELS

    private SeparatorLabel squareSectionLabel;
    private SeparatorLabel hexSectionLabel;

    // LABELS
    private Label title;
    /**
     * Wrapped text shown only in UNLOCK mode.
     */
    private Label unlockMessage;

    // DRAWABLES

    private NinePatchDrawable buttonBackgroundPatch;

    //  BUTTONS
    private AbstractPopUpButton homeButton;

    // CONSTRUCTOR

    public InfinitePuzzlesWindow(final MyGame myGame) {

        super(myGame);

        // labels

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        unlockMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        unlockMessage.setTouchable(Touchable.disabled);
        unlockMessage.setWrap(true);
        unlockMessage.setAlignment(Align.center);

        // drawables

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // buttons

        homeButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // Sets the game screen's switch setting to show the generated-puzzles window and only then
        // starts the transition home.
        homeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.gameScreen.getSwitchToAnimatedScreenSettings().setShowGeneratedPuzzlesWindow(true);
                myGame.gameScreen.transitionToHome();
            }
        });

        // Each button is bound to one level type and size pair: square and hex each get SMALL,
        // MEDIUM and LARGE.
        squareEasyButton = new InfiniteLevelsButton(myGame, LevelType.GEN_SQUARE, GenLevelSize.SMALL);
        squareMediumButton = new InfiniteLevelsButton(myGame, LevelType.GEN_SQUARE, GenLevelSize.MEDIUM);
        squareHardButton = new InfiniteLevelsButton(myGame, LevelType.GEN_SQUARE, GenLevelSize.LARGE);
        hexEasyButton = new InfiniteLevelsButton(myGame, LevelType.GEN_HEX, GenLevelSize.SMALL);
        hexMediumButton = new InfiniteLevelsButton(myGame, LevelType.GEN_HEX, GenLevelSize.MEDIUM);
        hexHardButton = new InfiniteLevelsButton(myGame, LevelType.GEN_HEX, GenLevelSize.LARGE);
        squareSectionLabel = new SeparatorLabel(myGame);
        hexSectionLabel = new SeparatorLabel(myGame);

        // Listing all six buttons here lets the listener loop, refreshLocalization and onShow
        // handle them uniformly.
        buttonsArray.addAll(squareEasyButton, squareMediumButton, squareHardButton,
                hexEasyButton, hexMediumButton, hexHardButton);

        // Each listener captures its own loop button, so a click reads that button's level type
        // and size.
        for (final InfiniteLevelsButton infiniteLevelsButton : buttonsArray) {

            infiniteLevelsButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // The window closes before the level is loaded.
                    myGame.windowsManager.closeWindow(InfinitePuzzlesWindow.this);

                    String levelPackName = AppSpecificUtils.getGeneratedLevelPackName(infiniteLevelsButton.getLevelType(),
                            infiniteLevelsButton.getGenLevelSize());
                    // Level numbers start at one: the stored completed count plus one, so 4
                    // completed gives "5" and 0 gives "1".
                    String levelNumber = String.valueOf(myGame.preferences.getGeneratedCompleted(infiniteLevelsButton.getLevelType(),
                            infiniteLevelsButton.getGenLevelSize()) + 1);

                    // On the splash screen the filename goes to its exit sequence, on the game
                    // screen it is loaded directly, and on any other screen nothing is loaded,
                    // though the sound has played and the window has closed.
                    if (myGame.getScreen() instanceof AnimatedSplashScreen) {
                        myGame.animatedSplashScreen.exitSequence(AppSpecificUtils.getLevelFilename(
                                levelPackName, levelNumber));
                    } else if (myGame.getScreen() instanceof GameScreen) {
                        myGame.gameScreen.loadLevel(AppSpecificUtils.getLevelFilename(
                                levelPackName, levelNumber));
                    }
                }
            });
        }

        hide(true);
    }

    public void setUnlockLayout() {

        // The mode is stored before refreshLocalization and refreshLayout run, so both see the new
        // value.
        this.layout = Layout.UNLOCK;
        refreshLocalization();
        refreshLayout();
    }

    public void setNormalLayout() {

        this.layout = Layout.NORMAL;
        refreshLocalization();
        refreshLayout();
    }

    @Override
    protected void refreshLocalization() {

        // Fonts are applied by writing the style's font and passing the style back to setStyle,
        // which makes the label re-measure its text.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.INFINITE_PUZZLES_WINDOW_TITLE.value));

        unlockMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockMessage.setStyle(unlockMessage.getStyle());
        unlockMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.INFINITE_PUZZLES_WINDOW_UNLOCKED_MESSAGE.value));

        homeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        homeButton.setStyle(homeButton.getStyle());
        homeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));

        // Section labels take their localized text as an argument, while level buttons refresh
        // their own text below.
        squareSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(
                MyBundle.SQUARE_LABEL.value));
        hexSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(
                MyBundle.HEXAGON_LABEL.value));

        for (final InfiniteLevelsButton infiniteLevelsButton : buttonsArray) {

            infiniteLevelsButton.refreshLocalization();
        }
    }

    @Override
    protected void refreshColors() {

        homeButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    /**
     * Every time the window is shown, each level button recomputes its texts and positions, not
     * just once at construction.
     */
    @Override
    protected void onShow() {

        for (final InfiniteLevelsButton infiniteLevelsButton : buttonsArray) {

            infiniteLevelsButton.refreshTextsAndPositions();
        }
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void reconstruct() {

        clearChildren();
        // The divider is sized to the full window width before it is placed.
        divider.setDividerWidth(getWidth());

        clearChildren();
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();

        // Any layout other than UNLOCK, including an unset null one, produces the level list.
        if (layout == Layout.UNLOCK) {
            // The unlock message gets the full window width to wrap in, with 100 units below
            // before the home button.
            add(unlockMessage).expandX().prefWidth(getWidth()).pad(0,0,100,0);
            row();
            add(getButtonsTableVertical(homeButton));
        } else {
            // Section labels get 100 units above and 50 below, setting the square group apart from
            // the hex group.
            add(squareSectionLabel).expandX().prefWidth(getWidth()).pad(100,0,50,0);
            row();
            // All six buttons take squareEasyButton's current width and height, so they come out
            // the same size.
            add(squareEasyButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(20).padTop(20);
            row();
            add(squareMediumButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(20).padTop(20);
            row();
            add(squareHardButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(20).padTop(20);
            row();
            add(hexSectionLabel).expandX().prefWidth(getWidth()).pad(100,0,50,0);
            row();
            add(hexEasyButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(20).padTop(20);
            row();
            add(hexMediumButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(20).padTop(20);
            row();
            // The last button has 70 units below instead of 20, leaving extra room at the bottom
            // of the window.
            add(hexHardButton).size(squareEasyButton.getWidth(), squareEasyButton.getHeight()).padBottom(70).padTop(20);
        }

        // pack sizes the window to the rows for the chosen mode, so repositioning and the close
        // button follow the new size.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
