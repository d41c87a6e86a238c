/*
 * Tests that ColorInfo steps through six colour variants in turn, wrapping back to the first after
 * the sixth, and that a hue shift blends the current variant with its next neighbour.
 */
package com.miriro.chroma.models.objects;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

public class ColorInfoTest {

    /**
     * The expected RGBA8888 value for each shift index, from red at 0 to magenta at 5.
     */
    private static final int[] SIX = {
            Color.rgba8888(Color.RED), Color.rgba8888(Color.YELLOW), Color.rgba8888(Color.GREEN),
            Color.rgba8888(Color.CYAN), Color.rgba8888(Color.BLUE), Color.rgba8888(Color.MAGENTA)};

    @Test
    public void colourSwitchCyclesTheSixVariantsAndHueShiftBlendsNeighbours() {
        ColorInfo colorInfo = new ColorInfo();
        colorInfo.setColors(SIX);
        for (int shift = 0; shift < 6; shift++) {
            assertEquals(shift, colorInfo.getColorShift());
            assertEquals(SIX[shift], Color.rgba8888(colorInfo.getCurrentColor()));
            colorInfo.shiftColor();
        }
        assertEquals("wraps after the sixth variant", 0, colorInfo.getColorShift());

        // Half a step of hue lies halfway between two neighbouring variants, also across the wrap.
        colorInfo.setHueColorShift(30);
        // At shift 0, half a step from red (1,0,0) toward yellow (1,1,0) gives (1,0.5,0).
        assertEquals(new Color(1, 0.5f, 0, 1), colorInfo.getCurrentColor());
        for (int i = 0; i < 5; i++) colorInfo.shiftColor();
        // Five more shifts reach magenta at index 5; its next neighbour wraps round to red, so the
        // blend is (1,0,0.5).
        assertEquals(new Color(1, 0, 1, 1).lerp(Color.RED, 0.5f), colorInfo.getCurrentColor());
    }
}
