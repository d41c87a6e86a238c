/*
 * Builds a scene2d ImageTextButton from a font, an icon and an optional background, and recolors
 * the button's text, icon and background for each button state. Each constructor allocates the two
 * stored colors, then applies the ColorUtils defaults through the same setters a caller uses
 * later. Each setter copies the requested color into its field and passes it to
 * ColorUtils.combineEffects for every state slot of the style. The plain state gets no opacity
 * argument, while the down, hover and disabled states each get their own opacity constant.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.utils.AppSpecificUtils;

public class MyImageTextButton extends ImageTextButton {

    /**
     * Last color given to setForegroundColor, combined into the font and icon slots of every
     * state.
     */
    private Color foregroundColor;
    /**
     * Last color given to setBackgroundColor, combined into the background slots of every state.
     */
    private Color backgroundColor;

    public MyImageTextButton(String text, BitmapFont font, TextureRegionDrawable image) {
        // No background is passed to the builder, so setBackgroundColor only stores its color when
        // style.up is null.
        super(text, (new AppSpecificUtils.ImageTextButtonStyleBuilder(font)).setImage(image, null).build());
        // Both fields must exist before the setter calls below, which call set on them, so moving
        // these lines after the setters would throw a NullPointerException.
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
    }

    public MyImageTextButton(String text, BitmapFont font, TextureRegionDrawable image, NinePatchDrawable background) {
        super(text, (new AppSpecificUtils.ImageTextButtonStyleBuilder(font)).setImage(image, null).setBackground(background, null).build());
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
        // Clears the padding the button takes from the nine-patch background, so the content is
        // laid out out to the button's edges.
        pad(0);
    }

    /**
     * Unlike the nine-patch constructor this one does not call pad(0), so any padding that comes
     * with the background drawable stays in effect.
     */
    public MyImageTextButton(String text, BitmapFont font, TextureRegionDrawable image, TextureRegionDrawable background) {
        super(text, (new AppSpecificUtils.ImageTextButtonStyleBuilder(font)).setImage(image, null).setBackground(background, null).build());
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
    }

    public void setForegroundColor(Color color) {
        foregroundColor.set(color);

        //resets all the colors
        ColorUtils.combineEffects(getStyle().fontColor, foregroundColor);
        // The down, over and disabled font colors each get their own opacity constant, while
        // fontColor above gets none. The return values are unused, so these colors change only
        // through what combineEffects does to the Color it is passed.
        ColorUtils.combineEffects(getStyle().downFontColor, foregroundColor, ColorUtils.OPACITY_DOWN);
        ColorUtils.combineEffects(getStyle().overFontColor, foregroundColor, ColorUtils.OPACITY_HOVER);
        ColorUtils.combineEffects(getStyle().disabledFontColor, foregroundColor, ColorUtils.OPACITY_DISABLE);

        // Only imageUp is checked, but all four image slots are cast to SpriteDrawable, so all
        // four must be SpriteDrawables whenever imageUp is set.
        if (getStyle().imageUp != null) {
            ((SpriteDrawable) getStyle().imageUp).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().imageUp).getSprite().getColor(), foregroundColor));
            ((SpriteDrawable) getStyle().imageDown).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().imageDown).getSprite().getColor(), foregroundColor, ColorUtils.OPACITY_DOWN));
            ((SpriteDrawable) getStyle().imageOver).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().imageOver).getSprite().getColor(), foregroundColor, ColorUtils.OPACITY_HOVER));
            ((SpriteDrawable) getStyle().imageDisabled).getSprite().setColor(ColorUtils.combineEffects(((SpriteDrawable) getStyle().imageDisabled).getSprite().getColor(), foregroundColor, ColorUtils.OPACITY_DISABLE));
        }
    }

    /**
     * Float form of the background setter, which the Color overload forwards to.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor.set(r, g, b, a);
        if (getStyle().up != null) {
            // The type of up picks the branch for all four slots, so down, over and disabled must
            // be the same drawable kind. Any other type leaves the drawables unchanged and only
            // updates the stored field.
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

    /**
     * Unpacks the channels so that both overloads store the color and recolor the style in one
     * place.
     */
    public void setBackgroundColor(Color color) {
        setBackgroundColor(color.r, color.g, color.b, color.a);
    }

}
