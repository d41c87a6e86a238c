/*
 * Builds and runs a modal settings window with four horizontally sliding pages: audio and options,
 * language choice, social links, and credits. The constructor creates every widget and stores each
 * one's ClickListener in a shared map, then attaches them all in one pass. The same map is used
 * later to cancel pending clicks during a drag and to call the music and sound handlers directly.
 * Which page is shown is held only by the checked button of tabGroup. onTabsChange places each
 * page relative to that checked index, and the gesture listener drags pages by hand and then snaps
 * them to a page. On each show, onShow copies values from preferences into the widgets, while
 * reconstruct rebuilds the layout from the window width.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.customButtons.LanguageButton;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.enums.MyBundle;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.LocalizationManager;
import com.miriro.chroma.managers.MusicSoundManager;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable;

/**
 * Window whose widgets are created once in the constructor and laid out again on each reconstruct.
 * Preferences are the stored state; the widgets are refreshed from them when the window is shown
 * and write back to them when the user changes something.
 */
public class SettingsWindow extends AbstractWindow {

    /**
     * Equals the number of Tab constants, which is four. layoutTabsGroup divides the strip width
     * by this count while placing exactly four hard-wired tab buttons, so the enum and the buttons
     * have to stay in step.
     */
    private final int TABS_COUNT = Tab.values().length;
    /**
     * Alpha given to every tab button that is not checked; onTabsChange sets the checked one back
     * to 1.
     */
    private final float UNSELECTED_TAB_OPACITY = 0.4f;
    /**
     * Used as the duration, in seconds, of both the highlight slide and the page slide in
     * onTabsChange.
     */
    private final float TRANSITION_SPEED = 0.5f;

    //window components
    private Label title;
    /**
     * Tinted rounded background for the whole tab strip. It fills its parent and is added first,
     * so the highlight and the tab icons draw over it.
     */
    private Image tabsGroupBg;

    //tabs
    private Group tabsGroup = new Group(); //group of the tabs below the title
    private ImageButton settingsTab, languageTab, socialTab, creditsTab; //tab buttons to change to the corresponding content
    private ButtonGroup<ImageButton> tabGroup; //grouping the tab buttons together for default ButtonGroup functionalities
    private Image selectedTab; //the highlighted tab to sit behind the tab group and correspond to the selected tab

    //tabs content
    private Group contentGroup = new Group(); //group of the paged tables below the tabs group
    private Container contentGroupContainer; //containing the paged tables in case paged tables overflow
    /**
     * Index i holds the page for the i-th button added to tabGroup, because onTabsChange uses
     * getCheckedIndex() as an offset into this array. Reordering either the tab buttons or the add
     * calls in initTabsContentTables breaks that pairing.
     */
    private Array<Table> tabContentTables = new Array<>(); //tables that shows the contents of the corresponding tabs
    private Table settingsTable, languageTable, socialTable, creditsTable; //content for each tab

    //settings tab components
    private Table musicTable, musicTracksTable, soundTable;
    private ImageButton musicButton, soundButton;
    private Slider musicSlider, soundSlider;
    /**
     * Kept in fields so refreshAllValues can detach them while it loads slider values from
     * preferences, and then attach them again.
     */
    private ChangeListener musicSliderListener, soundSliderListener;
    private ImageButton musicTracksInfo;
    /**
     * Indexed by track id, in parallel with musicTrackUnlockedButtons and playingTrackUnderlines;
     * layoutTabsContent puts either the locked or the unlocked button of each track into the
     * layout, never both.
     */
    private Array<ImageButton> musicTrackLockedButtons;
    private Array<MyTextButton> musicTrackUnlockedButtons;
    /**
     * One thin bar under each track. refreshMusicTracksButtons shows only the bar whose index
     * equals the id of the track playing now.
     */
    private Array<Image> playingTrackUnderlines;
    /**
     * A single shared pulsing overlay. onFinishedShowing adds it to a newly unlocked track button,
     * and a click on any track or hiding the window removes it again.
     */
    private Image musicTrackHighlight;
    private Table togglesTable;
    private Label notificationLabel, darkModeLabel, inventoryLabel, hapticLabel;
    private ImageButton notificationToggle, darkModeToggle, inventoryToggle, hapticToggle;
    private MyImageTextButton googlePlayButton, achievementsButton, privacyButton;
    private MyTextButton resetProgressButton;
    /**
     * Row of platform buttons on the settings page. layoutTabsContent clears and refills it, and
     * which buttons it holds depends on the platform.
     */
    private Table bottomButtons = new Table();

    //languages tab components
    private Array<LanguageButton> languageButtons;
    /**
     * Exactly one language button stays checked. onLanguageChange and refreshColors read the
     * checked one, and refreshLanguageButtons sets it from preferences.
     */
    private ButtonGroup<LanguageButton> languageGroup;

    //social tab components
    private Label communityMessage;
    private Label communityMessageReward;
    private ImageButton youtubeButton, instagramButton, facebookButton, twitterButton, emailButton, tiktokButton;
    private MyTextButton contactUs;
    /**
     * Row of social icons. Its packed width also caps the width of the contact button in
     * refreshSocialPage.
     */
    private HorizontalGroup communityButtonsGroup = new HorizontalGroup();

    //credits tab components
    private Label titleLabel, designedBy, designerName, soundtrack, soundtrackName, soundtrackAuthor;
    private MyTextButton moreGames;
    private MyTextButton website;

    /**
     * Every clickable actor in the window mapped to its own listener. The init methods fill it,
     * addClickListeners attaches each entry once, the drag handler cancels every entry, and
     * refreshAllValues calls the music and sound entries directly.
     */
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap = new ArrayMap<>();

    /**
     * Pending unlock animation, set by unlockAndHighlightTrackOnOpen. layoutTabsContent keeps the
     * locked button in place while this is set, and onFinishedShowing clears it when it starts the
     * animation.
     */
    private boolean willAnimateUnlockTrack;
    private int animationUnlockingTrackId;


    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    /**
     * Held in a field so the same instance is registered with the music manager; the manager calls
     * it so the track buttons and underlines follow the manager's state.
     */
    private MusicSoundManager.MusicManagerListener musicListener;




    /**
     * The shared drawables come first because the init methods use them. Click listeners are
     * attached only after every init method has filled the map, and the window starts hidden.
     */
    public SettingsWindow(final MyGame myGame) {
        super(myGame);

        // One-pixel region stretched to draw the under-track bars.
        unitPixel = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        initTitle();
        initTabs();
        initTabsContentTables();
        // Must run after all init methods: it walks the map once, so any listener put into the map
        // after this call would never be attached.
        addClickListeners();
        // Needs contentGroupContainer, which initTabsContentTables creates, so it cannot move
        // above that call.
        addFlickListeners();
        hide(true);

        //adding listeners
        musicListener = this::refreshMusicTracksButtons;
        // The music manager now calls refreshMusicTracksButtons on its notifications, even while
        // the window is hidden.
        myGame.musicSoundManager.addListener(musicListener);
    }

    private void initTitle() {
        // Text stays empty until refreshLocalization fills it in with the localized title and the
        // current font.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
    }

    private void initTabs() {
        // Clearing first leaves the strip empty apart from what this method and layoutTabsGroup
        // add to it.
        tabsGroup.clear();
        tabsGroup.setTransform(false);

        // Added first so it draws beneath the highlight and the icons, which layoutTabsGroup adds
        // later.
        tabsGroupBg = new Image(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)).tint(ColorUtils.OPACITY_20));
        tabsGroupBg.setFillParent(true);
        tabsGroup.addActor(tabsGroupBg);

        //initialize settings tab image button
        settingsTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SETTINGS_IMAGE_BIG)),  null)
            .build());
        // With the icon untouchable, scene2d hit detection lands on the button itself, so the drag
        // handler and the button's own listeners see the button as the target.
        settingsTab.getImage().setTouchable(Touchable.disabled);

        //initialize language tab image button
        languageTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LANGUAGE_IMAGE)),  null)
            .build());
        languageTab.getImage().setTouchable(Touchable.disabled);

        //initialize social tab image button
        socialTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SOCIAL_IMAGE)),  null)
            .build());
        socialTab.getImage().setTouchable(Touchable.disabled);

        //initialize credits tab image button
        creditsTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.CREDITS_IMAGE)),  null)
            .build());
        creditsTab.getImage().setTouchable(Touchable.disabled);

        //initialize selected tab
        selectedTab = new Image(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)), Scaling.stretch);
        selectedTab.setColor(ColorUtils.OPACITY_20);
        // Untouchable so touches on the strip reach the tab buttons instead of the highlight.
        selectedTab.setTouchable(Touchable.disabled);

        // One checked at most and at least one checked, so tapping the checked tab again does not
        // uncheck it. getChecked() can still be null before reconstruct checks the settings tab,
        // which is why several methods guard against null.
        tabGroup = new ButtonGroup<>(settingsTab, languageTab, socialTab, creditsTab);
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);

        // The button's own listener changes its checked state before this runs, so onTabsChange
        // already sees the new tab. Without forcing, onTabsChange does nothing when the highlight
        // already sits over the checked tab, for example when the current tab is tapped again.
        clickListenerArrayMap.put(settingsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Plays the hover sound only on desktop. In scene2d, enter events from plain mouse
                // movement carry pointer -1, so touch input on other platforms never triggers it.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(languageTab, new ClickListener() {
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
        clickListenerArrayMap.put(socialTab, new ClickListener() {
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
        clickListenerArrayMap.put(creditsTab, new ClickListener() {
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
     * Makes the paging container and all four pages, and fixes the page order that onTabsChange
     * depends on.
     */
    private void initTabsContentTables() {
        contentGroup.clear();
        contentGroup.setTransform(false);

        // The pages are children of a plain Group, which does no layout, so their positions come
        // only from onTabsChange and the drag handler.
        contentGroupContainer = new Container<>(contentGroup);
        // The pages beside the visible one lie outside the container's bounds, and clipping keeps
        // them from drawing over the rest of the window.
        contentGroupContainer.setClip(true);

        initSettingsTable();
        initLanguageTable();
        initSocialTable();
        initCreditsTable();

        // Same order as the buttons given to tabGroup, so checked index i shows page i.
        tabContentTables.add(settingsTable);
        tabContentTables.add(languageTable);
        tabContentTables.add(socialTable);
        tabContentTables.add(creditsTable);
    }


    /**
     * Creates the audio, track, toggle and platform widgets and hooks up their listeners;
     * layoutTabsContent arranges them into tables later.
     */
    private void initSettingsTable() {
        settingsTable = new Table();
        settingsTable.setTransform(false);
        settingsTable.setOrigin(Align.center);
        settingsTable.align(Align.center);

        //music volume slider
        musicTable = new Table();
        musicTable.setTransform(false);
        musicTable.setOrigin(Align.center);
        musicTable.align(Align.center);

        musicTracksTable = new Table();
        musicTracksTable.setTransform(false);
        musicTracksTable.setOrigin(Align.center);
        musicTracksTable.align(Align.center);

        soundTable = new Table();
        soundTable.setTransform(false);
        soundTable.setOrigin(Align.center);
        soundTable.align(Align.center);

        togglesTable = new Table();
        togglesTable.setTransform(false);
        togglesTable.setOrigin(Align.center);
        togglesTable.align(Align.center);


        TextureRegionDrawable sliderDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SLIDER));
        TextureRegionDrawable sliderKnobDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SLIDER_KNOB));
        // Range 0 to 1 in steps of 0.02 gives 51 positions. The value is stored in preferences as
        // the volume as is.
        musicSlider = new Slider(0f, 1f, 0.02f, false,
            AppSpecificUtils.getDefaultSliderStyle(sliderDrawable, sliderKnobDrawable));
        soundSlider = new Slider(0f, 1f, 0.02f, false,
            AppSpecificUtils.getDefaultSliderStyle(sliderDrawable, sliderKnobDrawable));

        TextureRegionDrawable musicOffDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_MUSIC_OFF));
        TextureRegionDrawable musicOnDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_MUSIC_ON));
        musicButton = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(musicOffDrawable, null, musicOnDrawable, null));

        TextureRegionDrawable soundOffDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SOUND_OFF));
        TextureRegionDrawable soundOnDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SOUND_ON));
        soundButton = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(soundOffDrawable, null, soundOnDrawable, null));

        // Same reason as for the tab icons: the inner image must not take the hit away from the
        // button.
        musicButton.getImage().setTouchable(Touchable.disabled);
        soundButton.getImage().setTouchable(Touchable.disabled);

        musicTrackLockedButtons = new Array<>();
        musicTrackUnlockedButtons = new Array<>();
        playingTrackUnderlines = new Array<>();

        // One locked button, one unlocked button and one underline for each MusicTitle value, so
        // index i refers to the same track in all three arrays and in preferences.
        for (int i = 0; i < MusicSoundManager.MusicTitle.values().length; i++) {
            musicTrackLockedButtons.add(new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LOCKED_IMAGE)),
                    ColorUtils.OPACITY_80)
                .setBackground(buttonBackgroundPatch, null)
                .build()));
            // peek() is the button just added. The locked button takes no input, so only unlocked
            // tracks react to taps.
            musicTrackLockedButtons.peek().setTouchable(Touchable.disabled);
            musicTrackUnlockedButtons.add(new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch));

            // Copied into a final local so each listener keeps its own track index, not the loop
            // variable.
            final int finalI = i;
            clickListenerArrayMap.put(musicTrackUnlockedButtons.peek(), new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // The button has already toggled its own checked state, so onActiveMusicChange
                    // saves the new state of every track and not only this one. Any tap on a track
                    // also ends the unlock highlight.
                    onActiveMusicChange(finalI);
                    musicTrackHighlight.remove();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });

            playingTrackUnderlines.add(new Image(unitPixel));
        }
        // Info button beside the track row; tapping it shows the localized track help as a toast.
        musicTracksInfo = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.CREDITS_IMAGE)),
                null)
            .build());
        musicTracksInfo.setOrigin(Align.center);
        clickListenerArrayMap.put(musicTracksInfo, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                toast(myGame.localizationManager.getBundle().get(MyBundle.MUSIC_TRACKS_INFO.value));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Overlay that lights up whatever is under it. With blend factors DST_COLOR and ONE the
        // result is dst × src + dst. A black tint gives src 0, so the pixel stays as it is, and
        // any lighter tint brightens it by that amount.
        musicTrackHighlight = new Image(buttonBackgroundPatch, Scaling.fit) {
            // Scratch colour, so the actor's colour can be restored without allocating a new one
            // each frame.
            Color temp = new Color();

            @Override
            public void draw(Batch batch, float parentAlpha) {
                //brightens what lies beneath in proportion to the highlight colour
                batch.setBlendFunction(GL30.GL_DST_COLOR, GL30.GL_ONE);
                // Multiplying by parentAlpha changes the actor's own colour, so it is saved here
                // and restored after drawing. Otherwise the fade would compound from frame to
                // frame.
                temp.set(getColor());
                getColor().mul(parentAlpha);
                super.draw(batch, parentAlpha);
                setColor(temp);
                // Puts back the standard alpha blend, because the batch is shared and everything
                // drawn after this would otherwise also be additive.
                batch.setBlendFunction(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        // Covers the whole track button it gets added to in onFinishedShowing.
        musicTrackHighlight.setFillParent(true);
        musicTrackHighlight.setAlign(Align.center);
        musicTrackHighlight.setOrigin(Align.center);
        musicTrackHighlight.setTouchable(Touchable.disabled);
        musicTrackHighlight.setPosition(0f, 0f);
        musicTrackHighlight.setColor(Color.BLACK);
        // Repeats forever, with one second towards DARKEN_50 and one second back to black, so the
        // glow pulses with a two-second period.
        musicTrackHighlight.addAction(forever(sequence(
            color(ColorUtils.DARKEN_50, 1f, Interpolation.smooth),
            color(Color.BLACK, 1f, Interpolation.smooth)
        )));

        // The four toggle labels share the same style setup and a 0.95 scale, and are packed in
        // layoutTabsContent before the toggle rows are built.
        notificationLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        notificationLabel.setAlignment(Align.center);
        notificationLabel.setFontScale(0.95f);
        notificationToggle = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_OFF)),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_ON))
        ));

        darkModeLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        darkModeLabel.setAlignment(Align.center);
        darkModeLabel.setFontScale(0.95f);
        darkModeToggle = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_OFF)),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_ON))
        ));

        inventoryLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        inventoryLabel.setAlignment(Align.center);
        inventoryLabel.setFontScale(0.95f);
        // Unlike the other toggles, this one uses two separate images, each tinted with the
        // default foreground colour.
        inventoryToggle = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INVENTORY_UP)),
            ColorUtils.DEFAULT_FOREGROUND_COLOR,
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INVENTORY_DOWN)),
            ColorUtils.DEFAULT_FOREGROUND_COLOR
        ));

        hapticLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hapticLabel.setAlignment(Align.center);
        hapticLabel.setFontScale(0.95f);
        hapticToggle = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_OFF)),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_ON))
        ));

        // Icon size for the three image-and-text buttons, 1.2 times the shared pop-up icon size.
        float imageButtonSize = AbstractPopUpButton.IMAGE_SIZE * 1.2f;
        googlePlayButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_CONTROLLER)), buttonBackgroundPatch);
        // Drops the default child layout and adds the image and label again with a row between
        // them, so the icon sits above its caption with 40 units below it.
        googlePlayButton.clearChildren();
        googlePlayButton.add(googlePlayButton.getImage()).align(Align.center).size(imageButtonSize).padBottom(40f);
        googlePlayButton.row();
        googlePlayButton.add(googlePlayButton.getLabel()).align(Align.center);
        googlePlayButton.getImage().setTouchable(Touchable.disabled);
        googlePlayButton.getLabel().setTouchable(Touchable.disabled);

        achievementsButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS2)), buttonBackgroundPatch);
        achievementsButton.clearChildren();
        achievementsButton.add(achievementsButton.getImage()).align(Align.center).size(imageButtonSize).padBottom(40f);
        achievementsButton.row();
        achievementsButton.add(achievementsButton.getLabel()).align(Align.center);
        achievementsButton.getImage().setTouchable(Touchable.disabled);
        achievementsButton.getLabel().setTouchable(Touchable.disabled);

        privacyButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(),
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_PRIVACY)), buttonBackgroundPatch);
        privacyButton.clearChildren();
        privacyButton.add(privacyButton.getImage()).align(Align.center).size(imageButtonSize).padBottom(40f);
        privacyButton.row();
        privacyButton.add(privacyButton.getLabel()).align(Align.center);
        privacyButton.getImage().setTouchable(Touchable.disabled);
        privacyButton.getLabel().setTouchable(Touchable.disabled);

        // Both buttons share the rounded patch; their background colours are set in refreshColors.
        resetProgressButton = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        moreGames = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        moreGames.pad(30, 40, 30, 40);
        moreGames.getLabel().setTouchable(Touchable.disabled);

        // Wrapping text plus side padding keeps long translations of this label inside the
        // button's minimum width.
        resetProgressButton.getLabel().setWrap(true);
        resetProgressButton.getLabelCell().padLeft(40).padRight(40);
        resetProgressButton.getLabel().setTouchable(Touchable.disabled);


        // Any slider movement saves the volume and turns music on, then sets the button and slider
        // tint from whether the value is zero. Example: dragging to 0 stores volume 0, leaves
        // enabled true and unchecks the button. On the next show refreshAllValues computes
        // unchecked and saves enabled false.
        musicSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setMusicVolume(musicSlider.getValue());
                myGame.preferences.setMusicEnabled(true);
                if (musicSlider.getValue() == 0f) {
                    musicButton.setChecked(false);
                    musicSlider.setColor(ColorUtils.DARKEN_50);
                } else {
                    musicButton.setChecked(true);
                    musicSlider.setColor(ColorUtils.OPACITY_100);
                }

                // Makes the music manager apply the new volume and enabled flag at once.
                myGame.musicSoundManager.refreshMusicVolume();
            }
        };
        musicSlider.addListener(musicSliderListener);

        // Same rules as the music slider, but no manager is refreshed here; the new volume is only
        // saved in preferences.
        soundSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setSoundVolume(soundSlider.getValue());
                myGame.preferences.setSoundEnabled(true);
                if (soundSlider.getValue() == 0f) {
                    soundButton.setChecked(false);
                    soundSlider.setColor(ColorUtils.DARKEN_50);
                } else {
                    soundButton.setChecked(true);
                    soundSlider.setColor(ColorUtils.OPACITY_100);
                }
            }
        };
        soundSlider.addListener(soundSliderListener);

        // Checked state decides whether music is enabled, and the slider is dimmed when it is off.
        // refreshAllValues also calls this with a null event to sync the slider tint and the saved
        // flag without playing a click sound.
        clickListenerArrayMap.put(musicButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event != null) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                }
                if (musicButton.isChecked()) {
                    musicSlider.setColor(ColorUtils.OPACITY_100);
                    myGame.preferences.setMusicEnabled(true);
                } else {
                    musicSlider.setColor(ColorUtils.DARKEN_50);
                    myGame.preferences.setMusicEnabled(false);
                }

                myGame.musicSoundManager.refreshMusicVolume();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Same as the music button for sound. A null event again means a direct call from
        // refreshAllValues, so no sound is played.
        clickListenerArrayMap.put(soundButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event != null) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                }
                if (soundButton.isChecked()) {
                    soundSlider.setColor(ColorUtils.OPACITY_100);
                    myGame.preferences.setSoundEnabled(true);
                } else {
                    soundSlider.setColor(ColorUtils.DARKEN_50);
                    myGame.preferences.setSoundEnabled(false);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Saves the new choice, then updates user properties and tries to schedule the daily
        // reward notification so it follows the setting.
        clickListenerArrayMap.put(notificationToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setUserSettingNotificationEnabled(notificationToggle.isChecked());
                myGame.updateUserProperties();
                myGame.tryToScheduleDailyRewardNotification();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Saves the mode and then starts a theme transition. The theme is read back from
        // preferences, so it always matches what was just stored.
        clickListenerArrayMap.put(darkModeToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setDarkMode(darkModeToggle.isChecked());
                myGame.colorTheme.transitionThemeTo(myGame.preferences.isDarkMode() ?
                    ColorTheme.DARK_COLOR_THEME : ColorTheme.LIGHT_COLOR_THEME, true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Only saves the choice; nothing else reacts to it here.
        clickListenerArrayMap.put(hapticToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setHapticEnabled(hapticToggle.isChecked());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Both the level controller and the game screen redo their layout so the inventory moves
        // to its new place.
        clickListenerArrayMap.put(inventoryToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setInventoryBottomMode(inventoryToggle.isChecked());
                myGame.gameScreen.getLevelController().refreshGameLayout();
                myGame.gameScreen.refreshGameLayout();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // The branch follows the button's current text: if it reads the localized sign-out string,
        // it signs out and remembers the user chose this, and otherwise it starts a sign-in.
        // refreshGooglePlayButton sets that text from the login state. Only the sign-out branch
        // plays the click sound.
        clickListenerArrayMap.put(googlePlayButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value).contentEquals(googlePlayButton.getText())) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.platformServices.logout();
                    myGame.preferences.setIsUserSignedOutExplicitly(true, true);
                } else {
                    myGame.platformServices.login();
                    myGame.preferences.setIsUserSignedOutExplicitly(false, true);
                }
                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Opens the platform achievements view.
        clickListenerArrayMap.put(achievementsButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.platformServices.showAchievementsView();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Opens the ads privacy options form.
        clickListenerArrayMap.put(privacyButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.googleAdsServices.showGoogleUMPPrivacyOptionsForm();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Opens the separate reset-progress window rather than resetting here, so confirming
        // happens in that window.
        clickListenerArrayMap.put(resetProgressButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getResetProgressWindow());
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
     * Index 0 is a system-default button with a null locale, followed by one button per supported
     * language in enum order. That order is also the grid order built by recreateLanguagesTable.
     */
    private void initLanguageTable() {
        languageTable = new Table();
        languageTable.setTransform(false);
        languageTable.setOrigin(Align.center);
        languageTable.align(Align.center);

        languageButtons = new Array<>();
        languageGroup = new ButtonGroup<>();
        languageGroup.setMaxCheckCount(1);
        languageGroup.setMinCheckCount(1);


        //add system default language
        languageButtons.add(new LanguageButton(null, "", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch));

        LocalizationManager.SupportedLanguage[] supportedLanguages = LocalizationManager.SupportedLanguage.values();
        for (LocalizationManager.SupportedLanguage supportedLanguage : supportedLanguages) {
            BitmapFont font;
            // Korean, Simplified Chinese and Japanese each get their own font so each name can be
            // drawn in its own script; every other language shares one font.
            if (supportedLanguage == LocalizationManager.SupportedLanguage.KOREAN)
                font = myGame.localizationManager.getSmallKoreanLanguage();
            else if (supportedLanguage == LocalizationManager.SupportedLanguage.SIMPLIFIED_CHINESE)
                font = myGame.localizationManager.getSmallChineseLanguage();
            else if (supportedLanguage == LocalizationManager.SupportedLanguage.JAPANESE)
                font = myGame.localizationManager.getSmallJapaneseLanguage();
            else
                font = myGame.localizationManager.getSmallOthersLanguage();

            // Each button shows its own language's display text in a matching font, so only the
            // system-default button is re-localized in refreshLocalization.
            languageButtons.add(new LanguageButton(supportedLanguage.getLocale(), supportedLanguage.getDisplayText(), font, buttonBackgroundPatch));
        }

        for (LanguageButton languageButton : languageButtons) {
            languageButton.getLabel().setWrap(true);
            languageButton.getLabel().setFontScale(.85f);
            // Padding plus wrapping keeps longer names inside the fixed 620 by 220 cell from
            // recreateLanguagesTable.
            languageButton.getLabelCell().pad(40f);
            languageButton.getLabel().setTouchable(Touchable.disabled);
            languageGroup.add(languageButton);

            // By the time this runs the group has already checked the tapped button, so
            // onLanguageChange reads the new choice; user properties are then updated to match it.
            clickListenerArrayMap.put(languageButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLanguageChange();
                    myGame.updateUserProperties();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }
    }

    /**
     * Creates the social widgets and their listeners; refreshSocialPage does the actual layout so
     * it can be rebuilt when the config changes.
     */
    private void initSocialTable() {
        socialTable = new Table();
        socialTable.setTransform(false);
        socialTable.setOrigin(Align.center);
        socialTable.align(Align.center);

        communityMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        communityMessage.setWrap(true);
        communityMessage.setAlignment(Align.center);
        communityMessage.setTouchable(Touchable.disabled);

        communityMessageReward = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        communityMessageReward.setWrap(true);
        communityMessageReward.setAlignment(Align.center);
        communityMessageReward.setTouchable(Touchable.disabled);

        youtubeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_YOUTUBE)),
                null)
            .build());
        instagramButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INSTAGRAM)),
                null)
            .build());
        facebookButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_FACEBOOK)),
                null)
            .build());
        twitterButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TWITTER)),
                null)
            .build());
        emailButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_EMAIL)),
                null)
            .build());
        tiktokButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TIKTOK)),
                null)
            .build());

        // Padding that sets the button's minimum size around its label.
        contactUs = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        contactUs.pad(30, 40, 30, 40);
        contactUs.getLabel().setTouchable(Touchable.disabled);

        clickListenerArrayMap.put(contactUs, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "contactUs");
                Gdx.net.openURI("https://www.games.example/contact-us");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Five icons in a row with 70 units between them; packing here fixes the row width that
        // refreshSocialPage uses to cap the contact button.
        communityButtonsGroup.space(70f);
        communityButtonsGroup.setTransform(false);
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(tiktokButton);
        communityButtonsGroup.addActor(emailButton);
        communityButtonsGroup.pack();

        // Must come after the group is packed, since it reads communityButtonsGroup.getWidth().
        refreshSocialPage();

        // Logs the tap, then opens a store page picked by platform type; on any other platform
        // nothing is opened.
        clickListenerArrayMap.put(moreGames, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGames");
                if (Gdx.app.getType().equals(Application.ApplicationType.Android))
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                else if (Gdx.app.getType().equals(Application.ApplicationType.iOS))
                    Gdx.net.openURI("https://apps.apple.com/us/developer/example-games/idDEVELOPER_ID");
                else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
                    Gdx.net.openURI("https://store.steampowered.com/curator/CURATOR_ID-Example-Games/#browse");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Each social button opens its page and then logs an analytics event named after the
        // platform.
        clickListenerArrayMap.put(youtubeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/CHANNEL_ID");
                userHasFollowedSocialPlatform("youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(instagramButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/example.games");
                userHasFollowedSocialPlatform("instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(twitterButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                userHasFollowedSocialPlatform("twitter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(facebookButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/ExampleGames/");
                userHasFollowedSocialPlatform("facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(emailButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://eepurl.com/NEWSLETTER_ID");
                userHasFollowedSocialPlatform("newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(tiktokButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.tiktok.com/@example.games");
                userHasFollowedSocialPlatform("tiktok");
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
     * Rebuilds the page from scratch, so calling it again does not duplicate rows. The reward
     * message is shown only while the config enables it and the user has not yet received the
     * follow reward.
     */
    private void refreshSocialPage() {
        socialTable.clearChildren();

        socialTable.add(communityMessage).grow();
        socialTable.row();

        if (GlobalConstants.getInstance().settingsConfig.isSubscribeButtonEnabled() && !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            socialTable.add(communityMessageReward).grow().pad(75f, 0f, 0f, 0f);
            socialTable.row();
        }
        socialTable.add(communityButtonsGroup).pad(160, 0, 160, 0);
        socialTable.row();
        // The contact button stretches across the cell but is no wider than 1.1 times the icon
        // row. Example: a 1000-wide row caps it at 1100.
        socialTable.add(contactUs).fillX().maxWidth(communityButtonsGroup.getWidth() * 1.1f).height(220);
    }

    /**
     * Only logs an analytics event with the platform name; no reward is given or recorded here.
     */
    private void userHasFollowedSocialPlatform(String platform) {
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, platform);
    }

    /**
     * Unlike the other pages, the credits layout is built once here and never rebuilt. The
     * soundtrack rows depend on the config flag as read at that moment, so later config changes do
     * not add or remove them.
     */
    private void initCreditsTable() {
        creditsTable = new Table();
        creditsTable.setTransform(false);
        creditsTable.setOrigin(Align.center);
        creditsTable.align(Align.center);

        titleLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        designedBy = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        designerName = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        soundtrack = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        soundtrackName = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        soundtrackAuthor = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());

        titleLabel.setFontScale(1f);
        designedBy.setFontScale(1f);
        soundtrack.setFontScale(1f);
        soundtrackAuthor.setFontScale(1f);

        // Names use the medium font shrunk to 0.9, while the captions above them use the small
        // font at full scale.
        designerName.setFontScale(0.9f);
        soundtrackName.setFontScale(0.9f);
        soundtrackName.setAlignment(Align.center);

        website = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        website.pad(30, 40, 30, 40);
        website.getLabel().setTouchable(Touchable.disabled);

        // Logs the tap under the same analytics event as the store button, with "website" as its
        // parameter, then opens the web page.
        clickListenerArrayMap.put(website, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "website");
                Gdx.net.openURI("https://www.games.example/");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });


        creditsTable.add(titleLabel).padBottom(130);
        creditsTable.row();

        creditsTable.add(designedBy).padBottom(20);
        creditsTable.row();
        creditsTable.add(designerName).padBottom(130);
        creditsTable.row();
        // The store button is at least 1200 by 220, whatever the length of its text.
        creditsTable.add(moreGames).padBottom(60).minSize(1200, 220);
        creditsTable.row();

        if (GlobalConstants.getInstance().settingsConfig.isCreditsShowingMusicEnabled()) {
            creditsTable.add(soundtrack).padBottom(20);
            creditsTable.row();
            creditsTable.add(soundtrackName).padBottom(40);
            creditsTable.row();
            creditsTable.add(soundtrackAuthor);
        }

        // Packed here once; layoutTabsContent sets only its width after this.
        creditsTable.pack();
    }


    /**
     * Attaches each listener from the map to its actor. The map holds one listener per actor, so
     * each actor gets exactly one of them.
     */
    private void addClickListeners() {
        for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap.entries()) {
            entry.key.addListener(entry.value);
        }
    }

    /**
     * Drag and fling handling for the page container. A pan moves all pages with the finger. On
     * release they snap to the nearest page, and a fast fling moves one page instead.
     */
    private void addFlickListeners() {
        ActorGestureListener flickListener = new ActorGestureListener() {
            // Centre x of the first page when the current drag began, taken from its position at
            // that moment.
            float startingOffset;
            // Set by fling so the touchUp that follows does not also snap to a page.
            boolean flingActivated = false;
            // Sum of pan deltas for the current drag; zero means no pan has happened since the
            // last touch up.
            Vector2 panTotal = new Vector2();
            Actor touchDownTarget;

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("FLING: " + velocityX + "  " + velocityY);
                // Needs more than 1000 units per second sideways. A positive velocity means the
                // finger moved right, which shows the previous page; a negative one shows the
                // next.
                if (velocityX > 1_000) {
                    flingActivated = true;
                    swipeRight();
                } else if (velocityX < -1_000) {
                    flingActivated = true;
                    swipeLeft();
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH DOWN: x, y: %s, %s\n", x, y);
                // The actor hit at touch down. Cancelling on a slider lets the knob be dragged
                // without the page moving with it.
                touchDownTarget = getTouchDownTarget();
                if (touchDownTarget instanceof Slider) {
                    getGestureDetector().cancel();
                }
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // The first pan event of a drag records where the pages started, so every later
                // step uses the same base plus the running total.
                if (panTotal.isZero()) {
                    startingOffset = tabContentTables.first().getX(Align.center);
                }
                panTotal.add(deltaX, deltaY);

                panning(panTotal, startingOffset);

                // Once the finger is panning, cancelling all click listeners stops a button
                // pressed at the start of the drag from firing on release.
                cancelAllButtonsListeners();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH UP: x, y: %s, %s\n", x, y);

                // Snaps only after a real pan that was not a fling, since a fling has already
                // chosen its page; the state is then reset for the next touch.
                if (!flingActivated && !panTotal.isZero()) touchUp();
                flingActivated = false;
                panTotal.setZero();
            }

            // Moves page i to i × W + start + dx, clamped so the first and last pages can never be
            // dragged past the centre. Example with W = 1000 and four pages: page 0 may range from
            // -2500 to 500. Starting on settings at 500, a drag of +200 gives 700, which is
            // clamped back to 500.
            private void panning(Vector2 panTotal, float startingOffset) {
                for (Table contentTable : tabContentTables) {
                    // Stops any snap animation still running, so the finger and the animation do
                    // not both move the pages.
                    contentTable.clearActions();
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    float min = contentGroup.getWidth() / 2f + (i - (tabContentTables.size - 1)) * contentGroup.getWidth();
                    float max = contentGroup.getWidth() / 2f + i * contentGroup.getWidth();
                    tabContentTables.get(i).setPosition(MathUtils.clamp(i * contentGroup.getWidth() + startingOffset + panTotal.x, min, max),
                        contentGroup.getHeight() * 0.5f, Align.center);
                }
            }

            // Cancels both the window's listener and the button's own click listener, so the press
            // neither fires nor leaves the button drawn as pressed.
            private void cancelAllButtonsListeners() {
                for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap.entries()) {
                    entry.value.cancel();
                    if (entry.key instanceof Button)
                        ((Button) entry.key).getClickListener().cancel();
                }
            }

            private void touchUp() {
                // Picks the page from the first page's centre x: |floor(x / W)|. With W = 1000, a
                // centre in (0, 1000) gives 0 (settings) and one in [-1000, 0) gives 1
                // (languages). Starting from 500, a drag just past half a page to the left, to -1,
                // already selects languages.
                switch ((int) Math.abs(Math.floor(tabContentTables.get(0).getX(Align.center) / contentGroup.getWidth()))) {
                    case 0:
                        settingsTab.setChecked(true);
                        break;
                    case 1:
                        languageTab.setChecked(true);
                        break;
                    case 2:
                        socialTab.setChecked(true);
                        break;
                    case 3:
                        creditsTab.setChecked(true);
                        break;
                }
                // Forced, because the checked tab may not have changed but the pages still have to
                // slide back from where the drag left them.
                onTabsChange(true, true);
            }

            // Moves to the previous tab. On the first tab nothing changes, and the non-forced
            // onTabsChange then does nothing.
            private void swipeRight() {
                if (tabGroup.getChecked().equals(languageTab)) {
                    settingsTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(creditsTab)) {
                    socialTab.setChecked(true);
                }
                onTabsChange(true);
            }

            // Moves to the next tab. On the last tab nothing changes.
            private void swipeLeft() {
                if (tabGroup.getChecked().equals(settingsTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(languageTab)) {
                    socialTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    creditsTab.setChecked(true);
                }
                onTabsChange(true);
            }
        };
        // A touch that moves less than 20 units is still taken as a tap and not as a pan, so
        // slight finger movement does not block button clicks.
        flickListener.getGestureDetector().setTapSquareSize(20f);
        // Attached to the clipping container, so it gets touches anywhere on the pages, including
        // touches that start on a button.
        contentGroupContainer.addListener(flickListener);
    }

    /**
     * Non-forced variant: onTabsChange then only acts when the highlight is not already over the
     * checked tab.
     */
    private void onTabsChange(boolean animated) {
        onTabsChange(false, animated);
    }

    /**
     * Sets tab opacities, then moves the highlight under the checked tab and puts page i at centre
     * W/2 + (i − checked) × W, either animated or at once. Example with W = 1000 and the social
     * tab checked (index 2): the page centres become -1500, -500, 500 and 1500, so only page 2 is
     * inside the clip.
     */
    private void onTabsChange(boolean forceChange, boolean animated) {
        // When not forced, the comparison skips all work once the highlight already sits under the
        // checked tab.
        if (forceChange || selectedTab.getX(Align.center) != tabGroup.getChecked().getX(Align.center)) {
            // Clearing running actions first keeps an unfinished slide from carrying on towards an
            // old target.
            selectedTab.clearActions();

            for (Table table : tabContentTables) {
                table.clearActions();
            }

            for (Button button : tabGroup.getButtons()) {
                button.getColor().a = button.isChecked() ? 1f : UNSELECTED_TAB_OPACITY;
            }

            if (animated) {
                if (tabGroup.getChecked() != null) {
                    selectedTab.addAction(Actions.moveToAligned(tabGroup.getChecked().getX(Align.center), selectedTab.getY(Align.center),
                        Align.center, TRANSITION_SPEED, Interpolation.pow3Out));
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    int relativeIndex = i - tabGroup.getCheckedIndex();
                    // Each page ignores touches during its slide and is touchable again once it
                    // has arrived, so taps cannot land on buttons that are still moving.
                    tabContentTables.get(i).addAction(sequence(
                        touchable(Touchable.disabled),
                        moveToAligned(contentGroup.getWidth() / 2f + relativeIndex * contentGroup.getWidth(),
                            contentGroup.getHeight() * 0.5f, Align.center, TRANSITION_SPEED, Interpolation.pow3Out),
                        touchable(Touchable.enabled)));
                }
            } else {
                // Layout path with no animation; reconstruct and layoutTabsContent use it to place
                // everything directly.
                if (tabGroup.getChecked() != null) {
                    selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    int relativeIndex = i - tabGroup.getCheckedIndex();
                    tabContentTables.get(i).setPosition(contentGroup.getWidth() / 2f + relativeIndex * contentGroup.getWidth(),
                        contentGroup.getHeight() * 0.5f, Align.center);
                }
            }
        }
    }


    /**
     * Saves the checked state of every track button, locked tracks included, then tells the
     * manager which track was tapped so the playlist is rebuilt starting from it.
     */
    private void onActiveMusicChange(final int index) {
        for (int i = 0; i < musicTrackUnlockedButtons.size; i++) {
            myGame.preferences.setTrackActive(i, musicTrackUnlockedButtons.get(i).isChecked());
        }
        myGame.musicSoundManager.refreshPlayList(index, true);
    }

    /**
     * Sets the track buttons from preferences and shows only the underline of the current track.
     * If no track is playing, every underline is hidden.
     */
    private void refreshMusicTracksButtons() {
        for (int i = 0; i < musicTrackUnlockedButtons.size; i++) {
            musicTrackUnlockedButtons.get(i).setChecked(myGame.preferences.isTrackActive(i));
        }
        for (int i = 0; i < playingTrackUnderlines.size; i++) {
            playingTrackUnderlines.get(i).setVisible(myGame.musicSoundManager.getCurrentMusicTitle() != null
                && myGame.musicSoundManager.getCurrentMusicTitle().getId() == i);
        }
    }
    /**
     * The system-default choice stores an empty language and loads fonts for the device's default
     * locale. Any other choice stores its locale's language code and loads fonts for that locale.
     */
    private void onLanguageChange() {
        myGame.preferences.setLanguage(languageGroup.getChecked().getLocale() == null ? "" : languageGroup.getChecked().getLocale().getLanguage());
        myGame.localizationManager.loadFonts(languageGroup.getChecked().getLocale() == null ? Locale.getDefault() : languageGroup.getChecked().getLocale());
    }

    /**
     * A null or empty preference selects the system-default button. Otherwise the first
     * non-default button whose locale language equals the preference is checked, and if none
     * matches the selection is left as it is. The group matches buttons by their text, so the
     * button texts must be distinct.
     */
    public void refreshLanguageButtons() {
        if (myGame.preferences.getLanguage() == null || myGame.preferences.getLanguage().isEmpty()) {
            languageGroup.setChecked(languageButtons.first().getText().toString());
        } else {
            for (LanguageButton languageButton : languageButtons) {
                if (!languageButton.isSystemDefault() && languageButton.getLocale().getLanguage().equals(myGame.preferences.getLanguage())) {
                    languageGroup.setChecked(languageButton.getText().toString());
                    break;
                }
            }
        }
    }


    /**
     * The text set here is what the sign-in button's click handler compares against, so it must be
     * called whenever the login state may have changed. The layout is refreshed because the text
     * length can change.
     */
    public void refreshGooglePlayButton() {
        if (myGame.platformServices.isLoggedIn()) {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value));
        } else {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        }
        refreshLayout();
    }

    /**
     * Copies all stored settings into the widgets. It runs on every show and ends by reloading
     * fonts for the stored language.
     */
    private void refreshAllValues() {
        // setValue fires a ChangeEvent. With the listeners attached, that event would write the
        // value back and set enabled to true, which would turn music or sound back on whenever the
        // window opens.
        musicSlider.removeListener(musicSliderListener);
        soundSlider.removeListener(soundSliderListener);

        musicSlider.setValue(myGame.preferences.getMusicVolume());
        soundSlider.setValue(myGame.preferences.getSoundVolume());

        musicSlider.addListener(musicSliderListener);
        soundSlider.addListener(soundSliderListener);


        // A button counts as on only if its volume is non-zero and it is enabled. Calling its
        // listener directly with a null event then sets the slider tint and saves the same flag
        // back. Example: volume 0 with enabled true gives an unchecked button and saves enabled
        // false.
        musicButton.setChecked(myGame.preferences.getMusicVolume() != 0f && myGame.preferences.isMusicEnabled());
        soundButton.setChecked(myGame.preferences.getSoundVolume() != 0f && myGame.preferences.isSoundEnabled());
        clickListenerArrayMap.get(musicButton).clicked(null, 0, 0);
        clickListenerArrayMap.get(soundButton).clicked(null, 0, 0);

        refreshMusicTracksButtons();

        refreshLanguageButtons();

        refreshGooglePlayButton();

        notificationToggle.setChecked(myGame.preferences.isUserSettingNotificationEnabled());

        darkModeToggle.setChecked(myGame.preferences.isDarkMode());

        hapticToggle.setChecked(myGame.preferences.isHapticEnabled());

        inventoryToggle.setChecked(myGame.preferences.isInventoryBottomMode());

        // Called again on every show, so the saved language and the loaded fonts follow the
        // checked language button.
        onLanguageChange();
    }

    @Override
    protected void onShow() {
        // Updates achievements here only if that has not happened yet in this session; then the
        // window's values are refreshed.
        if (!myGame.didCheckAchievementDuringSession) {
            myGame.updateAllAchievements();
        }
        refreshAllValues();
    }

    @Override
    protected void onFinishedShowing() {
        // Runs only for a pending unlock whose track is now unlocked in preferences. The request
        // is cleared before the cell lookup, so when the locked button is not in the layout the
        // animation is dropped and not tried again.
        if (willAnimateUnlockTrack && myGame.preferences.isTrackUnlocked(animationUnlockingTrackId)) {
            willAnimateUnlockTrack = false;

            Cell cell = musicTracksTable.getCell(musicTrackLockedButtons.get(animationUnlockingTrackId));
            if (cell == null) return;
            musicTrackLockedButtons.get(animationUnlockingTrackId).getImage().setOrigin(Align.center);
            // The lock icon grows to 4× over 0.8 s while fading out over 0.7 s. The cell then
            // takes the unlocked button, which gets the pulsing highlight and a label fading in
            // over 0.5 s.
            musicTrackLockedButtons.get(animationUnlockingTrackId).getImage().addAction(Actions.sequence(
                Actions.parallel(
                    Actions.scaleTo(4f, 4f, 0.8f, Interpolation.exp5Out),
                    Actions.fadeOut(0.7f, Interpolation.fade)
                ),
                Actions.run(() -> {
                    cell.setActor(musicTrackUnlockedButtons.get(animationUnlockingTrackId));

                    musicTrackUnlockedButtons.get(animationUnlockingTrackId).addActor(musicTrackHighlight);
                    musicTrackUnlockedButtons.get(animationUnlockingTrackId).getLabel().getColor().a = 0f;
                    musicTrackUnlockedButtons.get(animationUnlockingTrackId).getLabel().addAction(Actions.sequence(
                        Actions.fadeIn(0.5f, Interpolation.fade)
                    ));

                    // Puts the locked button's scale and alpha back so it looks normal if it is
                    // shown again later.
                    musicTrackLockedButtons.get(animationUnlockingTrackId).getImage().setScale(1f);
                    musicTrackLockedButtons.get(animationUnlockingTrackId).getImage().getColor().a = 1f;
                })
            ));
        }
    }

    @Override
    protected void onHide() {
        // Ends any unlock highlight, so it is not still attached when the window opens again.
        musicTrackHighlight.remove();
    }

    /**
     * Only records the request. layoutTabsContent keeps the locked button in the layout for this
     * track, and onFinishedShowing later swaps it in with the animation.
     */
    public void unlockAndHighlightTrackOnOpen(int trackIndex) {
        willAnimateUnlockTrack = true;
        animationUnlockingTrackId = trackIndex;
    }

    @Override
    protected void refreshConfig() {
        // Only the social page depends on the config at runtime; the credits page keeps the layout
        // it was built with.
        refreshSocialPage();
    }

    @Override
    protected void refreshLocalization() {
        // Changing the font in the shared style does not update the label on its own; passing the
        // style back through setStyle makes the label use the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.SETTINGS.value));

        for (int i = 0; i < musicTrackUnlockedButtons.size; i++) {
            musicTrackUnlockedButtons.get(i).getStyle().font = myGame.localizationManager.getSmallFont();
            musicTrackUnlockedButtons.get(i).setStyle(musicTrackUnlockedButtons.get(i).getStyle());
            // Track buttons show CommonUtils.toRoman(i + 1), so the numbering starts at 1 and not
            // 0.
            musicTrackUnlockedButtons.get(i).setText(CommonUtils.toRoman(i + 1));
        }

        notificationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        notificationLabel.setStyle(notificationLabel.getStyle());
        notificationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value));

        darkModeLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        darkModeLabel.setStyle(darkModeLabel.getStyle());
        darkModeLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.DARK_MODE_LABEL.value));

        inventoryLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        inventoryLabel.setStyle(inventoryLabel.getStyle());
        inventoryLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.INVENTORY_LABEL.value));

        hapticLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hapticLabel.setStyle(hapticLabel.getStyle());
        hapticLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.HAPTIC_LABEL.value));

        privacyButton.getStyle().font = myGame.localizationManager.getSmallFont();
        privacyButton.setStyle(privacyButton.getStyle());
        privacyButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value));

        googlePlayButton.getStyle().font = myGame.localizationManager.getSmallFont();
        googlePlayButton.setStyle(googlePlayButton.getStyle());
        // Always resets to the sign-in text; refreshGooglePlayButton, called on each show,
        // replaces it according to the login state.
        googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));

        achievementsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        achievementsButton.setStyle(achievementsButton.getStyle());
        achievementsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value));

        resetProgressButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resetProgressButton.setStyle(resetProgressButton.getStyle());
        resetProgressButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value));

        // Only the system-default button is translated; the other language buttons keep their own
        // names and fonts.
        languageButtons.first().getStyle().font = myGame.localizationManager.getSmallFont();
        languageButtons.first().setStyle(languageButtons.first().getStyle());
        languageButtons.first().setText(myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value));

        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));

        communityMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessage.setStyle(communityMessage.getStyle());
        communityMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value));
        communityMessageReward.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessageReward.setStyle(communityMessageReward.getStyle());
        // The reward text is a format string filled with the reward amount from the config.
        communityMessageReward.setText(String.format(
            myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE_REWARD.value),
            GlobalConstants.getInstance().settingsConfig.getSubscribeButtonReward()));

        titleLabel.getStyle().font = myGame.localizationManager.getLargeFont();
        titleLabel.setStyle(titleLabel.getStyle());
        titleLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE_UPPERCASE.value));

        designedBy.getStyle().font = myGame.localizationManager.getSmallFont();
        designedBy.setStyle(designedBy.getStyle());
        designedBy.setText(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value));

        designerName.getStyle().font = myGame.localizationManager.getMediumFont();
        designerName.setStyle(designerName.getStyle());
        designerName.setText(myGame.localizationManager.getBundle().get(MyBundle.MIRIRO_STUDIO.value));

        website.getStyle().font = myGame.localizationManager.getSmallFont();
        website.setStyle(website.getStyle());
        website.setText(myGame.localizationManager.getBundle().get(MyBundle.WEBSITE.value));

        contactUs.getStyle().font = myGame.localizationManager.getSmallFont();
        contactUs.setStyle(contactUs.getStyle());
        contactUs.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTACT_US.value));

        soundtrack.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrack.setStyle(soundtrack.getStyle());
        soundtrack.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value));

        soundtrackName.getStyle().font = myGame.localizationManager.getMediumFont();
        soundtrackName.setStyle(soundtrackName.getStyle());
        soundtrackName.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value));

        soundtrackAuthor.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrackAuthor.setStyle(soundtrackAuthor.getStyle());
        // The author line is a localized preposition format filled with the localized author name.
        soundtrackAuthor.setText(String.format(
            myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value),
            myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value)
        ));
    }

    @Override
    protected void refreshColors() {
        // Action buttons take the theme's call-to-action colour; language buttons get the default
        // background, and only the checked one is highlighted.
        resetProgressButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        achievementsButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        website.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        contactUs.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        moreGames.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        for (LanguageButton languageButton : languageButtons) {
            languageButton.setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
        }
        // Relies on exactly one language button being checked, which the group's check counts
        // ensure once a button has been checked.
        languageGroup.getChecked().setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        // Active tracks get the call-to-action colour and inactive ones the default background, so
        // the colours follow the checked state set by refreshMusicTracksButtons.
        for (MyTextButton musicTrackUnlockedButton : musicTrackUnlockedButtons) {
            if (musicTrackUnlockedButton.isChecked()) {
                musicTrackUnlockedButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
            } else {
                musicTrackUnlockedButton.setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
            }
        }
        for (Image playingTrackUnderline : playingTrackUnderlines) {
            playingTrackUnderline.setColor(myGame.colorTheme.CALL_TO_ACTION);
        }
    }

    /**
     * Lays out the tab strip and the pages before adding them to the window rows, so pack()
     * measures their final sizes. It then makes sure a tab is checked and places the pages without
     * animation.
     */
    @Override
    protected void reconstruct() {
        layoutTabsGroup();
        layoutTabsContent();

        divider.setDividerWidth(getWidth());
        clearChildren();
        // The title may be up to 80% of the window width.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(tabsGroup).pad(0, 0, 80, 0);
        row();
        add(contentGroupContainer).pad(0, 0, 40, 0);
        row();
        pack();

        // Before the first tab is checked, getChecked() is null, so the settings tab becomes the
        // starting page.
        if (tabGroup.getChecked() == null) {
            settingsTab.setChecked(true);
        }
        onTabsChange(true, false);
        refreshPosition();
        addCloseButton();
    }

    /**
     * Splits a strip 240 units high into four equal cells. Each icon takes 80% of its cell and is
     * centred in it, and the highlight fills a whole cell. Example: a 1600-wide window gives
     * 400-wide cells with icons of 320 by 192 centred at 200, 600, 1000 and 1400.
     */
    private void layoutTabsGroup() {
        tabsGroup.setSize(getWidth(), 240);
        tabsGroup.setVisible(true);

        float tabHeight = tabsGroup.getHeight();
        float tabWidth = tabsGroup.getWidth() / TABS_COUNT;
        // The height is fixed at 240, so this is 240 / 245 ≈ 0.98; scale is never 1, and transform
        // is always enabled on the icons.
        float scale = Math.min(1, tabHeight / 245f);
        float sizeFactor = 0.8f;
        settingsTab.setSize(tabWidth * sizeFactor, tabHeight * sizeFactor);
        settingsTab.setPosition(tabWidth / 2f, tabsGroup.getHeight() / 2f, Align.center);
        settingsTab.setTransform(scale != 1);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(scale);

        languageTab.setSize(tabWidth * sizeFactor, tabHeight * sizeFactor);
        languageTab.setPosition(tabWidth + tabWidth / 2f, tabsGroup.getHeight() / 2f, Align.center);
        languageTab.setTransform(scale != 1);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(scale);

        socialTab.setSize(tabWidth * sizeFactor, tabHeight * sizeFactor);
        socialTab.setPosition(tabWidth * 2f + tabWidth / 2f, tabsGroup.getHeight() / 2f, Align.center);
        socialTab.setTransform(scale != 1);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(scale);

        creditsTab.setSize(tabWidth * sizeFactor, tabHeight * sizeFactor);
        creditsTab.setPosition(tabWidth * 3f + tabWidth / 2f, tabsGroup.getHeight() / 2f, Align.center);
        creditsTab.setTransform(scale != 1);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(scale);

        selectedTab.setSize(tabWidth, tabHeight);
        // Puts the highlight under the checked tab right away when the width changes; onTabsChange
        // later moves it the same way.
        if (tabGroup.getChecked() != null) {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }

        // Adding an actor that is already a child moves it to the end instead of adding it twice,
        // so repeated layouts keep the highlight below the four icons.
        tabsGroup.addActor(selectedTab);
        tabsGroup.addActor(settingsTab);
        tabsGroup.addActor(languageTab);
        tabsGroup.addActor(socialTab);
        tabsGroup.addActor(creditsTab);
    }

    /**
     * Rebuilds every page layout for the current width, sizes the paging container to fit the
     * tallest of the settings and language pages, and places all four pages.
     */
    private void layoutTabsContent() {
        final float TABS_SPACING_HORIZONTAL = 80f;
        final float TABS_SPACING_VERTICAL = 75f;

        // Half of the knob width, used as left padding on each toggle.
        float knobOffset = musicSlider.getStyle().knob.getMinWidth() / 2f;
        notificationLabel.pack();
        darkModeLabel.pack();
        inventoryLabel.pack();
        hapticLabel.pack();

        musicTracksTable.clearChildren();
        musicTracksTable.padTop(40f);
        musicTracksTable.defaults().padLeft(20f).padRight(20f);
        for (int i = 0; i < musicTrackLockedButtons.size; i++) {
            // A track shows its locked button while it is still locked, or while its unlock
            // animation is pending so that onFinishedShowing can swap it in the same cell.
            if (!myGame.preferences.isTrackUnlocked(i) || (willAnimateUnlockTrack && animationUnlockingTrackId == i))
                musicTracksTable.add(musicTrackLockedButtons.get(i)).size(130f);
            else musicTracksTable.add(musicTrackUnlockedButtons.get(i)).size(130f);
        }
        musicTracksTable.row();
        // Second row with one underline under each track, each 130 wide to match the button above
        // it.
        for (int i = 0; i < musicTrackLockedButtons.size; i++) {
            musicTracksTable.add(playingTrackUnderlines.get(i)).fill().width(130f).height(10f).padTop(20f);
        }
        musicTracksInfo.getImage().setOrigin(Align.center);
        musicTracksInfo.getImage().setScale(0.8f);

        musicTable.clearChildren();
        musicTable.add(musicButton).size(110f).pad(0, 20f, 0, 60f).align(Align.right);
        musicTable.add(musicSlider).width(900f).height(110f);
        // Empty cells keep three columns in every row, so the sound row, the music row and the
        // track row beneath it line up: button, slider or tracks, then the info column.
        musicTable.add().size(130f).padLeft(15f);
        musicTable.row();
        musicTable.add().size(110f).pad(0, 20f, 0, 60f).align(Align.right);
        musicTable.add(musicTracksTable);
        musicTable.add(musicTracksInfo).size(130f).padLeft(15f);

        soundTable.clearChildren();
        soundTable.add(soundButton).size(110f).pad(0f, 20f, 0f, 60f).align(Align.right);
        soundTable.add(soundSlider).width(900f).height(110f);
        soundTable.add().size(130f).padLeft(15f);

        togglesTable.clearChildren();
        togglesTable.add(inventoryLabel).pad(0, 0, TABS_SPACING_VERTICAL, TABS_SPACING_HORIZONTAL).align(Align.right);
        togglesTable.add(inventoryToggle).pad(0, knobOffset, TABS_SPACING_VERTICAL, 0).align(Align.center);
        togglesTable.row();
        togglesTable.add(darkModeLabel).pad(0, 0, TABS_SPACING_VERTICAL, TABS_SPACING_HORIZONTAL).align(Align.right);
        togglesTable.add(darkModeToggle).pad(0, knobOffset, TABS_SPACING_VERTICAL, 0).align(Align.left);
        togglesTable.row();
        togglesTable.add(hapticLabel).pad(0, 0, TABS_SPACING_VERTICAL, TABS_SPACING_HORIZONTAL).align(Align.right);
        togglesTable.add(hapticToggle).pad(0, knobOffset, TABS_SPACING_VERTICAL, 0).align(Align.left);
        togglesTable.row();
        togglesTable.add(notificationLabel).pad(0, 0, 0, TABS_SPACING_HORIZONTAL).align(Align.right);
        togglesTable.add(notificationToggle).pad(0, knobOffset, 0, 0).align(Align.left);

        settingsTable.clearChildren();
        settingsTable.add(soundTable).padBottom(100f);
        settingsTable.row();
        settingsTable.add(musicTable).padBottom(130f);
        settingsTable.row();
        settingsTable.add(togglesTable).padBottom(70f);
        settingsTable.row();

        googlePlayButton.getLabel().setFontScale(0.65f);
        achievementsButton.getLabel().setFontScale(0.65f);
        privacyButton.getLabel().setFontScale(0.65f);
        resetProgressButton.getLabel().setFontScale(0.65f);

        bottomButtons.clear();
        bottomButtons.defaults().minSize(500f, 325f);
        // Only Android gets the sign-in button; on every other platform the row holds just the
        // achievements and privacy buttons.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            bottomButtons.add(achievementsButton).padRight(40f);
            bottomButtons.add(googlePlayButton).padRight(40f);
            bottomButtons.add(privacyButton).padRight(0f);
        } else {
            bottomButtons.add(achievementsButton).padRight(40f);
            bottomButtons.add(privacyButton).padRight(0f);
        }
        bottomButtons.pack();
        settingsTable.add(bottomButtons).colspan(2).pad(80, 0, 0, 0);
        settingsTable.row();
        settingsTable.add(resetProgressButton).colspan(2).minSize(500f, 325f).pad(60, 0, 0, 0);
        settingsTable.row();

        settingsTable.pack();
        settingsTable.setOrigin(Align.center);

        recreateLanguagesTable();

        // Height is the larger of the settings and language preferred heights plus 10%. Example:
        // 2400 and 1500 give 2640. The social and credits pages are not included in this measure.
        contentGroup.setSize(getWidth(), Math.max(settingsTable.getPrefHeight(), languageTable.getPrefHeight()) * 1.1f);
        contentGroupContainer.setSize(contentGroup.getWidth(), contentGroup.getHeight());
        contentGroupContainer.setVisible(true);

        // Those two pages are narrower than the container, at 70% and 80% of its width, so they
        // keep side margins.
        socialTable.setWidth(contentGroup.getWidth() * 0.7f);
        creditsTable.setWidth(contentGroup.getWidth() * 0.8f);

        // Re-adding existing children keeps one copy of each, placed in this order.
        contentGroup.addActor(settingsTable);
        contentGroup.addActor(languageTable);
        contentGroup.addActor(socialTable);
        contentGroup.addActor(creditsTable);

        // Places the pages for the new container size straight away; reconstruct calls it again
        // after packing the window.
        onTabsChange(true, false);
    }

    /**
     * Two buttons per row: a new row starts after each odd index. With seven buttons that gives
     * rows of 2, 2, 2 and 1.
     */
    private void recreateLanguagesTable() {
        languageTable.clearChildren();
        for (int i = 0; i < languageButtons.size; i++) {
            languageTable.add(languageButtons.get(i)).space(20).size(620f, 220f);
            if (i % 2 == 1) {
                languageTable.row();
            }
        }
        languageTable.pack();
    }

    /**
     * Within this class it only supplies TABS_COUNT; which tab is shown comes from tabGroup, not
     * from this enum.
     */
    public enum Tab {
        SETTINGS,
        LANGUAGES,
        SOCIAL,
        CREDITS
    }
}
