/*
 * Keeps the asset paths for a libGDX AssetManager and queues them in phases. The loading atlas is
 * queued first, then the main sounds, music, atlases and particle effects, and the locale bundle
 * is swapped whenever the language changes. Atlas regions and nine-patches are handed out through
 * lazily filled caches keyed by enum. A few textures are built from pixmaps in the constructor;
 * this class owns them and dispose releases them along with the manager. The constructor must run
 * before loadMain, because it fills the particle and skin descriptors that loadMain queues. Each
 * getter also needs the manager to have finished loading the matching asset, since
 * AssetManager.get throws for an asset that is not loaded.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.chroma.MyGame;

import java.util.Locale;

public class Assets {

    /*************************************** ASSET DESCRIPTORS BEGIN ***********************************************/

    public static final AssetDescriptor<TextureAtlas> SKIN_ATLAS = new AssetDescriptor<>("../desktopAssets/skin/uiskin.atlas", TextureAtlas.class);
    public static final AssetDescriptor<TextureAtlas> DEFAULT_ATLAS = new AssetDescriptor<>("ui/default.atlas", TextureAtlas.class);
    public static final AssetDescriptor<TextureAtlas> LOADING_ATLAS = new AssetDescriptor<>("ui/loading.atlas", TextureAtlas.class);

    /**
     * Assigned only by the constructor and only on desktop, so on other platforms it stays null;
     * loadMain queues it under the same desktop check.
     */
    public static AssetDescriptor<Skin> SKIN;
    /**
     * These particle descriptors are static but assigned in the constructor, because they share a
     * loader parameter that names DEFAULT_ATLAS. They are null until an Assets is constructed, and
     * each new instance replaces them.
     */
    public static AssetDescriptor<ParticleEffect> MAIN_MENU_PARTICLE_EFFECT;
    public static AssetDescriptor<ParticleEffect> ON_COLOR_PLACE_EXPLOSION_PARTICLE_EFFECT;
    public static AssetDescriptor<ParticleEffect> LEVEL_COMPLETE_EXPLOSION_PARTICLE_EFFECT;

    public static final AssetDescriptor<Music> MUSIC_WINTER = new AssetDescriptor<>("audio/winterMusic.mp3", Music.class);
    public static final AssetDescriptor<Music> MUSIC_YOGA_ELEMENTS= new AssetDescriptor<>("audio/YogaElements.mp3", Music.class);
    public static final AssetDescriptor<Music> MUSIC_ECHOS= new AssetDescriptor<>("audio/toTheEchosOfTime.mp3", Music.class);
    public static final AssetDescriptor<Music> MUSIC_SOOTHING_SLEEP= new AssetDescriptor<>("audio/soothingSleep.mp3", Music.class);
    public static final AssetDescriptor<Music> MUSIC_BE_WITH_YOU = new AssetDescriptor<>("audio/iWillAlwaysBeWithYouSlower.mp3", Music.class);

    public static final AssetDescriptor<Sound> SOUND_CLICK = new AssetDescriptor<>("audio/click.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_HOVER = new AssetDescriptor<>("audio/hover.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_LIFT_DOWN = new AssetDescriptor<>("audio/liftDown.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_LIFT_UP = new AssetDescriptor<>("audio/liftUp.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_SELECT= new AssetDescriptor<>("audio/colorSelect.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_LEVEL_COMPLETE_CHIME= new AssetDescriptor<>("audio/chimes.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_LEVEL_COMPLETE_GLOW= new AssetDescriptor<>("audio/levelCompleteHighlight.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_LEVEL_COMPLETE_EXPLOSION = new AssetDescriptor<>("audio/tutorialProgressComplete.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_HINT = new AssetDescriptor<>("audio/hint.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_MEDAL = new AssetDescriptor<>("audio/medal2.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_PACK_UNLOCK = new AssetDescriptor<>("audio/unlockLevelPack.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_DAILY_REWARD_WINDOW_APPEAR = new AssetDescriptor<>("audio/rewardWindowAppear.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_EXP_PROGRESS = new AssetDescriptor<>("audio/expProgress.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SOUND_EXP_START_FILLING_BAR = new AssetDescriptor<>("audio/expStartFillingBar.mp3", Sound.class);

    /**
     * i18n
     */
    public static AssetDescriptor<I18NBundle> i18nBundle = new AssetDescriptor<>("i18n/MyBundle", I18NBundle.class, new I18NBundleLoader.I18NBundleParameter());

    /*************************************** ASSET DESCRIPTORS END ********************************************/

    /********************************************** REGION_NAMES BEGIN ****************************************/

    public AssetManager manager;

    /**
     * Filled on the first getNinePatch call for each key, so later calls reuse the same NinePatch
     * instead of creating a new one from the atlas.
     */
    private ArrayMap<RegionName, NinePatch> mainAtlasPatchCache;
    private ArrayMap<RegionName, TextureAtlas.AtlasRegion> mainAtlasRegionCache;

    /**
     * Kept apart from the main caches because these regions come from LOADING_ATLAS, a separate
     * atlas loaded and unloaded on its own.
     */
    private ArrayMap<LoadingRegionName, TextureAtlas.AtlasRegion> loadingAtlasRegionCache;

    /**
     * Each value is a region name looked up in LOADING_ATLAS by getRegion(LoadingRegionName).
     */
    public enum LoadingRegionName {
        LOADING_ANIMATION("loading"),
        HEADPHONES("headphones"),
        TITLE("title");

        public String value;

        LoadingRegionName(String value) {
            this.value = value;
        }
    }

    /**
     * Each value is a region name looked up in DEFAULT_ATLAS. Some constants share a value, for
     * example PLAY_IMAGE and NEXT_LEVEL_IMAGE both use "playButton". They are separate cache keys
     * but resolve to the same atlas region.
     */
    public enum RegionName {
        UNIT_PIXEL("1by1"),

        SHADER_DITHER("blueTri"),
        BACKGROUND_PARTICLE_SMALL("bgSmallParticle"),
        BACKGROUND_PARTICLE_MEDIUM("bgMediumParticle"),
        BACKGROUND_PARTICLE_LARGE("bgLargeParticle"),

        PLAY_IMAGE("playButton"),


        // Main Menu
        MAIN_MENU_LARGE_BUTTON_BACKGROUND("mainMenuLargeButton"),
        MAIN_MENU_SMALL_BUTTON_BACKGROUND("mainMenuSmallButton"),
        MAIN_MENU_BACKGROUND_LINE("mainMenuLine"),
        MAIN_MENU_BACKGROUND_CORNER("mainMenuCorner"),

        DUPLICATE_1("duplicate1"),
        DUPLICATE_2("duplicate2"),
        DUPLICATE_3("duplicate3"),

        // Square Packs
        SQUARE_COLOR("squareColor"),
        SQUARE_SELECT_CURVED("squareSelectCurved"),
        SQUARE_SELECT_STRAIGHT("squareSelectStraight"),
        SQUARE_GRID("squareEmptyCell"),
        SQUARE_HIGHLIGHT("squareCellHighlight"),

        // Hex Flat
        HEX_FLAT_COLOR("hexFlatColor"),
        HEX_FLAT_SELECT("hexFlatSelect"),
        HEX_FLAT_HIGHLIGHT("hexFlatCellHighlight"),
        HEX_FLAT_GRID("hexFlatEmptyCell"),

        // Hex Pointy
        HEX_POINTY_COLOR("hexPointyColor"),
        HEX_POINTY_SELECT("hexPointySelect"),
        HEX_POINTY_HIGHLIGHT("hexPointyCellHighlight"),
        HEX_POINTY_GRID("hexPointyEmptyCell"),

        // Triangles
        TRIANGLE_COLOR("triangleColor"),
        TRIANGLE_SELECT("triangleSelect"),
        TRIANGLE_GRID("triangleEmptyCell"),

        // Anchor Points
        SQUARE_INVENTORY_ANCHOR("squareInventoryAnchor"),
        HEX_FLAT_INVENTORY_ANCHOR("hexFlatInventoryAnchor"),
        HEX_POINTY_INVENTORY_ANCHOR("hexPointyInventoryAnchor"),

        //Level Complete
        NEXT_LEVEL_IMAGE("playButton"),

        GALLERY_FRAME("galleryFrame"),
        GALLERY_PLAQUE_PATCH("galleryPlaque"),
        GALLERY_LOCK("bigLock"),
        GALLERY_ICON("galleryIcon"),

        STATS_ICON("statsIcon"),

        //Topbar - hintbar
        CURRENCY_IMAGE("currencyImage"),
        GIFT_IMAGE("giftImage"),
        GIFT_CIRCLE_IMAGE("levelCompleteCircleImage"),
        GIFT_TIMER_IMAGE("giftTimerImage"),
        CURRENCY_LOSANGE_IMAGE("levelCompleteLosangeImage"),
        PLUS_IMAGE("plusImage"),
        HINT_IMAGE_WITH_CIRCLE("hintImageWithCircle"),
        HINT_IMAGE("hintImage"),
        BULB_IMAGE("bulbImage"),
        MAGNIFIER_IMAGE("magnifierImage"),
        MAGNIFIER_IMAGE_BIG("magnifierImageBig"),
        COLOR_SWITCH_IMAGE("colorSwitchImage"),
        COLOR_SWITCH_IMAGE_1("colorSwitchImage1"),
        COLOR_SWITCH_IMAGE_2("colorSwitchImage2"),
        COLOR_SWITCH_IMAGE_3("colorSwitchImage3"),
        COLOR_SWITCH_IMAGE_4("colorSwitchImage4"),
        COLOR_SWITCH_IMAGE_5("colorSwitchImage5"),
        COLOR_SWITCH_IMAGE_6("colorSwitchImage6"),



        //Top Bar
        LEVELS_IMAGE("levelsImage"),
        RESTART_IMAGE("restartImage"),
        UNDO_IMAGE("undoImage"),
        HOME_IMAGE("homeImage"),
        STORE_IMAGE("storeImage"),

        // Settings
        SETTINGS_IMAGE("settingsImage"),
        SETTINGS_IMAGE_BIG("settingsImageBig"),
        SOCIAL_IMAGE("socialImage"),
        CREDITS_IMAGE("creditsImage"),
        LANGUAGE_IMAGE("languageImage"),


        // Arrows
        UP_ARROW("upArrow"),
        DOWN_ARROW("bottomArrow"),
        RIGHT_ARROW("rightArrow"),
        LEFT_ARROW("leftArrow"),
        RIGHT_ARROW_SMALL("rightArrowSmall"),
        LEFT_ARROW_SMALL("leftArrowSmall"),
        RIGHT_ARROW_FILLED("arrowRightFilled"),
        LEFT_ARROW_FILLED("arrowLeftFilled"),

        LOCKED_IMAGE("locked"),
        UNLOCKED_IMAGE("unlocked"),
        WATCH_AD_IMAGE("watchAdIcon"),
        SHORT_AD_IMAGE("shortAd2"),
        LONG_AD_IMAGE("longAd2"),

        // Menu Components
        SLIDER("slider"),
        SLIDER_KNOB("sliderKnob"),
        SCROLLBAR_KNOB("scrollBarKnob"),
        STORE_CHECKMARK("storeCheckmark"),
        BUTTON_ACHIEVEMENTS("achievements"),
        BUTTON_ACHIEVEMENTS2("achievements2"),

        // Main Menu Settings Images
        BUTTON_PRIVACY("privacyImage"),
        BUTTON_SOUND_ON("soundOn"),
        BUTTON_SOUND_OFF("soundOff"),

        BUTTON_MUSIC_ON("musicOn"),
        BUTTON_MUSIC_OFF("musicOff"),

        BUTTON_TOGGLE_ON("toggleButtonOn"),
        BUTTON_TOGGLE_OFF("toggleButtonOff"),

        BUTTON_INVENTORY_UP("inventoryUp"),
        BUTTON_INVENTORY_DOWN("inventoryDown"),

        TOOLTIP("tooltip"),


        // New Main Menu
        BUTTON_LANDSCAPE("landscapeButton"),
        BUTTON_PORTRAIT("portraitButton"),
        BUTTON_CONTROLLER("controller"),
        BUTTON_YOUTUBE("youtube"),
        BUTTON_INSTAGRAM("instagram"),
        BUTTON_FACEBOOK("facebook"),
        BUTTON_TWITTER("twitter"),
        BUTTON_EMAIL("newsletter"),
        BUTTON_TIKTOK("tiktok"),
        BUTTON_DISCORD("discord"),

        BUTTON_CLOSE("closeButton"),

        // Level Select Screen
        LEVEL_BUTTON("levelButton"),
        LEVEL_BUTTON_HIGHLIGHT("levelButtonHighlight"),
        LEVEL_BUTTON_SELECTED("levelButtonSelected"),
        PACK_BAND("packButtonColorBand"),
        PACK_BACKGROUND_HEX("hexPackButton"),
        PACK_BAND_HEX("hexPackButtonGradient"),

        BUTTON_MENU("moreMenuImage"),
        DIVIDER_CENTER_1("dividerCenter1"),
        DIVIDER_CENTER_2("dividerCenter2"),

        DAILY_PUZZLES_BUTTON_LOCKED("calendarButtonLocked"),
        DAILY_PUZZLES_BUTTON_UNLOCKED("calendarButton"),

        INFINITE_PUZZLES_BUTTON_LOCKED("infinityButtonLocked"),
        INFINITE_PUZZLES_BUTTON_UNLOCKED("infinityButtonUnlocked"),

        SKULL_BUTTON_LOCKED("skullButtonLocked"),
        SKULL_BUTTON_UNLOCKED("skullButtonUnlocked"),

        SKULL("skull"),
        MEDAL("medal"),

        // New Pack Buttons
        SPECIAL_BUNDLE_BACK_GLOW("specialBundleBackGlow"),
        SPECIAL_BUNDLE_BUTTON("specialBundle2"),

        HEX_BUNDLE_BUTTON("hexBundle"),
        SQUARE_PACKS_IMAGE("allSquarePacksImage"),
        HEX_PACKS_IMAGE("allHexPacksImage"),

        // Store
        SALE_STAMP("saleStamp"),

        // Level Editor
        ERASER("eraser"),
        TRIGGER_BUTTON_PATH("editorTriggerPath"),
        ERASER_TRIGGER_BUTTON_PATH("editorRemovePath"),

        // Color Explode
        SMALL_HALO("smallHalo"),
        PARTICLE_SHOWER("particleShower"),

        // Tutorial
        TUTORIAL_HAND("tutorialHand"),
        TAP_GESTURE("tapGesture"),

        //Hint boxes
        POINTING_ARROW("pointingArrow"),
        TUTORIAL_ARROW("tutorialArrow"),

        //Review Star
        REVIEW_STAR("star"),

        // Remove Ads
        REMOVE_ADS("removeAds"),

        FILLED_CIRCLE("filledCircle"),


        //Patches
        ROUND_CORNER_15_PATCH("roundCorner15"),
        ROUND_CORNER_20_PATCH("roundCorner20"),
        ROUND_CORNER_30_PATCH("roundCorner30"),
        ROUND_CORNER_40_PATCH("roundCorner40")


        ;


        public String value;

        RegionName(String val){
            value = val;
        }
    }

    /********************************************** REGION_NAMES END ******************************************/

    private MyGame myGame;

    /**
     * Built from pixmaps in the constructor rather than loaded through the manager, so
     * manager.dispose does not release them and dispose frees each one explicitly.
     */
    public final Texture levelEditorButtonTexture;
    public final Texture unitPixel;
    public final Texture scrollBarKnob;
    public final Texture blueNoise;

    /**
     * Creating textures here needs a live graphics context, so the object can only be built once
     * the libGDX application has started.
     */
    public Assets(MyGame myGame){
        this.manager = new AssetManager();
        mainAtlasPatchCache = new ArrayMap<>(4);
        mainAtlasRegionCache = new ArrayMap<>(64);
        loadingAtlasRegionCache = new ArrayMap<>(16);

        levelEditorButtonTexture = getRectangleLineWithFill(250, 100,6, Color.WHITE);
        unitPixel = get1By1Texture(Color.WHITE);
        // Trace of getXByYTexture(10, 100, 0, 80, 0, 0): the pixmap is 10+80+0 = 90 pixels wide
        // and 100+0+0 = 100 high. A 10x100 white strip is filled at column 80, so the rest of the
        // texture is left unfilled. The literal 00 is plain zero.
        scrollBarKnob = getXByYTexture(10, 100, 00, 80, 0, 0, new Color(1, 1, 1, 1));

        blueNoise = getBlueNoiseTexture();

        this.myGame = myGame;

        // One parameter object is shared by all three effects. Setting atlasFile makes the loader
        // take the effect images from DEFAULT_ATLAS instead of separate image files.
        ParticleEffectLoader.ParticleEffectParameter defaultParticleParameter = new ParticleEffectLoader.ParticleEffectParameter();
        defaultParticleParameter.atlasFile = DEFAULT_ATLAS.fileName;
        ON_COLOR_PLACE_EXPLOSION_PARTICLE_EFFECT = new AssetDescriptor<>("particleEffects/onColorPlaceParticleEffect", ParticleEffect.class, defaultParticleParameter);
        LEVEL_COMPLETE_EXPLOSION_PARTICLE_EFFECT = new AssetDescriptor<>("particleEffects/levelCompleteParticleEffect", ParticleEffect.class, defaultParticleParameter);
        MAIN_MENU_PARTICLE_EFFECT = new AssetDescriptor<>("particleEffects/mainMenuParticleEffect", ParticleEffect.class, defaultParticleParameter);

        // Only the desktop build gets a Skin descriptor, backed by SKIN_ATLAS through the
        // SkinParameter.
        if(Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            SKIN = new AssetDescriptor<>("../desktopAssets/skin/uiskin.json", Skin.class, new SkinLoader.SkinParameter(SKIN_ATLAS.fileName));
        }
    }

    /**
     * Only queues the atlas. The manager still has to finish loading before
     * getRegion(LoadingRegionName) can return anything.
     */
    public void loadLoading(){
        manager.load(LOADING_ATLAS);
    }

    /**
     * Unloads by file name, which releases the atlas texture held by the manager.
     */
    public void unloadLoading(){
        manager.unload(LOADING_ATLAS.fileName);
    }

    /**
     * Compares the requested locale with the one stored in the current descriptor's parameters; a
     * null locale matches a null stored locale. If "en" is already loaded and "en" is asked for
     * again, nothing happens. If "fr" is asked for, the old bundle is unloaded and a new
     * descriptor carrying "fr" is queued. If the bundle is not loaded at all, it is queued
     * whatever the locale.
     */
    public void loadI18NBundle(Locale locale) {
        // The cast holds because every descriptor assigned to i18nBundle, the initial one and each
        // replacement, is built with an I18NBundleParameter.
        I18NBundleLoader.I18NBundleParameter params = (I18NBundleLoader.I18NBundleParameter) i18nBundle.params;
        // Reload only when the locale changed or the bundle isn't loaded yet
        if (!(locale == null ? params.locale == null : locale.equals(params.locale)) || !(manager.isLoaded(i18nBundle.fileName))) {
            // The manager tracks assets by file name, and every locale uses the same file name, so
            // the old bundle has to be unloaded first for the new parameters to take effect.
            if (manager.isLoaded(i18nBundle.fileName))
                manager.unload(i18nBundle.fileName);
            // Builds a fresh descriptor so the stored parameters record the new locale; the next
            // call compares against this one.
            i18nBundle = new AssetDescriptor<>(i18nBundle.fileName, i18nBundle.type, new I18NBundleLoader.I18NBundleParameter(locale));
            manager.load(i18nBundle);
        }
    }

    /**
     * Only queues the assets; the caller must drive manager.update or finishLoading. On
     * non-desktop platforms the skin and its atlas are skipped, so SKIN being null there is never
     * passed to the manager.
     */
    public void loadMain(){
        if(Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            manager.load(SKIN_ATLAS);
            manager.load(SKIN);
        }

        manager.load(SOUND_CLICK);
        manager.load(SOUND_HOVER);
        manager.load(SOUND_LIFT_DOWN);
        manager.load(SOUND_LIFT_UP);
        manager.load(SOUND_SELECT);
        manager.load(SOUND_LEVEL_COMPLETE_EXPLOSION);
        manager.load(SOUND_LEVEL_COMPLETE_GLOW);
        manager.load(SOUND_LEVEL_COMPLETE_CHIME);
        manager.load(SOUND_HINT);
        manager.load(SOUND_MEDAL);
        manager.load(SOUND_PACK_UNLOCK);
        manager.load(SOUND_DAILY_REWARD_WINDOW_APPEAR);
        manager.load(SOUND_EXP_PROGRESS);
        manager.load(SOUND_EXP_START_FILLING_BAR);

        manager.load(MUSIC_WINTER);
        manager.load(MUSIC_YOGA_ELEMENTS);
        manager.load(MUSIC_ECHOS);
        manager.load(MUSIC_BE_WITH_YOU);
        manager.load(MUSIC_SOOTHING_SLEEP);

        // The particle effect parameters also point at this atlas, so it must be available for
        // those effects to resolve their images.
        manager.load(DEFAULT_ATLAS);

        manager.load(ON_COLOR_PLACE_EXPLOSION_PARTICLE_EFFECT);
        manager.load(LEVEL_COMPLETE_EXPLOSION_PARTICLE_EFFECT);
        manager.load(MAIN_MENU_PARTICLE_EFFECT);
    }

    /**
     * Plays at normal pitch (1).
     */
    public Sound playSound(AssetDescriptor<Sound> sound) {
        return playSound(sound, 1f);
    }

    /**
     * The six sounds that trigger a medium vibration are matched by reference against the static
     * descriptors, so a different descriptor with the same path will not vibrate. With a game
     * present, volume = scaler × stored sound volume × (1 if sound is enabled, else 0). For
     * example, scaler 0.5 and volume 0.8 give 0.4. When sound is disabled the sound still plays,
     * at volume 0. Pan is always 0 (centre).
     */
    public Sound playSound(AssetDescriptor<Sound> sound, float pitch) {
        if (myGame != null && (sound == SOUND_CLICK || sound == SOUND_HINT || sound == SOUND_SELECT || sound == SOUND_LIFT_UP || sound == SOUND_LIFT_DOWN || sound == SOUND_LEVEL_COMPLETE_GLOW))
            myGame.vibrate(Input.VibrationType.MEDIUM);
        Sound soundHolder = manager.get(sound);
        if(myGame != null)
            soundHolder.play(MusicSoundManager.getSoundVolumeScaler() * myGame.preferences.getSoundVolume() * (myGame.preferences.isSoundEnabled() ? 1f : 0), pitch, 0f);
        else
            soundHolder.play(MusicSoundManager.getSoundVolumeScaler(), pitch, 0f);
        // The Sound asset itself is returned, not the play id, so callers hold the shared
        // instance.
        return soundHolder;
    }

    /**
     * ArrayMap.get does a linear search and returns null for a missing key. The first request
     * creates the patch from DEFAULT_ATLAS and caches it; later requests return the cached
     * instance.
     */
    public NinePatch getNinePatch(RegionName key){
        NinePatch toReturn;
        if(mainAtlasPatchCache.get(key) == null){
            toReturn = manager.get(DEFAULT_ATLAS).createPatch(key.value);
            mainAtlasPatchCache.put(key, toReturn);
            return toReturn;
        }

        return mainAtlasPatchCache.get(key);
    }

    /**
     * findRegion returns null when the atlas has no region of that name. A null result is stored,
     * but the null check treats it as a miss, so the lookup is repeated on every later call for
     * that key.
     */
    public TextureAtlas.AtlasRegion getRegion(RegionName key){
        TextureAtlas.AtlasRegion toReturn;
        if(mainAtlasRegionCache.get(key) == null){
            toReturn = manager.get(DEFAULT_ATLAS).findRegion(key.value);
            mainAtlasRegionCache.put(key, toReturn);
            return toReturn;
        }

        return mainAtlasRegionCache.get(key);
    }

    /**
     * Works like the main-atlas getRegion but reads LOADING_ATLAS, so that atlas must be loaded
     * when a key is first requested.
     */
    public TextureAtlas.AtlasRegion getRegion(LoadingRegionName key){
        TextureAtlas.AtlasRegion toReturn;
        if(loadingAtlasRegionCache.get(key) == null){
            toReturn = manager.get(LOADING_ATLAS).findRegion(key.value);
            loadingAtlasRegionCache.put(key, toReturn);
            return toReturn;
        }

        return loadingAtlasRegionCache.get(key);
    }

    /**
     * manager.dispose releases everything the manager loaded, while the four pixmap-built textures
     * are released separately. Cached regions and patches point into disposed atlases afterwards
     * and must not be used.
     */
    public void dispose(){
        manager.dispose();
        unitPixel.dispose();
        levelEditorButtonTexture.dispose();
        scrollBarKnob.dispose();
        blueNoise.dispose();
    }

    /**
     * Loaded directly from an internal file, outside the manager, without mipmaps. Nearest
     * filtering makes each noise texel sample exactly, with no blending between neighbours.
     */
    private Texture getBlueNoiseTexture(){
        Texture texture = new Texture(Gdx.files.internal("shaders/blueTri.png"), Pixmap.Format.RGBA8888, false);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        return texture;
    }

    /**
     * The pixmap is disposed right after the texture is built from it; only the texture is kept.
     */
    private Texture get1By1Texture(Color color){
        Pixmap pix = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pix.setColor(color);
        pix.fill();
        Texture texture = new Texture(pix);
        pix.dispose();
        return texture;
    }

    /**
     * The offsets are applied across axes: x shifts the rectangle down and y shifts it right. The
     * pixmap is sized width + y + outlineHeight wide and height + x + outlineWidth high, and the
     * rectangle is drawn at column y, row x.
     */
    public Texture getXByYTexture(int width, int height, int x, int y, int outlineWidth, int outlineHeight, Color color){
        Pixmap pix = new Pixmap(width + y + outlineHeight, height + x + outlineWidth, Pixmap.Format.RGBA8888);
        pix.setColor(color);
        pix.fillRectangle(y, x, width, height);
        Texture texture = new Texture(pix);
        pix.dispose();
        return texture;
    }

    /**
     * Draws four bands of the line colour along the edges, then fills the interior with a
     * translucent dark grey. For the constructor's 250x100 call with lineWidth 6, the top band is
     * rows 0–5, the bottom is rows 94–99, the left is columns 0–5 and the right is columns
     * 244–249. The interior fill is 238x88, starting at (6, 6).
     */
    private Texture getRectangleLineWithFill(int w, int h, int lineWidth, Color linecolor){
        Pixmap pix = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pix.setColor(linecolor);
        pix.fillRectangle(0, 0, w, lineWidth);
        pix.fillRectangle(0, h - lineWidth, w, lineWidth);
        pix.fillRectangle(0, 0, lineWidth, h);
        pix.fillRectangle(w - lineWidth, 0, lineWidth, h);
        pix.setColor(new Color(0.15f, 0.15f, 0.15f, 0.4f));
        pix.fillRectangle(lineWidth, lineWidth, w - (lineWidth * 2), h - (lineWidth * 2));

        Texture texture = new Texture(pix);
        pix.dispose();
        return texture;
    }

}
