package com.miriro.chroma.components;

import com.miriro.chroma.models.areas.BaseArea;
import com.miriro.chroma.models.objects.ColorInfo;

/**
 * One entry of a saved level progress: which colour stood where, in the play area or the
 * inventory, and whether it was pinned. The colour stays null until a level colour matches it.
 */
public class ColorInfoLevelState {
    private BaseArea area;
    private int x;
    private int y;
    private boolean pinned;
    private ColorInfo colorInfo;

    public BaseArea getArea() {
        return area;
    }

    public void setArea(BaseArea area) {
        this.area = area;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }
}
