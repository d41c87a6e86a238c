/*
 * Keeps the MyGame passed to its constructor and does nothing else.
 */
package com.miriro.chroma.utils;

import com.miriro.chroma.MyGame;

public class EmojiSupport {

    private MyGame myGame;

    public EmojiSupport(MyGame myGame) {
        this.myGame = myGame;
    }
}
