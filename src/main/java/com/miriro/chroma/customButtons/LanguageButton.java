/*
 * A MyTextButton that carries the Locale it selects. A null locale marks the entry standing for
 * the system default, which isSystemDefault reports.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.Locale;

public class LanguageButton extends MyTextButton {
    private Locale locale;

    public LanguageButton(Locale locale, String text, BitmapFont font, NinePatchDrawable background) {
        super(text, font, background);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSystemDefault() {
        return (locale == null);
    }
}
