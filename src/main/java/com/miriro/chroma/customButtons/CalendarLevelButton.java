/*
 * A LevelButton that also keeps the date string passed at construction and returns it unchanged
 * from getDateString.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.miriro.chroma.MyGame;

public class CalendarLevelButton extends LevelButton {
    private String date;

    public CalendarLevelButton(MyGame game, String text, BitmapFont bitmapFont, String date) {
        super(game, text, bitmapFont);
        this.date = date;
    }

    public String getDateString() {
        return date;
    }
}
