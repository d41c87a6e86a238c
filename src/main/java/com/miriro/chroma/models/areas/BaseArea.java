/*
 * Scene2d group that serves as the base for level areas. It keeps the game and level controller
 * for subclasses, scales and rotates about its center, and checks whether a touch falls within its
 * bounds.
 */
package com.miriro.chroma.models.areas;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;

// Folder: models/areas
public abstract class BaseArea extends Group {

    protected final MyGame myGame;
    protected final LevelController levelController;

    public BaseArea(MyGame myGame, LevelController levelController) {
        setOrigin(Align.center);
        this.myGame = myGame;
        this.levelController = levelController;
    }

    @Override
    public void clear() {
        // Removes only children and actions, so the listeners that libGDX's Group.clear would also
        // drop are kept.
        clearChildren();
        clearActions();
    }

    public boolean isTouchInArea(Vector2 touch) {
        // The touch must already be in this group's local coordinates. The edges are inclusive, so
        // 0 and the full width both count, and an area with no parent never matches.
        return hasParent() && (touch.x >= 0) && (touch.x <= getWidth()) && (touch.y >= 0) && (touch.y <= getHeight());
    }

}
