/*
 * Holds one piece's list of colors and derives the color it displays. In hue mode getCurrentColor
 * blends two neighbours of a six-color ring at colorShift × 60° plus hueColorShift; in paint mode
 * it takes the color at colorShift and raises its OKLab lightness. As a Pool.Poolable it is
 * cleared by reset for reuse. getCurrentColor and getForegroundColor return the same internal
 * Color on every call, overwritten by the next call.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.chroma.Theme.ColorUtils;

import java.util.List;

public class ColorInfo implements Pool.Poolable {

    private Array<Color> colors = new Array<>();
    private Color currentColor = new Color();
    private Color foregroundColor = new Color();
    private int colorShift = 0;
    private boolean startInInventory;
    private boolean isDecoy;
    private int id;
    private float hueColorShift = 0;
    private boolean isPaint;
    private float paintLuminosityIncrease = 0;

    public ColorInfo() {
        reset();
    }

    @Override
    public void reset() {
        colorShift = 0;
        colors.clear();
        startInInventory = false;
        isDecoy = false;
        isPaint = false;
        hueColorShift = 0;
        paintLuminosityIncrease = 0;
    }

    public void setHueColorShift(float hueColorShift) {
        this.hueColorShift = hueColorShift;
    }

    /**
     * Wraps within the list: with 6 colors, 5 steps to 0. An empty list makes the modulo by zero
     * throw ArithmeticException.
     */
    public void shiftColor() {
        colorShift ++;
        colorShift %= colors.size;
    }

    public int getColorShift() {
        return colorShift;
    }

    public Color getForegroundColor() {
        float lightness = ColorUtils.getLightness(getCurrentColor());

        foregroundColor.set(getCurrentColor());
        // Colors with lightness above 0.6 get a dark foreground (0.2); others get 1.2.
        ColorUtils.setLightness(foregroundColor, lightness > 0.6 ? 0.2f : 1.2f);
        return foregroundColor;
    }

    public Color getCurrentColor() {
        if (isPaint) { //base color with its OKLab lightness raised
            currentColor.set(colors.get(colorShift));
            // The OKLab triple is written into a holder shared through ColorUtils and then reused
            // for the RGB result.
            float[] lab = ColorUtils.publicTripleHolder;
            ColorUtils.rgb2oklab(currentColor.r, currentColor.g, currentColor.b, lab);
            lab[0] += paintLuminosityIncrease;
            ColorUtils.oklab2rgb(lab[0], lab[1], lab[2], lab);
            currentColor.set(lab[0], lab[1], lab[2], 1);
            return currentColor;
        } else {
            // Example: colorShift 1 and hueColorShift 90 give hue 150, so floor 2 blends colors[2]
            // and colors[3] at ratio 0.5. Index (floor + 1) % 6 needs at least six colors.
            float hue = colorShift * 60 + hueColorShift;
            hue = hue % 360;

            int colorFloor = (int)Math.floor(hue / 60f);
            Color h1 = colors.get(colorFloor);
            Color h2 = colors.get((colorFloor + 1) % 6);
            float diff = hue - colorFloor*60;
            float ratio = diff/60f;

            currentColor.set(h1.r + ratio*(h2.r-h1.r),
                    h1.g + ratio*(h2.g-h1.g),
                    h1.b + ratio*(h2.b-h1.b),
                    h1.a + ratio*(h2.a-h1.a));

            return currentColor;
        }
    }

    /**
     * Returns the stored instance, with no hue blend or paint lightening.
     */
    public Color getCurrentBaseColor() {
        return colors.get(colorShift);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        // Each int becomes a Color through the Color(int) constructor, which reads it as packed
        // RGBA8888.
        for(int color : colors)
            this.colors.add(new Color(color));
    }

    public void setColors(List<Integer> colorList) {
        this.colors.clear();
        for(Integer color : colorList)
            this.colors.add(new Color(color));
    }

    public Array<Color> getColors() {
        return colors;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDecoy() {
        return isDecoy;
    }

    public void setDecoy(boolean decoy) {
        isDecoy = decoy;
    }

    public boolean isStartInInventory() {
        return startInInventory;
    }

    public void setStartInInventory(boolean startInInventory) {
        this.startInInventory = startInInventory;
    }

    public boolean isPaint() {
        return isPaint;
    }

    public void setPaint(boolean paint) {
        isPaint = paint;
    }

    public void setPaintLuminosityIncrease(float paintLuminosityIncrease) {
        this.paintLuminosityIncrease = paintLuminosityIncrease;
    }
}
