/*
 * Builds and owns the game's fonts for the current language. The constructor makes four fixed
 * fonts for the language menu, each from its own typeface and holding only the glyphs its labels
 * need. loadFonts(Locale) loads the I18N bundle through the asset manager. Only when the bundle's
 * locale differs from the one held, it disposes the locale-dependent fonts, rebuilds their
 * parameters, generates new fonts and then notifies listeners so they can fetch the new fonts from
 * the getters. disposeGeneralFonts frees just the locale fonts, while disposeAllFonts also frees
 * the menu fonts.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.utils.EmojiSupport;

import java.util.Locale;

public class LocalizationManager {
    private final String TAG = getClass().getSimpleName();

    private final int BIG_FONT_SIZE = 190;
    private final int MEDIUM_FONT_SIZE = 96;
    private final int SMALL_FONT_SIZE = 72;
    /**
     * Scales with GAME_OBJECTS_SCALE and truncates: a scale of 1.5 gives 133.5, so 133 pixels.
     * Unlike the other sizes, it is not changed by the Japanese normalisation.
     */
    private final int NUMBERS_FONT_SIZE = (int) (GlobalConstants.getInstance().GAME_OBJECTS_SCALE * 89);

    private final float MEDIUM_FONT_BORDER_WIDTH = 0.5f;
    private final float SMALL_FONT_BORDER_WIDTH = 0.5f;
    /**
     * The bold variant keeps the small font's size and differs only by its thicker border, 1.5
     * against 0.5.
     */
    private final float SMALL_FONT_BOLD_BORDER_WIDTH = 1.5f;

    /**
     * Null until the first loadFonts call; its locale is what later calls compare against to
     * decide whether to regenerate.
     */
    private I18NBundle myBundle;
    private MyGame myGame;

    /**
     * Stays open after generation because the general fonts are incremental and rasterise glyphs
     * from this generator when they are first drawn; it is disposed with those fonts.
     */
    private FreeTypeFontGenerator fontGenerator;

    private FreeTypeFontGenerator.FreeTypeFontParameter bigFontParameter;
    private FreeTypeFontGenerator.FreeTypeFontParameter mediumFontParameter;
    private FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameter;
    private FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameterBoldGdpr;
    private FreeTypeFontGenerator.FreeTypeFontParameter numbersFontParameter;

    private BitmapFont largeFont;
    private BitmapFont mediumFont;
    private BitmapFont smallFont;
    private BitmapFont smallFontBoldGdpr;
    private BitmapFont numbersFont;

    /**
     * Built once in the constructor and never regenerated on a language change, so the menu can
     * show every language name whatever the current locale is.
     */
    private BitmapFont smallOthersLanguage;
    private BitmapFont smallKoreanLanguage;
    private BitmapFont smallChineseLanguage;
    private BitmapFont smallJapaneseLanguage;

    private ObjectSet<LocalizationManagerListener> listeners;

    private EmojiSupport emojiSupport;

    public LocalizationManager(MyGame game) {
        myGame = game;
        // The menu fonts don't depend on any bundle, so they can be built before a locale has been
        // loaded.
        generateLanguageMenuFont();
        listeners = new ObjectSet<>();
        emojiSupport = new EmojiSupport(game);
    }

    private void generateLanguageMenuFont() {
        // One parameter object serves all four menu fonts; only characters changes between the
        // generate calls, so size, border and filters are shared.
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = SMALL_FONT_SIZE;
        fontParameter.borderWidth = SMALL_FONT_BORDER_WIDTH;
        fontParameter.color = Color.WHITE;
        fontParameter.borderColor = Color.WHITE;
        fontParameter.minFilter = Texture.TextureFilter.Linear;
        fontParameter.magFilter = Texture.TextureFilter.Linear;

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));
        FreeTypeFontGenerator koreanGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansKR-Light-Compact.otf"));
        FreeTypeFontGenerator chineseGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansSC-Light-Compact.otf"));
        FreeTypeFontGenerator japaneseGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansJP-Light-Compact.otf"));

        // characters starts with the library's default set, and each non-CJK display name is
        // appended so accented and Cyrillic letters in those names get glyphs too.
        for (SupportedLanguage supportedLanguage : SupportedLanguage.values()) {
            if (supportedLanguage == SupportedLanguage.KOREAN ||
                supportedLanguage == SupportedLanguage.JAPANESE ||
                supportedLanguage == SupportedLanguage.SIMPLIFIED_CHINESE) continue;
            fontParameter.characters += supportedLanguage.getDisplayText();
        }

        smallOthersLanguage = generator.generateFont(fontParameter);
        // Assignment rather than append: each CJK font contains only the glyphs of its own display
        // name, which keeps the large CJK typefaces from being rasterised in full.
        fontParameter.characters = SupportedLanguage.KOREAN.getDisplayText();
        smallKoreanLanguage = koreanGenerator.generateFont(fontParameter);
        fontParameter.characters = SupportedLanguage.SIMPLIFIED_CHINESE.getDisplayText();
        smallChineseLanguage = chineseGenerator.generateFont(fontParameter);
        fontParameter.characters = SupportedLanguage.JAPANESE.getDisplayText();
        smallJapaneseLanguage = japaneseGenerator.generateFont(fontParameter);
        // These fonts are not incremental, so every glyph is already baked in and the generators
        // can be released at once.
        generator.dispose();
        koreanGenerator.dispose();
        chineseGenerator.dispose();
        japaneseGenerator.dispose();
    }

    private void initFontParameters() {
        // Locale.equals compares language, country and variant, so only a bundle locale equal to
        // Locale.JAPANESE shrinks the sizes. Example: 190 × 0.92 = 174.8, which becomes 174; 96
        // becomes 88; 72 becomes 66.
        float fontNormalize = myBundle.getLocale().equals(SupportedLanguage.JAPANESE.getLocale()) ? 0.92f : 1f;

        bigFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        bigFontParameter.size = (int) (BIG_FONT_SIZE * fontNormalize);
        bigFontParameter.color = Color.WHITE;
        bigFontParameter.minFilter = Texture.TextureFilter.Linear;
        bigFontParameter.magFilter = Texture.TextureFilter.Linear;
        // Incremental generation lets any character in translated text be drawn without listing it
        // ahead, at the cost of keeping fontGenerator alive.
        bigFontParameter.incremental = true;

        mediumFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        mediumFontParameter.size = (int)(MEDIUM_FONT_SIZE * fontNormalize);
        mediumFontParameter.color = Color.WHITE;
        mediumFontParameter.borderColor = Color.WHITE;
        mediumFontParameter.borderWidth = MEDIUM_FONT_BORDER_WIDTH;
        mediumFontParameter.minFilter = Texture.TextureFilter.Linear;
        mediumFontParameter.magFilter = Texture.TextureFilter.Linear;
        mediumFontParameter.incremental = true;

        smallFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        smallFontParameter.size = (int) (SMALL_FONT_SIZE * fontNormalize);
        smallFontParameter.borderWidth = SMALL_FONT_BORDER_WIDTH;
        smallFontParameter.color = Color.WHITE;
        smallFontParameter.borderColor = Color.WHITE;
        smallFontParameter.minFilter = Texture.TextureFilter.Linear;
        smallFontParameter.magFilter = Texture.TextureFilter.Linear;
        smallFontParameter.spaceY = 5;
        smallFontParameter.incremental = true;

        smallFontParameterBoldGdpr = new FreeTypeFontGenerator.FreeTypeFontParameter();
        smallFontParameterBoldGdpr.size = smallFontParameter.size;
        smallFontParameterBoldGdpr.borderWidth = SMALL_FONT_BOLD_BORDER_WIDTH;
        smallFontParameterBoldGdpr.color = Color.WHITE;
        smallFontParameterBoldGdpr.borderColor = Color.WHITE;
        smallFontParameterBoldGdpr.minFilter = Texture.TextureFilter.Linear;
        smallFontParameterBoldGdpr.magFilter = Texture.TextureFilter.Linear;
        smallFontParameterBoldGdpr.incremental = true;

        numbersFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        numbersFontParameter.size = NUMBERS_FONT_SIZE;
        numbersFontParameter.color = Color.WHITE;
        numbersFontParameter.shadowColor = ColorUtils.OPACITY_70_DARK;
        numbersFontParameter.shadowOffsetX = 7;
        numbersFontParameter.shadowOffsetY = 7;
        // The numbers font is not incremental, so it holds only these glyphs; any other character
        // has nothing to draw.
        numbersFontParameter.characters = "0123456789+/-×÷";
        numbersFontParameter.minFilter = Texture.TextureFilter.Linear;
        numbersFontParameter.magFilter = Texture.TextureFilter.Linear;
        numbersFontParameter.spaceY = 5;
    }

    /**
     * A non-null locale queues that bundle and blocks until the asset manager has finished; null
     * reuses whatever bundle the manager already holds.
     */
    public void loadFonts(Locale newLocale) {
        if (newLocale != null) {
            myGame.assets.loadI18NBundle(newLocale);
            myGame.assets.manager.finishLoading();
        }

        myGame.firebaseServices.crashLog(String.format("Locale: %s\tDefault Locale: %s\tAsset Manager finished loading: %s\tMyBundle: %s\t", newLocale, Locale.getDefault(),
            myGame.assets.manager.update(),
            myBundle));

        I18NBundle newBundle = myGame.assets.manager.get(Assets.i18nBundle);

        // Fonts are only regenerated when the bundle locale actually changes
        if (!(myBundle == null || !myBundle.getLocale().equals(newBundle.getLocale()))) return;

        myBundle = newBundle;

        // Old fonts are freed before the new ones are made, including numbersFont, which is
        // rebuilt with the same parameters.
        disposeGeneralFonts();
        initFontParameters();

        // The typeface file name is read from the bundle's FONT entry, so each translation chooses
        // its own font file.
        fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + myBundle.get(MyBundle.FONT.value)));
        smallFont = fontGenerator.generateFont(smallFontParameter);
        smallFontBoldGdpr = fontGenerator.generateFont(smallFontParameterBoldGdpr);
        mediumFont = fontGenerator.generateFont(mediumFontParameter);
        largeFont = fontGenerator.generateFont(bigFontParameter);
        // Only the small and medium fonts parse colour markup such as [RED]; the large and bold
        // fonts draw the brackets as text.
        smallFont.getData().markupEnabled = true;
        mediumFont.getData().markupEnabled = true;

        // Released right after use because the numbers font is not incremental.
        FreeTypeFontGenerator numbersFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Bold.ttf"));
        numbersFont = numbersFontGenerator.generateFont(numbersFontParameter);

        numbersFontGenerator.dispose();
        Gdx.app.log(TAG, "ON LOCALIZATION CHANGE.");
        // Listeners run only after every font has been replaced. Any font reference kept from
        // before this call now points to a disposed font and must be fetched again.
        for(LocalizationManagerListener l : listeners) l.onChange();
    }

    public void addListener(LocalizationManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Reloads using the bundle already in the asset manager, so it regenerates only if that
     * bundle's locale differs from the held one.
     */
    public void loadFonts() {
        myGame.firebaseServices.crashLog("Loading fonts from loadFonts method.");

        loadFonts(null);
    }


    public BitmapFont getLargeFont() {
        return largeFont;
    }

    /**
     * Pairs each language's native name, used both as the menu label and as the menu font's glyph
     * source, with the locale used to load its bundle.
     */
    public enum SupportedLanguage {
        ENGLISH("ENGLISH", Locale.ENGLISH),
        FRENCH("FRANÇAIS", Locale.FRENCH),
        SPANISH("ESPAÑOL", new Locale("es")),
        PORTUGUESE("PORTUGUÊS", new Locale("pt")),
        ITALIAN("ITALIANO", Locale.ITALIAN),
        GERMAN("DEUTSCH", Locale.GERMAN),
        RUSSIAN("РУССКИЙ", new Locale("ru")),
        POLISH("POLSKI", new Locale("pl")),
        TURKISH("TÜRKÇE", new Locale("tr")),
        KOREAN("한국어", Locale.KOREAN),
        JAPANESE("日本語", Locale.JAPANESE),
        SIMPLIFIED_CHINESE("简体中文", Locale.SIMPLIFIED_CHINESE);

        private String displayText;
        private Locale locale;

        SupportedLanguage(String displayText, Locale bundleLocale) {
            this.displayText = displayText;
            this.locale = bundleLocale;
        }

        public String getDisplayText() {
            return displayText;
        }

        public Locale getLocale() {
            return locale;
        }
    }

    public interface LocalizationManagerListener {
        void onChange();
    }

    /**
     * Null until loadFonts has run once.
     */
    public I18NBundle getBundle() {
        return myBundle;
    }

    public BitmapFont getMediumFont() {
        return mediumFont;
    }

    public BitmapFont getSmallFont() {
        return smallFont;
    }

    public BitmapFont getSmallFontBoldGdpr() {
        return smallFontBoldGdpr;
    }

    public BitmapFont getSmallOthersLanguage() {
        return smallOthersLanguage;
    }

    public BitmapFont getSmallKoreanLanguage() {
        return smallKoreanLanguage;
    }

    public BitmapFont getSmallChineseLanguage() {
        return smallChineseLanguage;
    }

    public BitmapFont getSmallJapaneseLanguage() {
        return smallJapaneseLanguage;
    }

    /**
     * Frees the generator and the locale-dependent fonts but leaves the language-menu fonts, which
     * loadFonts relies on when switching languages. Fields are not cleared, so the old references
     * remain until they are reassigned.
     */
    public void disposeGeneralFonts() {
        if (fontGenerator != null) {
            fontGenerator.dispose();
        }
        if (smallFont != null) {
            smallFont.dispose();
        }

        if (smallFontBoldGdpr != null) {
            smallFontBoldGdpr.dispose();
        }

        if (mediumFont != null) {
            mediumFont.dispose();
        }

        if (largeFont != null) {
            largeFont.dispose();
        }

        if (numbersFont != null) {
            numbersFont.dispose();
        }
    }

    /**
     * Frees everything disposeGeneralFonts does, plus the four language-menu fonts built in the
     * constructor.
     */
    public void disposeAllFonts() {
        if (fontGenerator != null) {
            fontGenerator.dispose();
        }
        if (smallFont != null) {
            smallFont.dispose();
        }

        if (smallFontBoldGdpr != null) {
            smallFontBoldGdpr.dispose();
        }

        if (mediumFont != null) {
            mediumFont.dispose();
        }

        if (largeFont != null) {
            largeFont.dispose();
        }

        if (numbersFont != null) {
            numbersFont.dispose();
        }

        if (smallOthersLanguage != null) {
            smallOthersLanguage.dispose();
        }

        if (smallKoreanLanguage != null) {
            smallKoreanLanguage.dispose();
        }

        if (smallJapaneseLanguage != null) {
            smallJapaneseLanguage.dispose();
        }

        if (smallChineseLanguage != null) {
            smallChineseLanguage.dispose();
        }
    }
}
