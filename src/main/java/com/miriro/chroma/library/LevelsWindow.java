/*
 * Builds and drives a two-stage selection window in which the player first picks a level pack and
 * then a level. Both stages are tables placed side by side inside a clipped group, and switching
 * stage slides them by one group width. Within the pack stage, a two-button tab bar slides a
 * square-pack scroll table and a hex-pack scroll table in the same way. Most click listeners are
 * collected into a map while the widgets are built and are attached in a single pass once
 * construction ends. reconstruct recomputes every size and position. onShow reads the last played
 * level to decide which pack, tab and level button start highlighted. Locked packs are unlocked by
 * counting rewarded ads and persisting the pack states.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.customButtons.LevelButton;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.customButtons.PackButton;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.models.ui.SeparatorLabel;
import com.miriro.chroma.utils.AppSpecificUtils;

public class LevelsWindow extends AbstractWindow {

    /** TRANSITION */
    private final float TRANSITION_SPEED = 0.4f;
    /**
     * Holds packsLayout at index 0 and levelsLayout at index 1; the transitions compute each
     * table's x from its index, so this order decides which view is on screen.
     */
    private Array<Table> layoutTables = new Array<>();
    /**
     * currentView starts at 0, which matches neither PACK_VIEW nor LEVELS_VIEW, so the first call
     * to either transition method always runs even when it is not instant.
     */
    private final int PACK_VIEW = 1;
    private final int LEVELS_VIEW = 2;
    private int currentView;

    /** TAB for the two type of level */
    private ButtonGroup<MyImageTextButton> tabButtonGroup;
    /**
     * Holds the tab background, the sliding highlight and the two tab buttons; layoutTabsGroup
     * adds them in that order, so the highlight is drawn under the buttons.
     */
    private Group tabsGroup = new Group();
    private MyImageTextButton squareTab, hexTab;
    private Image selectedTab, tabsGroupBg;

    /** The pack and level views, the pack view holds one scrollable per tab */
    private Group packsScrollPanesGroup;
    /**
     * Each of these tables stacks one pack scroll pane above its optional unlock-all button;
     * onTabsChange slides these tables, not the scroll panes themselves.
     */
    private Table squareScrollPaneWithUnlockButtonTable, hexScrollPaneWithUnlockButtonTable;
    private Table packsLayout, levelsLayout; // corresponds to the pack selection view and levels selection view
    private Array<PackButton> squarePacksButtons, hexPacksButtons;
    private Table squarePacksTable, hexPacksTable;
    private SeparatorLabel squareClassicLabel, squareExtraLabel, hexClassicLabel, hexExtraLabel;
    private ScrollPane squarePacksScrollPane, hexPacksScrollPane;
    private AbstractPopUpButton unlockAllSquarePacksButton, unlockAllHexPacksButton;
    private Label title;
    private Array<LevelButton> levelButtons;
    /**
     * Defaults to the first square pack. It is replaced by setSelectedLevel, by a jump to the hex
     * tab and by each transition to the levels view, and it chooses which tab is checked and how
     * the level grid is sized.
     */
    private PackInfo selectedPackInfo; // corresponds to the pack selected in levels view
    private Table levelsTable;
    private Label packLabel, solvedRatioLabel, medalCount;
    private Image medal;
    /**
     * Both stay null until setSelectedLevel parses a level filename; while null, no pack button
     * and no level button is highlighted.
     */
    private String currentLevelInPlayLevelNumber, currentLevelInPlayPackName;
    private Table medalGroup;
    private ImageButton backButton;

    /** Clicking */
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap = new ArrayMap<>();

    /** GROUP accomodate both layout and it's for animation to transition between the content of the window */
    private Group layoutsTableGroup;
    /**
     * Clipping makes the layout that sits one width to the side invisible while it waits off
     * screen or slides in.
     */
    private Container layoutsTableGroupContainer;

    public LevelsWindow(MyGame myGame) {
        super(myGame);

        // init content
        initTitle();
        initTabs();

        // The group starts empty and has transform turned off. Its children are added later by the
        // layout methods.
        layoutsTableGroup = new Group();
        layoutsTableGroup.clear();
        layoutsTableGroup.setTransform(false);
        layoutsTableGroupContainer = new Container(layoutsTableGroup);
        layoutsTableGroupContainer.setClip(true);

        // initPacks must run before initLevels and before the constructor fills layoutTables,
        // because it creates packsLayout and sets the default selectedPackInfo.
        initPacks();
        initLevels();

        // Adds the pack view first and the level view second, which gives them slots 0 and 1 in
        // the slide arithmetic.
        layoutTables.add(packsLayout);
        layoutTables.add(levelsLayout);

        // add listeners
        addClickListeners();

        // set the window hidden
        hide(true);
    }

    private void initTitle() {
        // The text starts empty and is filled by refreshLocalization or by a transition, depending
        // on the current view.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
    }

    private void initTabs() {
        tabsGroup.clear();
        tabsGroup.setTransform(false);

        // The background uses the same rounded patch as the highlight, tinted with a low opacity.
        NinePatchDrawable roundCornerPatchDrawableNinePatchDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH))
                .tint(ColorUtils.OPACITY_20);
        tabsGroupBg = new Image(roundCornerPatchDrawableNinePatchDrawable);
        tabsGroupBg.setFillParent(true);
        tabsGroup.addActor(tabsGroupBg);

        TextureRegionDrawable squareTextureRegionDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR));
        TextureRegionDrawable hexagonTextureRegionDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_FLAT_COLOR));

        // The tab label starts empty; refreshLocalization sets the localized square and hexagon
        // names.
        squareTab = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), squareTextureRegionDrawable);
        squareTab.getImage().setTouchable(Touchable.disabled);
        squareTab.getLabel().setTouchable(Touchable.disabled);
        squareTab.getImage().setAlign(Align.left);
        squareTab.getLabel().setFontScale(0.9f);
        squareTab.getImageCell().padTop(15).padBottom(15).padRight(0).align(Align.left);


        hexTab = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), hexagonTextureRegionDrawable);
        hexTab.getImage().setTouchable(Touchable.disabled);
        hexTab.getLabel().setTouchable(Touchable.disabled);
        hexTab.getImage().setAlign(Align.left);
        hexTab.getLabel().setFontScale(0.9f);
        hexTab.getImageCell().padTop(15).padBottom(15).padRight(0).align(Align.left);

        NinePatchDrawable alphaPurpleRoundEdge = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        // The highlight stretches to the size of half the tab bar and takes its colour from
        // refreshColors.
        selectedTab = new Image(alphaPurpleRoundEdge, Scaling.stretch);
        selectedTab.setTouchable(Touchable.disabled);

        // Caps and floors the check count at one, so exactly one tab is checked once either tab
        // has been checked.
        tabButtonGroup = new ButtonGroup<>(squareTab, hexTab);
        tabButtonGroup.setMaxCheckCount(1);
        tabButtonGroup.setMinCheckCount(1);

        clickListenerArrayMap.put(squareTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Uses the animated overload, which returns early when the highlight is already
                // centred on the checked tab.
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Plays the hover sound only on desktop and only for pointer -1, the pointer
                // scene2d gives to mouse-move enter events, so touch presses stay silent.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(hexTab, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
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
     * Builds one PackButton for each configured square pack and each configured hex pack, all
     * sharing a single style, and registers a listener for each. It then creates the two
     * vertically scrolling panes, the two unlock-all buttons and the pack view table; their
     * content and sizes are filled later by layoutPacksContent.
     */
    private void initPacks() {
        PackButton.PackButtonStyle packButtonStyle = new PackButton.PackButtonStyle();
        packButtonStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build();
        packButtonStyle.medal = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MEDAL));
        packButtonStyle.lock = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LOCKED_IMAGE));
        packButtonStyle.unitPixel = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL));
        packButtonStyle.watchAds = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE));
        packButtonStyle.unlock = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE));
        packButtonStyle.patch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        squarePacksButtons = new Array<>();
        squarePacksTable = new Table();
        squareScrollPaneWithUnlockButtonTable = new Table();

        // labels
        squareClassicLabel = new SeparatorLabel(myGame);
        squareExtraLabel = new SeparatorLabel(myGame);

        // Buttons keep the order returned by the configuration; layoutPacksContent later splits
        // them into free and unlockable sections.
        for (PackInfo packInfo : GlobalConstants.getInstance().getNormalPacksInfo()) {
            PackButton packButton = new PackButton(myGame, packInfo, packButtonStyle);
            squarePacksButtons.add(packButton);

            clickListenerArrayMap.put(packButton, getPackButtonClickListener(packButton));
        }

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        squarePacksScrollPane = new ScrollPane(squarePacksTable, scrollPaneStyle);
        // Sets up the elastic overscroll at the ends of the list, with a distance of 50 and speeds
        // between 50 and 200.
        squarePacksScrollPane.setupOverscroll(50, 50, 200);
        squarePacksScrollPane.setFlingTime(0.7f);
        squarePacksScrollPane.setFadeScrollBars(true);
        squarePacksScrollPane.setSmoothScrolling(true);
        // Turns off horizontal scrolling and forces vertical scrolling, so the list can be dragged
        // even when every pack fits.
        squarePacksScrollPane.setScrollingDisabled(true, false);
        squarePacksScrollPane.setForceScroll(false, true);

        hexPacksButtons = new Array<>();
        hexPacksTable = new Table();
        hexScrollPaneWithUnlockButtonTable = new Table();

        // labels
        hexClassicLabel = new SeparatorLabel(myGame);
        hexExtraLabel = new SeparatorLabel(myGame);

        for (PackInfo packInfo : GlobalConstants.getInstance().getHexPacksInfo()) {
            PackButton packButton = new PackButton(myGame, packInfo, packButtonStyle);
            hexPacksButtons.add(packButton);

            clickListenerArrayMap.put(packButton, getPackButtonClickListener(packButton));
        }

        hexPacksScrollPane = new ScrollPane(hexPacksTable, new ScrollPane.ScrollPaneStyle());
        hexPacksScrollPane.setupOverscroll(50, 50, 200);
        hexPacksScrollPane.setFlingTime(0.7f);
        hexPacksScrollPane.setFadeScrollBars(true);
        hexPacksScrollPane.setSmoothScrolling(true);
        hexPacksScrollPane.setScrollingDisabled(true, false);
        hexPacksScrollPane.setForceScroll(false, true);

        // Array.first throws on an empty array, so at least one square pack must be configured.
        // layoutPacksContent also sizes every cell from this first button.
        selectedPackInfo = squarePacksButtons.first().getPackInfo();

        // unlock all popup
        TextureRegionDrawable unlockIcon = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE));
        // Both buttons share one icon drawable. Their text is set later by refreshLocalization.
        unlockAllSquarePacksButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), unlockIcon, new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)));
        unlockAllHexPacksButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), unlockIcon, new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)));

        clickListenerArrayMap.put(unlockAllSquarePacksButton, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // Both unlock-all buttons only open the store window; the window's own pack states
                // are not changed here.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(unlockAllHexPacksButton, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // layout
        packsScrollPanesGroup = new Group();
        packsScrollPanesGroup.setTransform(false);

        packsLayout = new Table();
        packsLayout.setTransform(false);
        packsLayout.setOrigin(Align.center);
        packsLayout.align(Align.center);
        packsLayout.setClip(true);
    }

    /**
     * Builds the listener for one pack button. An unlocked pack slides to its level grid. A locked
     * pack in the NEED_MORE_ADS state logs an analytics event and requests a rewarded video. A
     * locked pack in any other state is unlocked at once and saved.
     */
    private ClickListener getPackButtonClickListener(PackButton packButton) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                if (packButton.isUnlocked()) { // when pack selected show levels view for this level pack
                    transitionToLevelsView(packButton.getPackInfo(), false);
                } else {
                    // the pack is locked: either more ads are needed or it can be unlocked now
                    if (packButton.getPackState().getState() == PackState.State.NEED_MORE_ADS) {
                        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.UNLOCK_LEVEL_PACK_ADS_EVENT.value, String.valueOf(packButton.getPackInfo().getPackSubstringInFilename()));

                        // watch ads to unlock that level pack
                        myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.LEVEL_PACK, new RewardedAdEventListener() {
                            @Override
                            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                                super.onUserDidEarnReward(rewardType);
                                // Each earned reward adds one to the stored ad count. For example,
                                // with 3 ads required, the third reward raises the count to 3 and
                                // moves the pack to READY_TO_UNLOCK. The layout is then rebuilt,
                                // which can hide the unlock-all button.
                                packButton.getPackState().setWatchedAdsCount(packButton.getPackState().getWatchedAdsCount() + 1);

                                if (packButton.getPackState().getWatchedAdsCount() == packButton.getPackInfo().getRequiredAdsToUnlock()) {
                                    packButton.getPackState().setState(PackState.State.READY_TO_UNLOCK);
                                    refreshLayout();
                                }

                                // Runs after every reward, whether or not the pack became ready,
                                // so the button's shown progress tracks the count.
                                packButton.refreshState();
                                // Persists the updated pack states right away, so the ad count
                                // survives a restart.
                                myGame.preferences.saveLevelPacksStatesMap(true, true);
                            }

                            @Override
                            public void onTriedToShowAdButVideoIsLoading() {
                                super.onTriedToShowAdButVideoIsLoading();

                                // Only shows a toast; the click does not retry once the video has
                                // loaded.
                                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
                            }
                        });

                    } else { // the player has watches enough ad and can unlock the level pack

                        myGame.assets.playSound(Assets.SOUND_PACK_UNLOCK);
                        // Reached for any locked state other than NEED_MORE_ADS, for example
                        // READY_TO_UNLOCK after the last required ad.
                        packButton.getPackState().setState(PackState.State.UNLOCKED);
                        packButton.unlockAnimation();
                        packButton.refreshState();

                        myGame.preferences.saveLevelPacksStatesMap(true, true);

                        // When a level from this pack is open on the game screen, unlocking it
                        // closes the locked-pack window and gives input back to the level.
                        if (myGame.getScreen().equals(myGame.gameScreen)
                                && packButton.getPackInfo().equals(myGame.gameScreen.getLevelController().getLevelInfo().getPackInfo())) {
                            // the current level belongs to this pack: close the locked pack window and resume the level
                            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
                            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
    }

    /**
     * Creates the back button and one LevelButton for each number from 1 to LARGEST_PACK. The same
     * buttons are reused for every pack; refreshLevelButtonsStates later disables the numbers a
     * pack lacks, and layoutLevelsContent leaves those out.
     */
    private void initLevels() {
        // Back button
        ImageButton.ImageButtonStyle backButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEFT_ARROW)), ColorUtils.OPACITY_50).build();
        backButton = new ImageButton(backButtonStyle);
        backButton.setSize(200,200);
        backButton.align(Align.center);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // Passes false, so the layouts slide and the title crossfades instead of jumping.
                transitionToPacksView(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        levelButtons = new Array<>();
        levelsTable = new Table();
        // Numbers start at 1, which layoutLevelsContent relies on when it parses the label to
        // decide row breaks.
        for (int i = 1; i <= GlobalConstants.getInstance().LARGEST_PACK; i++) {
            LevelButton levelButton = new LevelButton(myGame, String.valueOf(i), myGame.localizationManager.getSmallFont());
            levelButton.setStyleSquare();

            levelButtons.add(levelButton);

            clickListenerArrayMap.put(levelButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);

                    // The window is closed first, and the level is loaded only after a delay of
                    // about 0.24 s, which runs as an action on the button.
                    myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelsWindow());

                    levelButton.addAction(Actions.delay(0.24000001f, Actions.run(() -> {
                        // The path is built when the delayed action runs, from the
                        // selectedPackInfo current at that moment and this button's number.
                        String levelPath = AppSpecificUtils.getLevelFilename(String.valueOf(selectedPackInfo.getPackSubstringInFilename()), levelButton.getLevelNumberString());

                        // launch the level
                        if (myGame.getScreen().equals(myGame.gameScreen)) {
                            // Loading is skipped when the game screen already shows this exact
                            // level, so picking the level in play only closes the window.
                            if (!myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename().equals(levelPath)) {
                                myGame.gameScreen.loadLevel(levelPath);
                            }
                        } else {
                            // let's play that level with the exit transition animation
                            myGame.animatedSplashScreen.exitSequence(levelPath);
                        }
                    })));
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }

        packLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        packLabel.setTouchable(Touchable.disabled);
        packLabel.setAlignment(Align.center);

        solvedRatioLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        solvedRatioLabel.setTouchable(Touchable.disabled);
        solvedRatioLabel.setAlignment(Align.center);

        medalCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        medalCount.setTouchable(Touchable.disabled);
        medalCount.setAlignment(Align.center);

        medal = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MEDAL)), Scaling.fit);
        medal.setAlign(Align.center);
        medal.setOrigin(Align.center);
        medal.setTouchable(Touchable.disabled);

        // layout
        levelsLayout = new Table();
        levelsLayout.setTransform(false);
        levelsLayout.setOrigin(Align.center);
        levelsLayout.align(Align.center);

        medalGroup = new Table();
        medalGroup.setTransform(false);
        medalGroup.setOrigin(Align.center);
        medalGroup.align(Align.center);
    }

    /**
     * The single-argument form never forces the update, so a tab click that changes nothing
     * returns early.
     */
    private void onTabsChange(boolean animate) {
        onTabsChange(false, animate);
    }

    /**
     * Colours the tabs and places the highlight and both pack tables for the checked tab, either
     * animated over TRANSITION_SPEED or instantly. When ignoreUnchanged is true, the update is
     * applied even if the highlight already sits on the checked tab, which layout code needs after
     * resizing.
     */
    private void onTabsChange(boolean ignoreUnchanged, boolean animate) {
        // The early exit compares float centres exactly, so it only fires when the highlight has
        // fully reached the checked tab.
        if (!ignoreUnchanged && selectedTab.getX(Align.center) == tabButtonGroup.getChecked().getX(Align.center)) {
            return;
        }

        // cancel previous animations
        selectedTab.clearActions();
        squareScrollPaneWithUnlockButtonTable.clearActions();
        hexScrollPaneWithUnlockButtonTable.clearActions();

        // we want to show the unchecked button in a disabled state
        for (Button button : tabButtonGroup.getButtons()) {
            // The checked tab is drawn fully opaque and the other at 40 percent opacity.
            button.getColor().a = button.isChecked() ? 1f : 0.4f;
        }

        // square is 0 when the square tab is checked and 1 otherwise. For a group of width G
        // inside a window of width W, square 0 puts the square table's centre at G/2 and the hex
        // table's at G/2 + W. Square 1 puts them at G/2 - W and G/2, so the checked table is
        // always centred and the other sits one width aside.
        int square = tabButtonGroup.getChecked() == squareTab ? 0 : 1;

        if (animate) {

            // animate the bg for the currently checked button
            if (tabButtonGroup.getChecked() != null) {
                // Only the x position is animated; y is passed back unchanged.
                selectedTab.addAction(Actions.moveToAligned(tabButtonGroup.getChecked().getX(Align.center), selectedTab.getY(Align.center), Align.center, TRANSITION_SPEED, Interpolation.pow3Out));
            }

            // animate the tables associated with the checked button
            squareScrollPaneWithUnlockButtonTable.addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled),
                    Actions.moveToAligned(packsScrollPanesGroup.getWidth() * 0.5f - getWidth() * square, packsScrollPanesGroup.getHeight(), Align.top, TRANSITION_SPEED, Interpolation.pow3Out),
                    Actions.touchable(Touchable.enabled)));
            hexScrollPaneWithUnlockButtonTable.addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled),
                    Actions.moveToAligned(packsScrollPanesGroup.getWidth() * 0.5f + getWidth() * (1 - square), packsScrollPanesGroup.getHeight(), Align.top, TRANSITION_SPEED, Interpolation.pow3Out),
                    Actions.touchable(Touchable.enabled)));

        } else {

            // no animation, the positions are set instantly
            if (tabButtonGroup.getChecked() != null) {
                selectedTab.setX(tabButtonGroup.getChecked().getX(Align.center), Align.center);
            }

            // set positions of the tables associated with the checked button
            squareScrollPaneWithUnlockButtonTable.setPosition(packsScrollPanesGroup.getWidth() * 0.5f - getWidth() * square, packsScrollPanesGroup.getHeight(), Align.top);
            hexScrollPaneWithUnlockButtonTable.setPosition(packsScrollPanesGroup.getWidth() * 0.5f + getWidth() * (1 - square), packsScrollPanesGroup.getHeight(), Align.top);
        }
    }

    /**
     * Runs once from the constructor; calling it again would attach each listener a second time.
     */
    private void addClickListeners() {
        for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap.entries()) {
            entry.key.addListener(entry.value);
        }
    }

    /**
     * Checks the tab that matches the selected pack's level type, where NORMAL means square and
     * any other type means hex. It then forces a tab update, because the checked state may have
     * changed without a click.
     */
    private void updatePackViewTab(boolean trueAnimation) {
        if (selectedPackInfo.getLevelType() == LevelType.NORMAL) {
            squareTab.setChecked(true);
        } else {
            hexTab.setChecked(true);
        }

        onTabsChange(true, trueAnimation);
    }

    public void transitionToPacksView(boolean instantTransition) {
        transitionToPacksView(instantTransition, false);
    }

    /**
     * The tab and the selected pack are updated on every call. The slide, the title change and the
     * pack highlight are refreshed only when the transition is instant or the pack view is not
     * already showing.
     */
    public void transitionToPacksView(boolean instantTransition, boolean jumpToHexPacksTab) {
        if (jumpToHexPacksTab) {
            // Switches the selection to the first hex pack, so the hex tab is checked and that
            // pack becomes the one chosen.
            selectedPackInfo = hexPacksButtons.first().getPackInfo();
        }
        updatePackViewTab(false);

        boolean canTransition = instantTransition ||
                currentView != PACK_VIEW;

        if (canTransition) {
            currentView = PACK_VIEW;

            // clean the animations
            for (Table table : layoutTables) {
                // Clears every queued slide, fade and title swap, so an unfinished transition in
                // the other direction cannot override this one.
                table.clearActions();
            }
            backButton.clearActions();
            title.clearActions();

            refreshPackButtonsStates();

            // place the layouts side by side, the pack view in front
            if (instantTransition) {
                for (int i = 0; i < layoutTables.size; i++) {
                    // Slot i is placed at G/2 + i*G. For G = 1000 the pack view is centred at 500
                    // and the level view at 1500, off to the right and clipped away.
                    layoutTables.get(i).setPosition(layoutsTableGroup.getWidth() / 2f + i * layoutsTableGroup.getWidth(), layoutsTableGroup.getHeight() * 0.5f, Align.center);
                }

                backButton.setVisible(false);
                // Besides hiding the button, zero alpha keeps it fully transparent until the level
                // view fades it in again.
                backButton.getColor().a = 0;
                title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value));
            } else {
                for (int i = 0; i < layoutTables.size; i++) {
                    layoutTables.get(i).addAction(Actions.sequence(
                            Actions.touchable(Touchable.disabled),
                            Actions.moveToAligned(layoutsTableGroup.getWidth() / 2f + i * layoutsTableGroup.getWidth(), layoutsTableGroup.getHeight() * 0.5f, Align.center, TRANSITION_SPEED, Interpolation.pow3Out),
                            Actions.touchable(Touchable.enabled)));
                }

                backButton.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.visible(false)));

                // The title fades out, its text is swapped while it is invisible, and it fades
                // back in, 0.3 s each way.
                title.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade),
                        Actions.run(() -> title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value))),
                        Actions.fadeIn(0.3f, Interpolation.fade)));
            }


            // Only square pack buttons are searched, and a later match replaces an earlier one.
            // When a hex pack is selected no button is found and the hex list keeps its scroll
            // position.
            Actor selectedPackButton = null;
            for (PackButton packButton : squarePacksButtons) {
                if (packButton.getPackInfo().equals(selectedPackInfo)) {
                    selectedPackButton = packButton;
                }
            }
            if (selectedPackButton != null) {
                // With smooth scrolling off, scrollTo jumps at once and act(0) applies the new
                // position in the same frame. Smooth scrolling is then turned back on for the
                // user's drags.
                squarePacksScrollPane.setSmoothScrolling(false);
                squarePacksScrollPane.scrollTo(selectedPackButton.getX(Align.center), selectedPackButton.getY(Align.center), 2, 2, true, true);
                squarePacksScrollPane.act(0);
                squarePacksScrollPane.setSmoothScrolling(true);
            }
        }
    }

    /**
     * Selects the given pack and slides the level grid in. It refreshes the pack label, the solved
     * count, the button states and the grid sizing first, so the grid is complete when it appears.
     */
    public void transitionToLevelsView(PackInfo packInfo, boolean instantTransition) {
        boolean canTransition = instantTransition ||
                currentView != LEVELS_VIEW || selectedPackInfo != packInfo;

        if (canTransition) {
            selectedPackInfo = packInfo;

            currentView = LEVELS_VIEW;

            // clean the animations
            for (Table table : layoutTables) {
                table.clearActions();
            }
            backButton.clearActions();

            // update selected pack
            refreshPackLabelAndLevelCompleteRatioText();

            // update level states
            refreshLevelButtonsStates();

            layoutLevelsContent(false);

            refreshLayout();

            // layoutTables
            if (instantTransition) {
                for (int i = 0; i < layoutTables.size; i++) {
                    // Slot i is placed at G/2 + (i-1)*G. For G = 1000 the pack view moves to -500
                    // and the level view to 500, centred.
                    layoutTables.get(i).setPosition(layoutsTableGroup.getWidth() / 2f + (i - 1) * layoutsTableGroup.getWidth(), layoutsTableGroup.getHeight() * 0.5f, Align.center);
                }

                backButton.setVisible(true);
                backButton.getColor().a = 1f;
                title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value));
            } else {
                for (int i = 0; i < layoutTables.size; i++) {
                    layoutTables.get(i).addAction(Actions.sequence(
                            Actions.touchable(Touchable.disabled),
                            Actions.moveToAligned(layoutsTableGroup.getWidth() / 2f + (i - 1) * layoutsTableGroup.getWidth(), layoutsTableGroup.getHeight() * 0.5f, Align.center, TRANSITION_SPEED, Interpolation.pow3Out),
                            Actions.touchable(Touchable.enabled)));
                }
                // fadeOut(0) sets alpha to zero at once, so the back button always fades in from
                // transparent, even if an earlier fade-out did not finish.
                backButton.addAction(Actions.sequence(Actions.fadeOut(0), Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.fade)));

                title.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade),
                                Actions.run(() -> title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value))),
                                Actions.fadeIn(0.3f, Interpolation.fade)));
            }
        }
    }

    /**
     * Splits a level filename into its pack part and its level number and selects the matching
     * pack. Nothing on screen changes until a refresh or transition reads these fields.
     */
    public void setSelectedLevel(String levelFileName) {
        currentLevelInPlayPackName = AppSpecificUtils.getPackFromLevelFileName(levelFileName);
        currentLevelInPlayLevelNumber = String.valueOf(AppSpecificUtils.getLevelFromLevelFileName(levelFileName));
        selectedPackInfo = GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(currentLevelInPlayPackName);
    }

    @Override
    protected void onShow() {
        // select the last played level, or the first level when none has been played yet
        if (myGame.preferences.getLastPlayedLevel().isEmpty()) {
            // An empty stored value means no level has been played, so the first square level is
            // selected.
            setSelectedLevel(AppSpecificUtils.getFirstLevel(LevelType.NORMAL));
        } else {
            setSelectedLevel(myGame.preferences.getLastPlayedLevel());
        }

        // Update the locked/unlocked status of each level pack
        for (PackButton packButton : squarePacksButtons) {
            // Pack states can change while the window is hidden, for example after a purchase, so
            // each button re-reads its state before the window appears.
            packButton.refreshState();
        }
        for (PackButton packButton : hexPacksButtons) {
            packButton.refreshState();
        }

        // show the scroll bars and update the UI
        squarePacksScrollPane.setScrollbarsVisible(true);
        hexPacksScrollPane.setScrollbarsVisible(true);
        refreshLayout();
        // Checks the tab of the pack chosen above and moves the highlight instantly.
        updatePackViewTab(false);
    }

    @Override
    protected void refreshConfig() {
        for (PackButton packButton : squarePacksButtons) {
            packButton.refreshConfig();
        }
        for (PackButton packButton : hexPacksButtons) {
            packButton.refreshConfig();
        }
    }

    @Override
    protected void refreshLocalization() {
        // Each font is replaced in place and the same style is set back, so the widget re-measures
        // with the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The title follows whichever view is currently showing.
        title.setText(currentView == PACK_VIEW ?
                myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value) :
                myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value));

        squareTab.getStyle().font = myGame.localizationManager.getSmallFont();
        squareTab.setStyle(squareTab.getStyle());
        squareTab.setText(myGame.localizationManager.getBundle().get(MyBundle.SQUARE_LABEL.value));

        hexTab.getStyle().font = myGame.localizationManager.getSmallFont();
        hexTab.setStyle(hexTab.getStyle());
        hexTab.setText(myGame.localizationManager.getBundle().get(MyBundle.HEXAGON_LABEL.value));

        squareClassicLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LEVELS_LABEL.value));
        squareExtraLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.EXTRA_LEVELS_LABEL.value));
        hexClassicLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LEVELS_LABEL.value));
        hexExtraLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.EXTRA_LEVELS_LABEL.value));

        unlockAllSquarePacksButton.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockAllSquarePacksButton.setStyle(unlockAllSquarePacksButton.getStyle());
        unlockAllSquarePacksButton.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_ALL_BUTTON.value));
        unlockAllHexPacksButton.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockAllHexPacksButton.setStyle(unlockAllHexPacksButton.getStyle());
        unlockAllHexPacksButton.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_ALL_BUTTON.value));

        for (PackButton packButton : squarePacksButtons) {
            packButton.refreshLocalization();
        }

        for (PackButton packButton : hexPacksButtons) {
            packButton.refreshLocalization();
        }

        for (LevelButton levelButton : levelButtons) {
            levelButton.refreshLocalization();
        }

        for (LevelButton levelButton : levelButtons) {
            levelButton.refreshLocalization();
        }

        packLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packLabel.setStyle(packLabel.getStyle());

        solvedRatioLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        solvedRatioLabel.setStyle(solvedRatioLabel.getStyle());

        medalCount.getStyle().font = myGame.localizationManager.getSmallFont();
        medalCount.setStyle(medalCount.getStyle());

        // Re-formats the pack name, solved count and medal count in the new language and font.
        refreshPackLabelAndLevelCompleteRatioText();
    }

    /**
     * Fills the three labels of the level view from selectedPackInfo and the saved level states,
     * and packs each label to fit its text.
     */
    private void refreshPackLabelAndLevelCompleteRatioText() {
        // Unlockable square and unlockable hex packs share one format string each with the pack's
        // roman label. Every other access type shows its own bundle name.
        if (selectedPackInfo.getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
            packLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.EXTRA_SQUARE_LEVEL_PACK_LABEL.value), selectedPackInfo.getRomanLabel()));
        } else if (selectedPackInfo.getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
            packLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.HEXAGON_LEVEL_PACK_LABEL.value), selectedPackInfo.getRomanLabel()));
        } else {
            packLabel.setText(myGame.localizationManager.getBundle().get(selectedPackInfo.getDisplayNameBundle().value));
        }
        packLabel.pack();

        // Shows completed levels over total, for example 12 completed levels in a 30-level pack
        // reads "12 / 30".
        solvedRatioLabel.setText(AppSpecificUtils.getPackLevelCompleteCount(selectedPackInfo, myGame.preferences.getPlayerLevelStatesMap()) + " / " + selectedPackInfo.getLevelCount());
        solvedRatioLabel.pack();

        medalCount.setText(AppSpecificUtils.getPackLevelChallengeCompleteCount(selectedPackInfo,
                myGame.preferences.getPlayerLevelStatesMap()));
        medalCount.pack();
    }

    /**
     * Looks up each button's number in the selected pack's filename-to-id mapping. A number with
     * no entry disables the button and clears its state and highlight. Otherwise the button is
     * enabled and shows the player's saved state for that id, and the hex or square style follows
     * the pack type.
     */
    private void refreshLevelButtonsStates() {
        for (LevelButton levelButton : levelButtons) {
            // look up the level id for this button's level number in the selected pack
            String packId = GlobalConstants.getInstance().filenameToLevelIdMapping.get(String.valueOf(selectedPackInfo.getPackSubstringInFilename())).get(levelButton.getLevelNumberString());
            if (selectedPackInfo.getLevelType() == LevelType.HEX) {
                levelButton.setStyleHex();
            } else {
                levelButton.setStyleSquare();
            }

            // For a pack with 20 entries, buttons 21 and above reach this branch and are later
            // left out of the grid.
            if (packId == null) {
                levelButton.setDisabled(true);
                levelButton.setTouchable(Touchable.disabled);
                levelButton.setPlayerLevelState(null);
                levelButton.setSelected(false);
            } else {
                levelButton.setDisabled(false);
                levelButton.setTouchable(Touchable.enabled);

                // set the player's state for this level
                levelButton.setPlayerLevelState(myGame.preferences.getPlayerLevelStatesMap().get(packId));

                // highlight last open level if any is stored
                if (currentLevelInPlayLevelNumber != null) {
                    // Highlights a button only when both the pack and the level number match the
                    // level last set by setSelectedLevel.
                    levelButton.setSelected(String.valueOf(selectedPackInfo.getPackSubstringInFilename()).equals(currentLevelInPlayPackName) &&
                            levelButton.getLevelNumberString().equals(currentLevelInPlayLevelNumber));
                } else {
                    levelButton.setSelected(false);
                }
            }
        }
    }

    /**
     * Highlights the pack button, square or hex, whose filename part equals the pack of the level
     * in play. When no level is set, every pack button is left unhighlighted.
     */
    private void refreshPackButtonsStates() {
        for (PackButton packButton : squarePacksButtons) {
            // highlight last played level pack open
            if (currentLevelInPlayPackName != null) {
                packButton.setSelected(String.valueOf(packButton.getPackInfo().getPackSubstringInFilename()).equals(currentLevelInPlayPackName));
            } else {
                packButton.setSelected(false);
            }
        }
        for (PackButton packButton : hexPacksButtons) {
            // highlight last played level pack open
            if (currentLevelInPlayPackName != null) {
                packButton.setSelected(String.valueOf(packButton.getPackInfo().getPackSubstringInFilename()).equals(currentLevelInPlayPackName));
            } else {
                packButton.setSelected(false);
            }
        }
    }

    @Override
    protected void refreshColors() {
        // apply the color theme to the elements of the pack selection view
        selectedTab.setColor(myGame.colorTheme.CALL_TO_ACTION);
        unlockAllSquarePacksButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        unlockAllHexPacksButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);

        for (PackButton packButton : squarePacksButtons) {
            packButton.refreshColor();
        }
        for (PackButton packButton : hexPacksButtons) {
            packButton.refreshColor();
        }

        // apply the color theme to the elements of the level selection view
        for (LevelButton levelButton : levelButtons) {
            levelButton.refreshColor();
        }
    }

    /**
     * Rebuilds the window as title, divider and clipped layout group. The window width must
     * already be set, because every inner size derives from it. The close button and back button
     * are added after pack() as free actors, so they float over the table rows instead of taking
     * cells.
     */
    @Override
    protected void reconstruct() {
        clearChildren();

        layoutContent();

        divider.setDividerWidth(getWidth());

        // Clears again before adding the rows, so the window holds only the rows added below.
        clearChildren();

        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(layoutsTableGroupContainer).pad(0, 0, 50, 0);
        row();

        pack();

        // A tab is checked here if none is, so the tab update below has a target for the
        // highlight.
        if (tabButtonGroup.getChecked() == null) {
            squareTab.setChecked(true);
        }

        // Forces an instant placement, since the window width and the tab positions may have just
        // changed.
        onTabsChange(true, false);

        refreshPosition();

        // add the close button
        addCloseButton();
        // Needed on every rebuild, because clearChildren removed the back button along with the
        // rows.
        addBackButton();
    }

    private void addBackButton() {
        // Places the button 35 units from the left edge, with its vertical centre on the centre of
        // the layout group in window coordinates.
        backButton.setPosition(35, layoutsTableGroupContainer.getY() + layoutsTableGroup.getY(Align.center), Align.left);
        addActor(backButton);
    }

    /**
     * First lays out the full level grid only to measure it, then sizes the group to at least that
     * height. It then builds the tabs, lays out the grid again for the selected pack, and builds
     * the pack view.
     */
    private void layoutContent() {
        layoutLevelsContent(true);

        // Height is the larger of the measured grid and the smaller screen cap. For example, a
        // grid of 1500 with a cap of 1700 gives 1700, and a grid of 1900 gives 1900.
        layoutsTableGroup.setSize(getWidth(),
                Math.max(levelsLayout.getPrefHeight(), Math.min(MyGame.WORLD_HEIGHT * 0.92f, myGame.viewportUi.getWorldHeight() * 0.76f)));
        layoutsTableGroupContainer.setSize(layoutsTableGroup.getWidth(), layoutsTableGroup.getHeight());
        layoutsTableGroupContainer.setVisible(true);

        layoutTabsGroup();

        layoutLevelsContent(false);
        layoutPacksContent();
    }

    /**
     * Sets the tab bar to 95 percent of the window width and 215 high, with each tab centred in
     * its half at 80 percent of that half. For a 1400-wide window the bar is 1330 wide, each half
     * 665, and the tab centres sit at 332.5 and 997.5.
     */
    private void layoutTabsGroup() {
        tabsGroup.setSize(getWidth() * 0.95f, 215);
        tabsGroup.setVisible(true);

        float height = tabsGroup.getHeight();
        float width = tabsGroup.getWidth() / 2f;

        squareTab.getImageCell().width(185);
        squareTab.setSize(width * 0.8f, height * 0.8f);
        squareTab.setPosition(width / 2f, tabsGroup.getHeight() / 2f, Align.center);
        squareTab.setOrigin(Align.center);

        hexTab.getImageCell().width(210);
        hexTab.setSize(width * 0.8f, height * 0.8f);
        hexTab.setPosition(width / 2f + width, tabsGroup.getHeight() / 2f, Align.center);
        hexTab.setOrigin(Align.center);

        // The highlight covers a whole half, so centring it on a tab's centre fills that tab's
        // half.
        selectedTab.setSize(width, height);

        if (tabButtonGroup.getChecked() != null) {
            selectedTab.setX(tabButtonGroup.getChecked().getX(Align.center), Align.center);
        }

        // Adding actors that are already children moves them to the end, so the highlight stays
        // under the buttons on every rebuild.
        tabsGroup.addActor(selectedTab);
        tabsGroup.addActor(squareTab);
        tabsGroup.addActor(hexTab);
    }

    /**
     * Fills the square list with a classic header, the FREE packs, an extra header and the
     * UNLOCKABLE_SQUARE packs, and fills the hex list with every hex pack. It then decides whether
     * each list shows its unlock-all button and places both lists under the tab bar.
     */
    private void layoutPacksContent() {
        squarePacksTable.clearChildren();
        // square
        squarePacksTable.add(squareClassicLabel).width(squarePacksButtons.first().getWidth() - 20);
        squarePacksTable.row();
        hexPacksTable.clearChildren();
        // hexagon
        hexPacksTable.row();

        for (PackButton packButton : squarePacksButtons) {
            if (packButton.getPackInfo().getAccessType() == PackInfo.AccessType.FREE) {
                // Every cell takes the size of the first square button, so all packs in the list
                // line up at one size.
                squarePacksTable.add(packButton)
                        .size(squarePacksButtons.first().getWidth(), squarePacksButtons.first().getHeight())
                        .padBottom(20).padTop(20);
                squarePacksTable.row();
            }
        }

        for (PackButton packButton : hexPacksButtons) {
            hexPacksTable.add(packButton)
                    .size(hexPacksButtons.first().getWidth(), hexPacksButtons.first().getHeight())
                    .padBottom(20).padTop(20);
            hexPacksTable.row();
        }

        // The top padding of 75 separates the extra section from the last free pack.
        squarePacksTable.add(squareExtraLabel).width(squarePacksButtons.first().getWidth() - 20).padTop(75);
        squarePacksTable.row();

        for (PackButton packButton : squarePacksButtons) {
            if (packButton.getPackInfo().getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
                squarePacksTable.add(packButton)
                        .size(squarePacksButtons.first().getWidth(), squarePacksButtons.first().getHeight())
                        .padBottom(20).padTop(20);
                squarePacksTable.row();
            }
        }

        // remember the scroll positions
        float scrollYSquare = squarePacksScrollPane.getScrollY();
        float scrollYHex = hexPacksScrollPane.getScrollY();

        // fit scrollpane to the content
        squarePacksTable.pack();
        squarePacksScrollPane.pack();
        squarePacksScrollPane.layout();
        // Left padding of half the spare width centres the list. For a pane 1400 wide and a list
        // 1200 wide, the padding is 100.
        squarePacksTable.padLeft((squarePacksScrollPane.getPrefWidth() - squarePacksTable.getPrefWidth()) / 2f);

        hexPacksTable.pack();
        hexPacksScrollPane.pack();
        hexPacksScrollPane.layout();
        hexPacksTable.padLeft((hexPacksScrollPane.getPrefWidth() - hexPacksTable.getPrefWidth()) / 2f);

        // The flag stays true only if no square pack state is NEED_MORE_ADS; any such state clears
        // it. The button is then hidden anyway when the all-square-packs unlock is active.
        boolean hideUnlockAllLevelPackButtonSquare = true;
        for (ObjectMap.Entry<String, PackState> packState : myGame.preferences.getLevelPacksStateMap().entries()) {
            if (GlobalConstants.getInstance().getPackInfoWithId(packState.value.getPackId()).getLevelType() == LevelType.NORMAL) {
                if (hideUnlockAllLevelPackButtonSquare && packState.value.getState() != PackState.State.NEED_MORE_ADS) {
                } else {
                    hideUnlockAllLevelPackButtonSquare = false;
                }
            }
        }
        hideUnlockAllLevelPackButtonSquare = hideUnlockAllLevelPackButtonSquare || myGame.preferences.isAllSquareLevelPacksUnlockedActivated();

        boolean hideUnlockAllLevelPackButtonHex = true;
        for (ObjectMap.Entry<String, PackState> packState : myGame.preferences.getLevelPacksStateMap().entries()) {
            if (GlobalConstants.getInstance().getPackInfoWithId(packState.value.getPackId()).getLevelType() == LevelType.HEX) {
                if (hideUnlockAllLevelPackButtonHex && packState.value.getState() != PackState.State.NEED_MORE_ADS) {
                } else {
                    hideUnlockAllLevelPackButtonHex = false;
                }
            }
        }
        hideUnlockAllLevelPackButtonHex = hideUnlockAllLevelPackButtonHex || myGame.preferences.isAllHexLevelPacksUnlockedActivated();

        final float unlockButton = 300;
        // Each list gets the group height minus the tab bar and its 100 padding, and 300 less when
        // its button shows. That 300 matches the button's 220 height plus 80 top padding. For
        // example, a group of 1800 with a 215 tab bar gives 1485, or 1185 with the button.
        float squareTabHeight = (hideUnlockAllLevelPackButtonSquare ? layoutsTableGroup.getHeight() - tabsGroup.getHeight() - 100 : layoutsTableGroup.getHeight() - tabsGroup.getHeight() - 100 - unlockButton);
        float hexTabHeight = (hideUnlockAllLevelPackButtonHex ? layoutsTableGroup.getHeight() - tabsGroup.getHeight() - 100 : layoutsTableGroup.getHeight() - tabsGroup.getHeight() - 100 - unlockButton);

        // container
        packsScrollPanesGroup.clearChildren();
        // The container keeps the full height without the button, so either table fits in it
        // whether or not it shows a button.
        packsScrollPanesGroup.setSize(getWidth(), layoutsTableGroup.getHeight() - tabsGroup.getHeight() - 100);
        squareScrollPaneWithUnlockButtonTable.clearChildren();
        squareScrollPaneWithUnlockButtonTable.add(squarePacksScrollPane).size(packsScrollPanesGroup.getWidth(), squareTabHeight);
        squareScrollPaneWithUnlockButtonTable.row();
        if (!hideUnlockAllLevelPackButtonSquare) {
            squareScrollPaneWithUnlockButtonTable.add(unlockAllSquarePacksButton).padTop(80).size(1320, 220);
        }
        squareScrollPaneWithUnlockButtonTable.pack();
        hexScrollPaneWithUnlockButtonTable.clearChildren();
        hexScrollPaneWithUnlockButtonTable.add(hexPacksScrollPane).size(packsScrollPanesGroup.getWidth(), hexTabHeight);
        hexScrollPaneWithUnlockButtonTable.row();
        if (!hideUnlockAllLevelPackButtonHex) {
            hexScrollPaneWithUnlockButtonTable.add(unlockAllHexPacksButton).padTop(80).size(1320, 220);
        }
        hexScrollPaneWithUnlockButtonTable.pack();
        packsScrollPanesGroup.addActor(squareScrollPaneWithUnlockButtonTable);
        packsScrollPanesGroup.addActor(hexScrollPaneWithUnlockButtonTable);

        // layout
        packsLayout.clearChildren();
        packsLayout.add(tabsGroup).pad(0, 0, 100, 0);
        packsLayout.row();
        packsLayout.add(packsScrollPanesGroup);
        packsLayout.pack();
        layoutsTableGroup.addActor(packsLayout);

        // restore the scroll positions
        squarePacksScrollPane.setScrollY(scrollYSquare);
        hexPacksScrollPane.setScrollY(scrollYHex);
        // Places both tables for the checked tab instantly, now that the container has its new
        // size.
        onTabsChange(true, false);
    }

    /**
     * Fills the level grid and the level view. With forMeasure true, every button is added at 215
     * with 6 per row, giving the tallest grid for sizing. Otherwise only enabled buttons are
     * added: hex packs use height 260 with a width from the button's aspect ratio and 5 per row.
     * Square packs above 30 levels use 215 with 6 per row; other square packs use 245 with 5 per
     * row.
     */
    private void layoutLevelsContent(boolean forMeasure) {
        levelsTable.clearChildren();
        float padding = 8;
        int wrapSize = 6;
        int width = 215;
        int height = 215;

        if (!forMeasure) {
            // button size and row length depend on the level type and the pack's level count
            if (selectedPackInfo.getLevelType() == LevelType.HEX) {
                height = 260;
                width = (int) (levelButtons.first().getPrefWidth() / levelButtons.first().getPrefHeight() * height);

                padding = 15;
                wrapSize = 5;
            } else {
                if (selectedPackInfo.getLevelCount() > 30) {
                    width = 215;
                    height = 215;
                } else {
                    height = 245;
                    width = 245;

                    padding = 12.5f;
                    wrapSize = 5;
                }
            }
        }

        // add the enabled level buttons, or all of them when measuring
        for (LevelButton levelButton : levelButtons) {
            if (!levelButton.isDisabled() || forMeasure) {
                levelsTable.add(levelButton).size(width, height).pad(padding);

                // The button's label is parsed as its level number, and a row ends after every
                // multiple of wrapSize. For example, a 30-level square pack breaks after 5, 10 and
                // so on, giving 6 rows of 5.
                if (Integer.parseInt(levelButton.getText().toString()) % wrapSize == 0) {
                    levelsTable.row();
                }
            }
        }

        medalGroup.clearChildren();
        medalGroup.add(medalCount).padRight(40).align(Align.right);
        medalGroup.add(medal).size(80).align(Align.left);

        levelsLayout.clearChildren();
        levelsLayout.add(packLabel).padBottom(40);
        levelsLayout.row();
        levelsLayout.add(levelsTable);
        levelsLayout.row();
        levelsLayout.add(solvedRatioLabel).padTop(40);
        levelsLayout.row();
        // The medal row is added only when challenge mode is both enabled in the configuration and
        // unlocked for the player.
        if(GlobalConstants.getInstance().challengeModeConfig.isEnabled() && AppSpecificUtils.isChallengeModeUnlocked(myGame)) {
            levelsLayout.add(medalGroup).padTop(20);
        }
        levelsLayout.pack();
        layoutsTableGroup.addActor(levelsLayout);
    }
}
