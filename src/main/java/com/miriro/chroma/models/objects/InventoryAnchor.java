/*
 * An inventory slot that holds a color and draws a small anchor mark under it, chosen for the
 * level's grid layout. The mark's opacity lives on an empty fade actor that the pop-in and pop-out
 * actions animate. refreshColors folds that alpha into the mark's theme color, so a fade shows
 * only once it runs.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;

// Anchor point in the inventory that holds a color
public class InventoryAnchor extends ColorContainerObject {
    /**
     * One anchor mark per grid layout, swapped in by refreshLayout.
     */
    private TextureRegionDrawable squareAnchorDrawable;
    private TextureRegionDrawable hexFlatAnchorDrawable;
    private TextureRegionDrawable hexPointyAnchorDrawable;
    // Anchor image marks a color slot in the inventory
    private Image anchorImage;
    // Just a simple empty actor to write fade in / out color info
    private Actor anchorFadeController;
    
    public InventoryAnchor(MyGame myGame, LevelController levelController) {
        super(myGame, levelController);
    
        squareAnchorDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_INVENTORY_ANCHOR));
        hexFlatAnchorDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_FLAT_INVENTORY_ANCHOR));
        hexPointyAnchorDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_POINTY_INVENTORY_ANCHOR));
        // Starts with the square mark; the real size and drawable come from refreshLayout.
        anchorImage = new Image(squareAnchorDrawable, Scaling.fit);
        anchorImage.setTouchable(Touchable.disabled);
        anchorFadeController = new Actor();
        
        addActor(anchorImage);
        addActor(anchorFadeController);
        
        reset();
    }
    
    @Override
    public void refreshLayout() {
        super.refreshLayout();
    
        // Refresh image based on layout type
        if (levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            anchorImage.setDrawable(squareAnchorDrawable);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            anchorImage.setDrawable(hexFlatAnchorDrawable);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            anchorImage.setDrawable(hexPointyAnchorDrawable);
        }
        // The mark is only 20% of the slot, e.g. 20x20 in a 100x100 slot, centered so it pops in
        // place.
        anchorImage.setSize(getWidth() * 0.2f, getHeight() * 0.2f);
        anchorImage.setOrigin(Align.center);
        anchorImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }
    
    public void popInCell(float startDelay, boolean skipAnimation) {
        anchorImage.clearActions();
        anchorImage.addAction(getPopInActionImage(anchorImage, anchorFadeController, startDelay, skipAnimation));

        // The held color pops in 0.35 s after the anchor mark.
        startDelay += 0.35f;
        popInColor(startDelay, skipAnimation);
    }
    
    public void popOutCell(float startDelay, boolean skipAnimation) {
        // Unlike popInCell, the color and the mark pop out at the same startDelay.
        popOutColor(startDelay, skipAnimation);
        
        anchorImage.clearActions();
        anchorImage.addAction(getPopOutActionImage(anchorFadeController, startDelay, skipAnimation));
    }
    
    public void refreshColors() {
        anchorImage.setColor(myGame.colorTheme.INVENTORY_ANCHOR_IMAGE);
        // The theme color is copied into the image, so scaling alpha by the fade controller leaves
        // the theme untouched.
        anchorImage.getColor().a *= anchorFadeController.getColor().a;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Reordered on every draw, so the mark stays under the color, selection and highlight
        // images.
        anchorImage.toFront();
        colorImage.toFront();
        selectedImage.toFront();
        highlightImage.toFront();
        super.draw(batch, parentAlpha);
    }
    
    @Override
    public void reset() {
        super.reset();
        clearActions();
        anchorImage.clearActions();
        // This gray holds only until the next refreshColors, which replaces it with the theme
        // color.
        anchorImage.setColor(0.7f, 0.7f, 0.7f, 1);
        anchorImage.setScale(1);
    }
}
