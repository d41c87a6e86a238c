/*
 * Holds the color the player is dragging and adds no images of its own; each draw keeps the
 * selection marker above the color image.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;

public class UserDragContainer extends ColorContainerObject {
    public UserDragContainer(MyGame myGame, LevelController levelController) {
        super(myGame, levelController);
        reset();
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        colorImage.toFront();
        selectedImage.toFront();
        super.draw(batch, parentAlpha);
    }
    
    @Override
    public void reset() {
        super.reset();
        clearActions();
    }
}
