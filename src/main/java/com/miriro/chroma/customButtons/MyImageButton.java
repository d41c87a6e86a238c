/*
 * An ImageButton that tints its foreground image and background for each state. Each drawable's
 * current color is combined with a stored color and, for down, over and disabled, a per-state
 * opacity from ColorUtils. The constructor builds the style, then applies the default foreground
 * and background colors. The foreground drawables are treated as SpriteDrawable; the background
 * may be a NinePatchDrawable or a SpriteDrawable. The Color overload of setBackgroundColor
 * forwards the components to the float version.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.utils.AppSpecificUtils;

public class MyImageButton extends ImageButton {
    private Color foregroundColor;
    private Color backgroundColor;

    public MyImageButton(TextureRegionDrawable foregroundDrawable, NinePatchDrawable backgroundDrawable) {
        super(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(foregroundDrawable, null).setBackground(backgroundDrawable, null).build());
        // Both colors must exist before the setters run, because the setters write into them with
        // set rather than replacing them.
        foregroundColor = new Color();
        backgroundColor = new Color();
        setForegroundColor(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
        pad(0.0f);
    }

    /**
     * The guard checks only imageUp. When it is present, imageDown, imageOver and imageDisabled
     * are cast to SpriteDrawable too, so all four must be present and of that type. The up image
     * gets no opacity factor; the other states get the down, hover and disable opacities.
     */
    public void setForegroundColor(Color color) {
        foregroundColor.set(color);
        if (getStyle().imageUp != null) {
            ((SpriteDrawable)(getStyle().imageUp)).getSprite().setColor(
                    ColorUtils.combineEffects(
                            ((SpriteDrawable)(getStyle().imageUp)).getSprite().getColor(),
                            foregroundColor
                    )
            );

            ((SpriteDrawable)(getStyle().imageDown)).getSprite().setColor(
                    ColorUtils.combineEffects(
                            ((SpriteDrawable)(getStyle().imageDown)).getSprite().getColor(),
                            foregroundColor,
                            ColorUtils.OPACITY_DOWN
                    )
            );

            ((SpriteDrawable)(getStyle().imageOver)).getSprite().setColor(
                    ColorUtils.combineEffects(
                            ((SpriteDrawable)(getStyle().imageOver)).getSprite().getColor(),
                            foregroundColor,
                            ColorUtils.OPACITY_HOVER
                    )
            );

            ((SpriteDrawable)(getStyle().imageDisabled)).getSprite().setColor(
                    ColorUtils.combineEffects(
                            ((SpriteDrawable)(getStyle().imageDisabled)).getSprite().getColor(),
                            foregroundColor,
                            ColorUtils.OPACITY_DISABLE
                    )
            );
        }
    }

    /**
     * The new color is always stored. Only the up drawable's type picks the branch, and down, over
     * and disabled are cast to that same type, so all four backgrounds must share it. A background
     * of any other type is left untinted.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor.set(r, g, b, a);
        if (getStyle().up != null) {
            if (getStyle().up instanceof NinePatchDrawable) {
                ((NinePatchDrawable) (getStyle().up)).getPatch().setColor(
                        ColorUtils.combineEffects(
                                ((NinePatchDrawable) (getStyle().up)).getPatch().getColor(),
                                backgroundColor
                        )
                );

                ((NinePatchDrawable) (getStyle().down)).getPatch().setColor(
                        ColorUtils.combineEffects(
                                ((NinePatchDrawable) (getStyle().down)).getPatch().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_DOWN
                        )
                );

                ((NinePatchDrawable) (getStyle().over)).getPatch().setColor(
                        ColorUtils.combineEffects(
                                ((NinePatchDrawable) (getStyle().over)).getPatch().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_HOVER
                        )
                );

                ((NinePatchDrawable) (getStyle().disabled)).getPatch().setColor(
                        ColorUtils.combineEffects(
                                ((NinePatchDrawable) (getStyle().disabled)).getPatch().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_DISABLE
                        )
                );
            }
            else if (getStyle().up instanceof SpriteDrawable) {
                ((SpriteDrawable) (getStyle().up)).getSprite().setColor(
                        ColorUtils.combineEffects(
                                ((SpriteDrawable) (getStyle().up)).getSprite().getColor(),
                                backgroundColor
                        )
                );

                ((SpriteDrawable) (getStyle().down)).getSprite().setColor(
                        ColorUtils.combineEffects(
                                ((SpriteDrawable) (getStyle().down)).getSprite().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_DOWN
                        )
                );

                ((SpriteDrawable) (getStyle().over)).getSprite().setColor(
                        ColorUtils.combineEffects(
                                ((SpriteDrawable) (getStyle().over)).getSprite().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_HOVER
                        )
                );

                ((SpriteDrawable) (getStyle().disabled)).getSprite().setColor(
                        ColorUtils.combineEffects(
                                ((SpriteDrawable) (getStyle().disabled)).getSprite().getColor(),
                                backgroundColor,
                                ColorUtils.OPACITY_DISABLE
                        )
                );
            }
        }
    }
    /**
     * Takes the Color's components, so later changes to the caller's Color do not reach the stored
     * one.
     */
    public void setBackgroundColor(Color color) { setBackgroundColor(color.r, color.g, color.b, color.a); }
}
