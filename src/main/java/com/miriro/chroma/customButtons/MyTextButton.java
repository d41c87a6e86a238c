/*
 * Builds a scene2d TextButton with an optional nine-patch background and recolors its text and
 * background for each button state. The constructors allocate both color fields, then apply the
 * ColorUtils defaults through the public setters. The setters store the color and run it through
 * ColorUtils.combineEffects for the up, down, over and disabled slots. Every state except up gets
 * its own opacity constant.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.utils.AppSpecificUtils;

public class MyTextButton extends TextButton {

    private Color foregroundColor;
    private Color backgroundColor;

    public MyTextButton(String text, BitmapFont font) {
        // No background is set, so setBackgroundColor finds style.up null and only stores the
        // color.
        super(text, (new AppSpecificUtils.TextButtonStyleBuilder(font)).build());
        // Must come before the setter calls, which call set on these fields.
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
    }

    public MyTextButton(String text, BitmapFont font, NinePatchDrawable background) {
        super(text, (new AppSpecificUtils.TextButtonStyleBuilder(font)).setBackground(background, null).build());
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
        // Clears the padding taken from the nine-patch background so the label can reach the
        // button's edges.
        pad(0);
    }

    public void setForegroundColor(Color color) {
        setForegroundColor(color.r, color.g, color.b, color.a);
    }

    public void setForegroundColor(float r, float g, float b, float a) {
        // Color.set returns the same object, so foregroundColor already holds the new value when
        // the following lines read it for the down, over and disabled font colors.
        ColorUtils.combineEffects(getStyle().fontColor, foregroundColor.set(r, g, b, a));
        ColorUtils.combineEffects(getStyle().downFontColor, foregroundColor, ColorUtils.OPACITY_DOWN);
        ColorUtils.combineEffects(getStyle().overFontColor, foregroundColor, ColorUtils.OPACITY_HOVER);
        ColorUtils.combineEffects(getStyle().disabledFontColor, foregroundColor, ColorUtils.OPACITY_DISABLE);
    }

    public void setBackgroundColor(Color color) {
        backgroundColor.set(color);

        if (getStyle().up != null) {
            // Only up is checked, yet down, over and disabled are cast to the same type, so the
            // style must hold the same drawable kind in all four slots.
            if (getStyle().up instanceof NinePatchDrawable) {
                ((NinePatchDrawable) getStyle().up).getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) getStyle().up).getPatch().getColor(), backgroundColor));
                ((NinePatchDrawable) getStyle().down).getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) getStyle().down).getPatch().getColor(), backgroundColor, ColorUtils.OPACITY_DOWN));
                ((NinePatchDrawable) getStyle().over).getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) getStyle().over).getPatch().getColor(), backgroundColor, ColorUtils.OPACITY_HOVER));
                ((NinePatchDrawable) getStyle().disabled).getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) getStyle().disabled).getPatch().getColor(), backgroundColor, ColorUtils.OPACITY_DISABLE));

            } else if (getStyle().up instanceof SpriteDrawable) {
                ((SpriteDrawable) getStyle().up).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().up).getSprite().getColor(), backgroundColor));
                ((SpriteDrawable) getStyle().down).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().down).getSprite().getColor(), backgroundColor, ColorUtils.OPACITY_DOWN));
                ((SpriteDrawable) getStyle().over).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().over).getSprite().getColor(), backgroundColor, ColorUtils.OPACITY_HOVER));
                ((SpriteDrawable) getStyle().disabled).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().disabled).getSprite().getColor(), backgroundColor, ColorUtils.OPACITY_DISABLE));
            }
        }
    }

}
