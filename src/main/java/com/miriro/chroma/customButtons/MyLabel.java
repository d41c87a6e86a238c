/*
 * Label whose text color and background are recolored through ColorUtils.combineEffects. The
 * constructor builds the style with a nine-patch background, allocates the two color fields and
 * then applies the ColorUtils defaults through the setters. A label has a single state, so the
 * buttons' per-state opacity variants are not applied here.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.utils.AppSpecificUtils;

public class MyLabel extends Label {

    private Color foregroundColor;
    private Color backgroundColor;

    public MyLabel(String text, BitmapFont font, NinePatchDrawable background) {
        super(text, (new AppSpecificUtils.LabelStyleBuilder(font)).setBackground(background, null).build());
        foregroundColor = new Color();
        // Allocated before the setter calls, which call set on these fields and would otherwise
        // hit null.
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
    }

    public void setForegroundColor(Color color) {
        setForegroundColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Stores the color, then combines it into fontColor, the only text color slot a label has. The
     * return value is ignored.
     */
    public void setForegroundColor(float r, float g, float b, float a) {
        foregroundColor.set(r, g, b, a);
        ColorUtils.combineEffects(getStyle().fontColor, foregroundColor);
    }

    public void setBackgroundColor(Color color) {
        backgroundColor.set(color);
        // With a null background the color is still stored, but nothing is drawn in it. Any
        // drawable other than a nine-patch or a sprite is likewise left unchanged.
        if (getStyle().background != null) {
            if (getStyle().background instanceof NinePatchDrawable) {
                ((NinePatchDrawable) getStyle().background).getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) getStyle().background).getPatch().getColor(), backgroundColor));

            } else if (getStyle().background instanceof SpriteDrawable) {
                ((SpriteDrawable) getStyle().background).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().background).getSprite().getColor(), backgroundColor));
            }
        }
    }
}
