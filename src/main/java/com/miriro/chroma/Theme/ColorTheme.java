/*
 * Holds a themed palette of 32 mutable Color objects, all starting white, plus a fog flag. The
 * constructor records those objects in THEME_COLORS_ARRAY in a fixed order, so index i names the
 * same role in every instance. Two static presets, dark and light, fill the colors in their
 * constructors and then call setCommonLogicColors for the values they share. setColorTheme copies
 * a preset's values into this instance's existing Color objects, so code holding those references
 * sees the switch without fetching them again.
 */
package com.miriro.chroma.Theme;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * These colors are the indicators of all colors in-game that should be used to edit or calculate logic colors with.
 */
public class ColorTheme
{
    //Background/Particle Effect Colors:
    public final Color BACKGROUND_COLOR = new Color(Color.WHITE); //Game Background
    public final Color BACKGROUND_PARTICLE = new Color(Color.WHITE); //Game Particle Effect

    //Main-Menu Corner Colors
    public final Color MAIN_MENU_TOP_TOP_LEFT_CORNER = new Color(Color.WHITE);
    public final Color MAIN_MENU_TOP_TOP_RIGHT_CORNER = new Color(Color.WHITE);
    public final Color MAIN_MENU_TOP_BOTTOM_LEFT_CORNER = new Color(Color.WHITE);
    public final Color MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER = new Color(Color.WHITE);
    public final Color MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER = new Color(Color.WHITE);
    public final Color MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER = new Color(Color.WHITE);

    //HUD Colors:
    public final Color MAIN_MENU_TITLE_COLOR = new Color(Color.WHITE); //Main-Menu Title Color
    public final Color MAIN_MENU_DIVIDER = new Color(Color.WHITE);
    public final Color MAIN_MENU_DIVIDER_WATERFALL = new Color(Color.WHITE);
    public final Color MAIN_MENU_BUTTONS_BACKGROUND = new Color(Color.WHITE);
    public final Color WINDOW_STAGE_BACKGROUND = new Color(Color.WHITE);
    public final Color INVENTORY_ANCHOR_IMAGE = new Color(Color.WHITE);
    public final Color INVENTORY_BACKGROUND = new Color(Color.WHITE);
    public final Color PLAY_AREA_GRID_CELL = new Color(Color.WHITE);
    public final Color GAMEPLAY_UI_COLOR = new Color(Color.WHITE);
    public final Color INVENTORY_TUTORIAL_COLOR = new Color(Color.WHITE);
    public final Color GRID_TUTORIAL_COLOR = new Color(Color.WHITE);
    public final Color GALLERY_FRAME_COLOR = new Color(Color.WHITE);
    public final Color EXPERIENCE_MULTIPLIER = new Color(Color.WHITE);
    public final Color CALL_TO_ACTION = new Color(Color.WHITE);
    public final Color HYPER_LINK = new Color(Color.WHITE);
    /**
     * Neither preset assigns this color, so it stays white in both and switching themes leaves it
     * white.
     */
    public final Color TEXT_HIGHLIGHT = new Color(Color.WHITE);
    public final Color TOAST_BG = new Color(Color.WHITE);
    public final Color TOAST_FG = new Color(Color.WHITE);
    public final Color NOVICE_PACK = new Color(Color.WHITE);
    public final Color BEGINNER_PACK = new Color(Color.WHITE);
    public final Color INTERMEDIATE_PACK = new Color(Color.WHITE);
    public final Color ADVANCED_PACK = new Color(Color.WHITE);
    public final Color EXPERT_PACK = new Color(Color.WHITE);
    public final Color LEGENDARY_PACK = new Color(Color.WHITE);

    /**
     * Not in THEME_COLORS_ARRAY, so setColorTheme leaves it unchanged; neither preset assigns it,
     * so both presets keep true.
     */
    public boolean FOG_ENABLED = true;

    //Color-Theme Constant Objects:
    public final static ColorTheme DARK_COLOR_THEME = new DarkColorTheme();
    /**
     * Built during class initialization; each preset runs the base constructor, with its field
     * initializers and array fill, before its own assignments.
     */
    public final static ColorTheme LIGHT_COLOR_THEME = new LightColorTheme();
    /**
     * Filled by the constructor body, which runs after every field initializer, so each color
     * object already exists when it is added.
     */
    public final Array<Color> THEME_COLORS_ARRAY = new Array<Color>();

    //Populate the THEME_COLORS_ARRAY:
    public ColorTheme()
    {
        // The argument order fixes each role's index; setColorTheme pairs entries purely by index,
        // so reordering this list changes which color copies into which.
        THEME_COLORS_ARRAY.addAll(BACKGROUND_COLOR, BACKGROUND_PARTICLE, MAIN_MENU_TOP_TOP_LEFT_CORNER,
                MAIN_MENU_TOP_TOP_RIGHT_CORNER, MAIN_MENU_TOP_BOTTOM_LEFT_CORNER,MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER,
                MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER, MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER, MAIN_MENU_TITLE_COLOR,
                MAIN_MENU_DIVIDER, MAIN_MENU_DIVIDER_WATERFALL, MAIN_MENU_BUTTONS_BACKGROUND,
                WINDOW_STAGE_BACKGROUND, INVENTORY_ANCHOR_IMAGE, INVENTORY_BACKGROUND, PLAY_AREA_GRID_CELL,
                GAMEPLAY_UI_COLOR, INVENTORY_TUTORIAL_COLOR, GRID_TUTORIAL_COLOR, GALLERY_FRAME_COLOR,
                EXPERIENCE_MULTIPLIER, CALL_TO_ACTION, HYPER_LINK, TEXT_HIGHLIGHT, TOAST_BG, TOAST_FG,
                NOVICE_PACK, BEGINNER_PACK, INTERMEDIATE_PACK, ADVANCED_PACK, EXPERT_PACK, LEGENDARY_PACK);
    }

    /**
     * Copies component values by index from t into this theme's own Color objects, so references
     * held elsewhere stay valid; if t is this, each color is set to itself. A null t throws
     * NullPointerException on the first read, because the array always holds 32 entries.
     */
    public void setColorTheme(ColorTheme t)
    {
        for(int i = 0; i < THEME_COLORS_ARRAY.size; i++)
        {
            THEME_COLORS_ARRAY.get(i).set(t.THEME_COLORS_ARRAY.get(i));
        }
    }

    //Used for any calculation/relationships & custom logic to many colors in-game:
    protected void setCommonLogicColors()
    {
        // Hex values are RGBA8888 ints, so a last byte of FF makes each of these opaque.
        MAIN_MENU_TOP_TOP_LEFT_CORNER.set(0xFF1FACFF);
        MAIN_MENU_TOP_TOP_RIGHT_CORNER.set(0x650BA1FF);
        MAIN_MENU_TOP_BOTTOM_LEFT_CORNER.set(0xF08A6EFF);
        MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER.set(0x46A2FFFF);
        // Copies the top-right value set on an earlier line; moving this line above that
        // assignment would copy white instead.
        MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER.set(MAIN_MENU_TOP_TOP_RIGHT_CORNER);
        MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER.set(0x41ECCEFF);
        CALL_TO_ACTION.set(0xAF7C5AFF);
        GALLERY_FRAME_COLOR.set(0xECCB85FF);
        EXPERIENCE_MULTIPLIER.set(0xE37759FF);
        // Pack colors copy the corner colors, so the corner assignments must run first.
        NOVICE_PACK.set(MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
        BEGINNER_PACK.set(MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
        INTERMEDIATE_PACK.set(MAIN_MENU_TOP_TOP_RIGHT_CORNER);
        ADVANCED_PACK.set(MAIN_MENU_TOP_TOP_LEFT_CORNER);
        EXPERT_PACK.set(MAIN_MENU_TOP_BOTTOM_LEFT_CORNER);
        ColorUtils.scaleSaturation(NOVICE_PACK, 1.0f);
        ColorUtils.scaleSaturation(BEGINNER_PACK, 1.0f);
        ColorUtils.scaleSaturation(INTERMEDIATE_PACK, 1.0f);
        ColorUtils.scaleSaturation(ADVANCED_PACK, 1.0f);
        ColorUtils.scaleSaturation(EXPERT_PACK, 1.0f);
        LEGENDARY_PACK.set(0xC33737FF);
        // Takes CALL_TO_ACTION's rgb with alpha forced to 1, then scales saturation by 0.3 and
        // lightness by 1.2; CALL_TO_ACTION is set earlier so this reads its final value.
        TOAST_BG.set(CALL_TO_ACTION.r, CALL_TO_ACTION.g, CALL_TO_ACTION.b, 1f);
        ColorUtils.scaleSaturation(TOAST_BG, 0.3f);
        ColorUtils.scaleLightness(TOAST_BG, 1.2f);
        // Starts from the same rgb as TOAST_BG, but only lightness is scaled, by 0.3.
        TOAST_FG.set(CALL_TO_ACTION.r, CALL_TO_ACTION.g, CALL_TO_ACTION.b, 1f);
        ColorUtils.scaleLightness(TOAST_FG, 0.3f);
        // Copying all of CALL_TO_ACTION and then setting alpha to 1 gives the same start as the
        // toast lines before lightness 1.5 and saturation 0.8 are applied.
        HYPER_LINK.set(CALL_TO_ACTION);
        HYPER_LINK.a = 1f;
        ColorUtils.scaleLightness(HYPER_LINK, 1.5f);
        ColorUtils.scaleSaturation(HYPER_LINK, 0.8f);
    }

    /**
     * Dark preset, with a 0.06 grey background and white or translucent white overlays.
     */
    private static class DarkColorTheme extends ColorTheme
    {
        public DarkColorTheme()
        {
            BACKGROUND_COLOR.set(0.06f, 0.06f, 0.06f, 1f);
            BACKGROUND_PARTICLE.set(Color.WHITE);
            MAIN_MENU_TITLE_COLOR.set(Color.WHITE);
            MAIN_MENU_DIVIDER.set(ColorUtils.OPACITY_70);
            MAIN_MENU_DIVIDER_WATERFALL.set(Color.WHITE);
            MAIN_MENU_BUTTONS_BACKGROUND.set(ColorUtils.OPACITY_10);
            WINDOW_STAGE_BACKGROUND.set(1f, 1f, 1f, 0.1f);
            INVENTORY_ANCHOR_IMAGE.set(0.7f, 0.7f, 0.7f, 1f);
            INVENTORY_BACKGROUND.set(0.13f, 0.13f, 0.13f, 0.7f);
            PLAY_AREA_GRID_CELL.set(1f, 1f, 1f, 0.5f);
            GAMEPLAY_UI_COLOR.set(1f, 1f, 1f, 0.9f);
            INVENTORY_TUTORIAL_COLOR.set(0x6CD6CAFF);
            GRID_TUTORIAL_COLOR.set(0x9470EAFF);
            // Runs after the theme-specific colors; none of the fields it writes are set above, so
            // the two groups do not overwrite each other.
            setCommonLogicColors();
        }
    }

    /**
     * Sets the same thirteen fields as the dark preset, using black or dark translucent values
     * where the dark one mostly uses white.
     */
    private static class LightColorTheme extends ColorTheme
    {
        public LightColorTheme()
        {
            BACKGROUND_COLOR.set(0xEAE1D8FF);
            BACKGROUND_PARTICLE.set(Color.BLACK);
            MAIN_MENU_TITLE_COLOR.set(0.1f, 0.1f, 0.1f, 0.65f);
            MAIN_MENU_DIVIDER.set(0.1f, 0.1f, 0.1f, 0.75f);
            MAIN_MENU_DIVIDER_WATERFALL.set(Color.BLACK);
            MAIN_MENU_BUTTONS_BACKGROUND.set(ColorUtils.DARKEN_70);
            WINDOW_STAGE_BACKGROUND.set(0f, 0f, 0f, 0.8f);
            // Same anchor value as the dark preset, so this color does not change when themes
            // switch.
            INVENTORY_ANCHOR_IMAGE.set(0.7f, 0.7f, 0.7f, 1f);
            INVENTORY_BACKGROUND.set(0f, 0f, 0f, 0.6f);
            PLAY_AREA_GRID_CELL.set(0f, 0f, 0f, 0.7f);
            GAMEPLAY_UI_COLOR.set(0.15f, 0.15f, 0.15f, 0.8f);
            INVENTORY_TUTORIAL_COLOR.set(0x4D9990FF);
            GRID_TUTORIAL_COLOR.set(0x554087FF);
            setCommonLogicColors();
        }
    }
}
