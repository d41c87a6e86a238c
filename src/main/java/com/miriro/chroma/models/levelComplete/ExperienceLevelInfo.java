/*
 * Holds an immutable pairing of a gift type with an integer experience target, set once in the
 * constructor and read through getters.
 */
package com.miriro.chroma.models.levelComplete;

import com.miriro.chroma.enums.GiftType;

public class ExperienceLevelInfo {

    private GiftType giftType;
    private int targetExp;

    public ExperienceLevelInfo(GiftType giftType, int targetExp) {
        this.giftType = giftType;
        this.targetExp = targetExp;
    }

    public GiftType getGiftType() { return giftType; }
    public int getTargetExp() { return targetExp; }
}
