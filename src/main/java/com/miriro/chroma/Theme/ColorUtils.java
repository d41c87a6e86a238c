/*
 * Colour helpers for a libGDX theme: shared tint and opacity constants, multiplicative effect
 * stacking, HSV get/set/scale helpers, and conversions between RGB, CIELAB and a toe-adjusted
 * OKLab. Every conversion writes into a caller-supplied three-float array and returns it. The
 * static scratch arrays are overwritten on each call, so a result read from one of them (such as
 * getHue's HSV buffer or the delta-E buffers) is only valid until the next call.
 */
package com.miriro.chroma.Theme;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class ColorUtils {
    /**
     * Scratch HSV buffer that every hue, saturation and lightness helper below fills through
     * Color.toHsv.
     */
    private final static float[] hsv1 = new float[3];
    private final static float[] hsv2 = new float[3];

    public final static float[] publicTripleHolder = new float[3];
    public final static Color TEMP_COLOR = new Color();

    /**
     * White with reduced alpha: when multiplied into a colour, e.g. by combineEffects, RGB is kept
     * and only alpha is scaled, so OPACITY_50 halves it.
     */
    public final static Color OPACITY_100 = new Color(1f, 1f, 1f, 1f);
    public final static Color OPACITY_90 = new Color(1f, 1f, 1f, .9f);
    public final static Color OPACITY_80 = new Color(1f, 1f, 1f, .8f);
    public final static Color OPACITY_70 = new Color(1f, 1f, 1f, .7f);
    public final static Color OPACITY_65 = new Color(1f, 1f, 1f, .65f);
    public final static Color OPACITY_60 = new Color(1f, 1f, 1f, .6f);
    public final static Color OPACITY_50 = new Color(1f, 1f, 1f, .5f);
    public final static Color OPACITY_40 = new Color(1f, 1f, 1f, .4f);
    public final static Color OPACITY_30 = new Color(1f, 1f, 1f, .3f);
    public final static Color OPACITY_20 = new Color(1f, 1f, 1f, .2f);
    public final static Color OPACITY_15 = new Color(1f, 1f, 1f, .15f);
    public final static Color OPACITY_10 = new Color(1f, 1f, 1f, .1f);
    public final static Color OPACITY_5 = new Color(1f, 1f, 1f, .05f);
    public final static Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);

    /**
     * Black variants: multiplying by one zeroes RGB and scales alpha by the given fraction.
     */
    public final static Color OPACITY_100_DARK = new Color(0f, 0f, 0f, 1f);
    public final static Color OPACITY_90_DARK = new Color(0f, 0f, 0f, .9f);
    public final static Color OPACITY_80_DARK = new Color(0f, 0f, 0f, .8f);
    public final static Color OPACITY_70_DARK = new Color(0f, 0f, 0f, .7f);
    public final static Color OPACITY_65_DARK = new Color(0f, 0f, 0f, .65f);
    public final static Color OPACITY_60_DARK = new Color(0f, 0f, 0f, .6f);
    public final static Color OPACITY_50_DARK = new Color(0f, 0f, 0f, .5f);
    public final static Color OPACITY_40_DARK = new Color(0f, 0f, 0f, .4f);
    public final static Color OPACITY_30_DARK = new Color(0f, 0f, 0f, .3f);
    public final static Color OPACITY_20_DARK = new Color(0f, 0f, 0f, .2f);
    public final static Color OPACITY_10_DARK = new Color(0f, 0f, 0f, .1f);
    public final static Color OPACITY_0_DARK = new Color(0f, 0f, 0f, 0f);

    /**
     * Grey with full alpha: multiplying keeps alpha and scales each RGB channel, so DARKEN_45
     * leaves 55% of r, g and b.
     */
    public final static Color DARKEN_10 = new Color(.9f, .9f, .9f, 1f);
    public final static Color DARKEN_20 = new Color(.8f, .8f, .8f, 1f);
    public final static Color DARKEN_30 = new Color(.7f, .7f, .7f, 1f);
    public final static Color DARKEN_40 = new Color(.6f, .6f, .6f, 1f);
    public final static Color DARKEN_45 = new Color(.55f, .55f, .55f, 1f);
    public final static Color DARKEN_50 = new Color(.5f, .5f, .5f, 1f);
    public final static Color DARKEN_60 = new Color(.4f, .4f, .4f, 1f);
    public final static Color DARKEN_65 = new Color(.35f, .35f, .35f, 1f);
    public final static Color DARKEN_70 = new Color(.3f, .3f, .3f, 1f);
    public final static Color DARKEN_80 = new Color(.2f, .2f, .2f, 1f);
    public final static Color DARKEN_90 = new Color(.1f, .1f, .1f, 1f);

    public final static Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);

    /**
     * These aliases are the same Color objects as the constants they point to, so mutating
     * OPACITY_HOVER also changes OPACITY_70.
     */
    public final static Color OPACITY_UP = OPACITY_100;
    public final static Color OPACITY_HOVER = OPACITY_70;
    public final static Color OPACITY_DOWN = OPACITY_50;
    public final static Color OPACITY_DISABLE = DARKEN_45;

    public final static Color GOLD = new Color(0xffd945ff);
    public final static Color ROSE_GOLD = new Color(0xedbcc4ff);
    public final static Color BRONZE = new Color(0xd38e4aff);

    public final static Color DEFAULT_FOREGROUND_COLOR = new Color(1f, 1f, 1f, 1);
    public final static Color DEFAULT_BACKGROUND_COLOR = new Color(.35f, .35f, .35f, .65f);

    public final static Color DEFAULT_POP_UP_DIALOG_BACKGROUND = new Color(0f, 0f, 0f, .8f);
    public final static Color DEFAULT_POP_UP_DIALOG_TEXT = DEFAULT_FOREGROUND_COLOR;


    /**
     * Receives rgb2xyz's output inside rgb2lab.
     */
    private final static float[] triple1 = new float[3];

    private final static float[] triple2 = new float[3];

    /**
     * Each holds one side of the Lab pair in getDeltaEColors.
     */
    private final static float[] deltaETriple1 = new float[3];
    private final static float[] deltaETriple2 = new float[3];

    /**
     * Folds the effects into out by component-wise multiplication. A null array returns out
     * untouched, while an empty array leaves it white. Example: OPACITY_50 with DARKEN_50 gives
     * (.5, .5, .5, .5).
     */
    public static Color combineEffects(Color out, Color... effects) {
        if (effects == null) {
            return out;
        }
        // Resetting to white clears whatever out held before, so only the given effects shape the
        // result; null entries are skipped.
        out.set(Color.WHITE);
        for (Color c : effects) {
            if (c != null) {
                out.mul(c);
            }
        }
        return out;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount A value between 0 and 1. 0 gives 0, 1 gives the original value, and values between 0-1 interpolate these.
     * @return The mutated {@link Color}.
     */
    public static Color scaleHue(Color color, float amount) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        // Color.toHsv reports hue in degrees, so a hue of 240 scaled by 0.5 becomes 120.
        hsv[0] *= amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount A value between 0 and 1. 0 gives 0, 1 gives the original value, and values between 0-1 interpolate these.
     * @return The mutated {@link Color}.
     */
    public static Color scaleSaturation(Color color, float amount) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        hsv[1] *= amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount A value between 0 and 1. 0 gives 0, 1 gives the original value, and values between 0-1 interpolate these.
     * @return The mutated {@link Color}.
     */
    public static Color scaleLightness(Color color, float amount) {
        // Lightness here is the HSV value channel, not HSL lightness.
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        hsv[2] *= amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount The hue value to set.
     * @return The mutated {@link Color}.
     */
    public static Color setHue(Color color, float amount) {
        // The amount is taken in degrees, the same unit toHsv uses; saturation and value keep
        // their current values.
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        hsv[0] = amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount The saturation value to set.
     * @return The mutated {@link Color}.
     */
    public static Color setSaturation(Color color, float amount) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        hsv[1] = amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     *
     * @param color The {@link Color} to mutate.
     * @param amount The lightness value to set.
     * @return The mutated {@link Color}.
     */
    public static Color setLightness(Color color, float amount) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        hsv[2] = amount;
        color.fromHsv(hsv);
        return color;
    }


    /**
     * Converts the whole colour to HSV and returns one channel; the other two stay in hsv1 until
     * the next call.
     */
    public static float getHue(Color color) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        return hsv[0];
    }


    public static float getSaturation(Color color) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        return hsv[1];
    }


    public static float getLightness(Color color) {
        final float[] hsv = hsv1;
        color.toHsv(hsv);
        return hsv[2];
    }


    /**
     * Inverts CIELAB with a D65 white point to sRGB in 0..1. Example: l=100, a=b=0 gives y=x=z=1,
     * linear XYZ (0.95047, 1, 1.08883), and each channel works out to about 1, so the output is
     * white (1, 1, 1).
     */
    public static float[] lab2rgb(float l, float a, float b, float[] output){
        // Rebuilds the f(X), f(Y), f(Z) intermediates; lab_xyz then undoes the cube-root
        // compression.
        float y = (l + 16) / 116;
        float x = a / 500 + y;
        float z = y - b / 200;
        float r, g, bb;

        y = ColorUtils.lab_xyz(y);
        x = 0.95047f * ColorUtils.lab_xyz(x);
        z = 1.08883f * ColorUtils.lab_xyz(z);

        r = ColorUtils.xyz_rgb(3.2404542f * x - 1.5371385f * y - 0.4985314f * z); // D65 -> sRGB
        g = ColorUtils.xyz_rgb(-0.9692660f * x + 1.8760108f * y + 0.0415560f * z);
        bb = ColorUtils.xyz_rgb(0.0556434f * x - 0.2040259f * y + 1.0572252f * z);

        // xyz_rgb yields rounded 0..255 values that can fall outside that range for out-of-gamut
        // Lab, so they are clamped before scaling to 0..1.
        r = MathUtils.clamp(r, 0, 255);
        g = MathUtils.clamp(g, 0, 255);
        bb = MathUtils.clamp(bb, 0, 255);

        output[0] = r/255f;
        output[1] = g/255f;
        output[2] = bb/255f;
        return output;
    }


    /**
     * Applies the sRGB transfer curve (linear below 0.00304, a 1/2.4 power above) and rounds to a
     * whole 0..255 step.
     */
    public static float xyz_rgb(float r) {
        return (float) Math.round(255 * (r <= 0.00304 ? 12.92 * r : 1.055 * Math.pow(r, 1 / 2.4) - 0.055));
    }


    /**
     * CIELAB compression: cube root above (6/29)^3, otherwise a linear segment that meets the
     * curve at that point.
     */
    public static float xyz_lab(float value) {
        return value > 0.008856452f ? (float) Math.pow(value, 1 / 3f) : value / 0.12841855f + 4 / 29f;
    }

    /**
     * Expects r, g, b in 0..1. It combines the f(X), f(Y), f(Z) values from rgb2xyz into L, a and
     * b.
     */
    public static float[] rgb2lab(float r, float g, float b, float[] output){
        float x, y, z;
        final float[] xyz = rgb2xyz(r, g, b, triple1);

        x = xyz[0];
        y = xyz[1];
        z = xyz[2];

        // L runs from 0 for f(Y)=4/29 (black) to 100 for f(Y)=1 (white).
        output[0] = 116f * y - 16f;
        output[1] = 500f * (x - y);
        output[2] = 200f * (y - z);
        return output;
    }


    /**
     * Takes a channel in 0..255 and removes the sRGB gamma, returning linear 0..1.
     */
    public static float rgb_xyz(float r){
        r /= 255f;
        return r <= 0.04045f ? r / 12.92f : ((float) Math.pow((r + 0.055f) / 1.055f, 2.4f));
    }


    /**
     * Callers pass 0..1 channels, which are scaled to 0..255 because rgb_xyz divides by 255. The
     * returned triple has already been run through xyz_lab, so it holds the compressed values that
     * rgb2lab needs rather than raw XYZ.
     */
    public static float[] rgb2xyz(float r, float g, float b, float[] output){

        // sRGB
        r = ColorUtils.rgb_xyz(r * 255f);
        g = ColorUtils.rgb_xyz(g * 255f);
        b = ColorUtils.rgb_xyz(b * 255f);

        // Observer. = 2°, Illuminant = D65
        float x = ColorUtils.xyz_lab((float) ((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / 0.95047f));
        // X and Z are divided by the D65 white's X and Z, while Y's white is 1.
        float y = ColorUtils.xyz_lab((float) ((0.2126729 * r + 0.7151522 * g + 0.0721750 * b) / 1.00000f));
        float z = ColorUtils.xyz_lab((float) ((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / 1.08883f));

        output[0] = x;
        output[1] = y;
        output[2] = z;
        return output;
    }


    /**
     * Maps r, g, b as given through the LMS matrix, takes cube roots, then mixes them into L, a,
     * b. L is finally remapped by newL.
     */
    public static float[] rgb2oklab(float r, float g, float b, float[] output){
        final float l = (float) Math.cbrt(0.4122214708f * r + 0.5363325363f * g + 0.0514459929f * b),
                m = (float) Math.cbrt(0.2119034982f * r + 0.6806995451f * g + 0.1073969566f * b),
                s = (float) Math.cbrt(0.0883024619f * r + 0.2817188376f * g + 0.6299787005f * b);

        output[0] = 0.2104542553f * l + 0.7936177850f * m - 0.0040720468f * s;
        output[1] = 1.9779984951f * l - 2.4285922050f * m + 0.4505937099f * s;
        output[2] = 0.0259040371f * l + 0.7827717662f * m - 0.8086757660f * s;

        // newL keeps 0 and 1 fixed and reshapes the values in between; oklab2rgb undoes this with
        // inverseL.
        final float L = newL(output[0]);
        output[0] = L;

        return output;
    }


    public static float[] oklab2rgb(float L, float a, float b, float[] output){
        // Lightness must be returned to the plain OKLab scale before the inverse matrices apply.
        L = inverseL(L);

        final float l_ = L + 0.3963377774f * a + 0.2158037573f * b,
                m_ = L - 0.1055613458f * a - 0.0638541728f * b,
                s_ = L - 0.0894841775f * a - 1.2914855480f * b;
        // Undoes the cube roots that rgb2oklab takes.
        final float l = l_ * l_ * l_, m = m_ * m_ * m_, s = s_ * s_ * s_;

        // There is no clamping, so out-of-gamut input can give channels below 0 or above 1.
        output[0] = 4.0767416621f * l - 3.3077115913f * m + 0.2309699292f * s;
        output[1] = -1.2684380046f * l + 2.6097574011f * m - 0.3413193965f * s;
        output[2] = -0.0041960863f * l - 0.7034186147f * m + 1.7076147010f * s;

        return output;
    }


    /**
     * Converts both colours to CIELAB in shared buffers and measures their distance; alpha is
     * ignored.
     */
    public static float getDeltaEColors(Color c1, Color c2) {
        ColorUtils.rgb2lab(c1.r, c1.g, c1.b, deltaETriple1);
        ColorUtils.rgb2lab(c2.r, c2.g, c2.b, deltaETriple2);
        final float c1L = deltaETriple1[0];
        final float c2L = deltaETriple2[0];
        final float c1A = deltaETriple1[1];
        final float c2A = deltaETriple2[1];
        final float c1B = deltaETriple1[2];
        final float c2B = deltaETriple2[2];
        // Returns the sum of squared L, a, b differences with no square root, so identical colours
        // give 0 and a pure lightness gap of 10 gives 100.
        return (c1L - c2L)*(c1L - c2L) + (c1A - c2A) * (c1A - c2A) + (c1B - c2B) * (c1B - c2B);
    }


    /**
     * Example: L=0 gives (-0.206 + 0.206)/2 = 0, and L=1 gives (0.9649 + 1.0351)/2 = 1.
     */
    private static float newL(final float L){
        return (float)((1.1708738f*L-0.206f + Math.sqrt(Math.pow(1.1708738f*L-0.206f, 2f)+0.14050485f*L))/(2f));
    }


    /**
     * Inverse of newL: L=1 gives 1.206 / (1.1708738 * 1.03), which is about 1.
     */
    private static float inverseL(final float L){
        return L*(L+0.206f)/(1.1708738f*(L+0.03f));
    }


    /**
     * Inverse of xyz_lab: cubes values above 6/29 and undoes the linear segment below it.
     */
    public static float lab_xyz(float value) {
        return (float) (value > 6f / 29f ? value * value * value : 0.12841855f * (value - 4f / 29f));
    }



}
