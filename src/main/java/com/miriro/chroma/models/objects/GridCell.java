/*
 * A grid-level cell that holds a color and adds three images of its own: a background cell, a
 * duplicate-channel icon and a pin or lock icon. It drives their pop-in, pop-out and fade
 * animations. Each icon's opacity lives on a separate empty fade actor, and refreshColors folds
 * that alpha into the visible image, so a fade only shows once refreshColors runs. refreshLayout
 * must run before showLockedOrPinned, because it sizes the images for the level's grid layout and
 * records the pin's resting spot that the pin animation returns to. Cells sharing a nonzero
 * duplicate channel mirror color, pin and lock changes by scanning the level controller's grid
 * cells.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;

// This actor sits on the grid level
public class GridCell extends ColorContainerObject {
    // Channel that this guy is connected to (if 0, treated as regular grid cell)
    private int duplicateChannel;
    private boolean isAssigned;
    // Color object that player is trying to get to
    private ColorInfo targetColorInfo;
    // Whether this guy is currently pinned
    private boolean isPinned;
    // If this object cannot be edited
    private boolean isLocked;
    // Cell image indicates that this is a used grid cell
    private Image cell;
    // An image indicating that this is being set as a duplicate of another cell
    private Image cloneImage;
    // Pin image shown when this grid cell is pinned or locked
    private Image pinImage;
    /**
     * Burst played when the level is complete; act advances it, but draw never renders it, so the
     * owner must call drawLevelCompleteExplosion.
     */
    private ParticleEffect peLevelCompleteExplosion;
    /**
     * Icons for duplicate channels 1, 2 and 3, picked in setDuplicateChannel.
     */
    private Drawable cloneImage1Drawable;
    private Drawable cloneImage2Drawable;
    private Drawable cloneImage3Drawable;
    // Drawable pin can be one of these
    private Drawable lockDrawable;
    private Drawable pinDrawable;
    /**
     * Backgrounds for the three grid layouts, swapped in by refreshLayout.
     */
    private TextureRegionDrawable squareCell;
    private TextureRegionDrawable hexFlatCell;
    private TextureRegionDrawable hexPointyCell;
    // Controller for handling fading in/out of grid cell symbols
    private Actor cellFadeController;
    /**
     * Empty actors whose alpha drives the pin and clone fades, read back in refreshColors.
     */
    private Actor pinFadeController;
    private Actor cloneFadeController;
    // Pin image starts off scaled up ready to slide down - this defines where this guy should settle
    private float finalPositionPinX;
    private float finalPositionPinY;
    /**
     * Kept so a repeat call of showLockedOrPinned can remove the running animation instead of
     * stacking a second one on top.
     */
    private Action showPinAction;
    private Action showPinColorImageAction;
    
    /**
     * Images start with the square and first duplicate drawables and stay unsized until
     * refreshLayout runs.
     */
    public GridCell(MyGame myGame, LevelController levelController) {
        super(myGame, levelController);
    
        squareCell = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_GRID));
        hexFlatCell = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_FLAT_GRID));
        hexPointyCell = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_POINTY_GRID));
        cell = new Image(squareCell, Scaling.fit);
        cell.setOrigin(Align.center);
        addActor(cell);
    
        cloneImage1Drawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DUPLICATE_1));
        cloneImage2Drawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DUPLICATE_2));
        cloneImage3Drawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DUPLICATE_3));
        cloneImage = new Image(cloneImage1Drawable, Scaling.fit);
        cloneImage.setOrigin(Align.center);
        cloneImage.setTouchable(Touchable.disabled);
        addActor(cloneImage);
        
        lockDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL));
        pinDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_CHECKMARK));
        pinImage = new Image(pinDrawable, Scaling.fit);
        pinImage.setOrigin(Align.center);
        pinImage.setTouchable(Touchable.disabled);
        addActor(pinImage);
    
        // Empty actors whose alpha drives the fading of the cell images
        cellFadeController = new Actor();
        pinFadeController = new Actor();
        cloneFadeController = new Actor();
        addActor(cellFadeController);
        addActor(pinFadeController);
        addActor(cloneFadeController);
        
        // The effect is built as a copy of the loaded asset, so each cell tints and positions its
        // own emitters.
        peLevelCompleteExplosion = new ParticleEffect(myGame.assets.manager.get(Assets.LEVEL_COMPLETE_EXPLOSION_PARTICLE_EFFECT));
        
        // reset hides the clone and pin images until a channel, pin or lock is set.
        reset();
    }
    
    /**
     * The target color must be set by the time the delay ends; with a null target, getCurrentColor
     * throws when the run action fires.
     */
    public void levelCompleteExplosion(float startDelay) {
        addAction(Actions.sequence(Actions.delay(startDelay),
                Actions.run(() -> {
                    // Extract target color
                    Color colorCopy = new Color(getTargetColorInfo().getCurrentColor());
                    // Lightness is moved halfway toward white, e.g. 0.4 becomes 0.4 + 0.6 * 0.5 =
                    // 0.7, so dark targets still give a visible burst.
                    float lightness = ColorUtils.getLightness(colorCopy);
                    float leniencyCoefficient = 0.5f;
                    ColorUtils.setLightness(colorCopy, lightness + (1f - lightness) * leniencyCoefficient);
                    ((ParticleEmitter)(peLevelCompleteExplosion.getEmitters().first())).getTint().setColors(
                            new float[]{colorCopy.r, colorCopy.g, colorCopy.b});
                    ((ParticleEmitter)(peLevelCompleteExplosion.getEmitters().first())).setPosition(
                            getX(com.badlogic.gdx.utils.Align.center), getY(com.badlogic.gdx.utils.Align.center));
                    // Restarting the effect here is what fires the burst; the emitter was placed
                    // at the cell's center in parent coordinates just above.
                    peLevelCompleteExplosion.reset();
                })));
    }
    
    @Override
    public void refreshLayout() {
        // Called after the cell gets its size, since every image below is sized as a fraction of
        // getWidth and getHeight.
        super.refreshLayout();

        // Refresh image based on layout type
        if (levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            cell.setDrawable(squareCell);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            cell.setDrawable(hexFlatCell);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            cell.setDrawable(hexPointyCell);
        }
        cell.setSize(getWidth(), getHeight());
        // The background fills 88% of the cell, e.g. 88x88 in a 100x100 cell. It is centered, so
        // scaling about its origin pops it in place.
        cell.setSize(getWidth() * 0.88f, getHeight() * 0.88f);
        cell.setOrigin(Align.center);
        cell.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    
        // The clone icon is 40% of the cell, centered over the color.
        cloneImage.setSize(getWidth() * 0.4f, getHeight() * 0.4f);
        cloneImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    
        // The pin is 24% of the cell. In a 100x100 square cell its bottom-right corner lands at
        // (90, 9); hex-flat pulls it in to x 77, and hex-pointy centers its bottom at (52, 10).
        pinImage.setSize(getWidth() * 0.24f, getHeight() * 0.24f);
        if (levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            pinImage.setPosition(getWidth() * 0.9f, getHeight() * 0.09f, Align.bottomRight);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            pinImage.setPosition(getWidth() * 0.77f, getHeight() * 0.09f, Align.bottomRight);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            pinImage.setPosition(getWidth() * 0.52f, getHeight() * 0.1f, Align.bottom);
        }
        // Store the final position after it has settled
        finalPositionPinX = pinImage.getX();
        // Stored after placement, so these are the pin's bottom-left coordinates, the form that
        // moveTo in showLockedOrPinned expects.
        finalPositionPinY = pinImage.getY();
    }
    
    // Pop in this guy at specified time
    public void popInCell(float startDelay, boolean skipAnimation) {
        // Each image's pending actions are cleared first, so an earlier pop-in or pop-out can't
        // finish after this one.
        cell.clearActions();
        cell.addAction(getPopInActionImage(cell, cellFadeController, startDelay, skipAnimation));

        cloneImage.clearActions();
        cloneImage.addAction(getPopInActionImage(cloneImage, cloneFadeController, startDelay, skipAnimation));
        // The color and pin follow 0.35 s after the background and clone, e.g. a startDelay of 1.0
        // shows them at 1.35.
        startDelay += 0.35f;

        popInColor(startDelay, skipAnimation);
    
        pinImage.clearActions();
        pinImage.addAction(getPopInActionImage(pinImage, pinFadeController, startDelay, skipAnimation));
    }
    
    // Pop out this guy at specified time
    public void popOutCell(float startDelay, boolean skipAnimation) {
        // Perform all pop outs at same time
        popOutColor(startDelay, skipAnimation);
    
        cell.clearActions();
        cell.addAction(getPopOutActionImage(cellFadeController, startDelay, (getColorInfo() != null)));
    
        cloneImage.clearActions();
        cloneImage.addAction(getPopOutActionImage(cloneFadeController, startDelay, skipAnimation));
    
        pinImage.clearActions();
        pinImage.addAction(getPopOutActionImage(pinFadeController, startDelay, skipAnimation));
    }
    
    public void hideGrid() {
        // Hides only the background; the color, clone and pin keep their state, and reset makes it
        // visible again.
        cell.setVisible(false);
    }
    
    public void fadeOutSymbols() {
        // Only the controllers fade over 0.3 s; the clone and pin images follow as refreshColors
        // copies the falling alpha into them.
        cloneFadeController.clearActions();
        cloneFadeController.addAction(Actions.fadeOut(0.3f, Interpolation.fade));
    
        pinFadeController.clearActions();
        pinFadeController.addAction(Actions.fadeOut(0.3f, Interpolation.fade));
    }
    
    // Reset this actor to its initial state
    @Override
    public void reset() {
        // isLocked and duplicateChannel are not touched here. The clone image stays hidden even
        // with a channel still set, until setDuplicateChannel is called again.
        super.reset();
        
        clearActions();
        targetColorInfo = null;
        isPinned = false;
        isAssigned = false;
    
        cell.clearActions();
        cell.setScale(1);
        cell.setVisible(true);
        
        cloneImage.clearActions();
        cloneImage.setScale(1);
        cloneImage.setVisible(false);
    
        pinImage.clearActions();
        pinImage.setScale(1);
        pinImage.setVisible(false);
    }
    
    // Update cell colors
    public void refreshColors() {
        // Actor.setColor copies the theme color, so the alpha scaling below leaves the theme
        // untouched. A theme alpha of 1 with fade alpha 0.5 gives 0.5.
        cell.setColor(myGame.colorTheme.PLAY_AREA_GRID_CELL);
        cell.getColor().a *= cellFadeController.getColor().a;

        // Symbols take the held color's foreground at 65% of their fade alpha, e.g. 0.5 gives
        // 0.325. With no color held, the pin keeps its previous tint.
        if (colorInfo != null) {
            pinImage.setColor(colorInfo.getForegroundColor().r,
                    colorInfo.getForegroundColor().g,
                    colorInfo.getForegroundColor().b,
                    pinFadeController.getColor().a * 0.65f);
        }

        if (colorInfo != null) {
            cloneImage.setColor(colorInfo.getForegroundColor().r,
                    colorInfo.getForegroundColor().g,
                    colorInfo.getForegroundColor().b,
                    cloneFadeController.getColor().a * 0.65f);
        } else {
            // With no color held, the clone icon takes the background's RGB, already set above
            // this call.
            cloneImage.setColor(cell.getColor().r,
                    cell.getColor().g,
                    cell.getColor().b,
                    cloneFadeController.getColor().a * 0.65f);
        }
    }
    
    @Override
    public void act(float delta) {
        // The particle effect advances by the frame delta from Gdx.graphics, not the delta passed
        // in, and runs every frame whether or not a burst is playing.
        peLevelCompleteExplosion.update(Gdx.graphics.getDeltaTime());
        super.act(delta);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The children are reordered on every draw, so stacking runs bottom to top: background,
        // color, selection, highlight, clone, pin.
        cell.toFront();
        colorImage.toFront();
        selectedImage.toFront();
        highlightImage.toFront();
        cloneImage.toFront();
        pinImage.toFront();
        super.draw(batch, parentAlpha);
    }
    
    public void drawLevelCompleteExplosion(Batch batch) {
        // Drawn on its own so the caller can layer the burst relative to the whole grid.
        peLevelCompleteExplosion.draw(batch);
    }
    
    public boolean hasFinishedAnimating() {
        // Only the color and highlight images count; actions still running on the background,
        // clone or pin are ignored.
        if (!colorImage.hasActions() &&
                !highlightImage.hasActions()) {
            return true;
        }
        return false;
    }
    
    public boolean hasFinishedAnimatingHighlight() {
        // Reports the flag kept by the superclass.
        return levelCompleteHighlightDone;
    }
    
    @Override
    public void setCurrentColorInfo(ColorInfo toSet, boolean skipAnimation, boolean updateLevelStats, boolean savePrevColorObject) {
        super.setCurrentColorInfo(toSet, skipAnimation, updateLevelStats);
        
        // If we are a duplicate, we must tell other duplicates to also perform the same color change
        // have to make sure we avoid infinite cycle!
        if (duplicateChannel != 0) {
            // Peers are found by scanning every grid cell for the same channel. Each peer is
            // updated through the three-argument overload, not this four-argument override that
            // holds the scan.
            for (int i = 0; i < levelController.getGridCellObjects().size; i++) {
                GridCell gridCell = (GridCell) levelController.getGridCellObjects().get(i);
                // The identity check skips this cell, which was already set above.
                if (gridCell.getDuplicateChannel() == duplicateChannel && gridCell != this) {
                    gridCell.setCurrentColorInfo(toSet, skipAnimation, updateLevelStats);
                }
            }
        }
    }
    
    public ColorInfo getTargetColorInfo() {
        return targetColorInfo;
    }
    
    /**
     * Read by levelCompleteExplosion to tint the burst.
     */
    public void setTargetColorObject(ColorInfo targetColorInfo) {
        this.targetColorInfo = targetColorInfo;
    }
    
    public void showLockedOrPinned() {
        // Raised above sibling cells, so the enlarged pin can overlap neighbours while it rises.
        toFront();
        pinImage.removeAction(showPinAction);
        // The pin rises over 0.5 s until its bottom-center is 30 units above the cell top,
        // doubling in size. It then settles back to the stored resting corner at scale 1 over 0.3
        // s. Visibility and fade alpha are left to refreshPinImage.
        showPinAction = Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(getWidth() / 2, getHeight() + 30, Align.bottom, 0.5f, Interpolation.exp10Out),
                        Actions.scaleTo(2, 2, 0.5f, Interpolation.exp10Out)),
                Actions.parallel(
                        Actions.moveTo(finalPositionPinX, finalPositionPinY, 0.3f, Interpolation.smooth),
                        Actions.scaleTo(1, 1, 0.3f, Interpolation.smooth)));
        pinImage.addAction(showPinAction);
        
        // Removes the previous bounce first, so rapid calls restart the 1.1x pulse instead of
        // compounding scales.
        colorImage.removeAction(showPinColorImageAction);
        showPinColorImageAction = Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.2f, Interpolation.exp5Out),
                Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));
        colorImage.addAction(showPinColorImageAction);
    }
    
    private void refreshPinImage(boolean skipAnimation) {
        // Clearing the controller first stops a half-done fade from fighting the new one.
        pinFadeController.clearActions();
        boolean show = isPinned || isLocked;
        // Pinned takes priority over locked for the icon. When neither is set, the drawable is
        // left unchanged so the fade-out still shows the last icon.
        if (isPinned) {
            pinImage.setDrawable(pinDrawable);
        } else if (isLocked) {
            pinImage.setDrawable(lockDrawable);
        }
        if (show) {
            pinImage.setVisible(true);
            // Alpha drops to 0 before fading in, so a call while already shown replays the fade
            // from blank.
            pinFadeController.getColor().a = 0;
            if (skipAnimation) {
                pinFadeController.getColor().a = 1;
            } else {
                pinFadeController.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
            }
        } else {
            if (skipAnimation) {
                // Hiding only drives alpha to 0; pinImage stays visible, and only reset hides it.
                pinFadeController.getColor().a = 0;
            } else {
                pinFadeController.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            }
        }
    }
    
    public boolean isPinned() {
        return isPinned;
    }
    
    public void setPinned(boolean isPinned, boolean skipAnimation) {
        // The flag is set before the scan, so the peer check below never matches this cell again.
        this.isPinned = isPinned;
        refreshPinImage(skipAnimation);
    
        // If we are a duplicate, we must tell other duplicates to also perform same pin change
        // have to make sure to avoid infinite cycle!
        if (duplicateChannel != 0) {
            for (int i = 0; i < levelController.getGridCellObjects().size; i++) {
                GridCell gridCell = (GridCell) levelController.getGridCellObjects().get(i);
                // Only peers whose flag still differs are visited, which ends the recursion. For
                // cells A, B and C on one channel, A.setPinned(true) pins B, and B's own scan pins
                // C. When A's loop reaches C, C is already pinned and is skipped. Peers always
                // animate, whatever skipAnimation was.
                if (gridCell.getDuplicateChannel() == duplicateChannel && gridCell.isPinned != isPinned) {
                    gridCell.setPinned(isPinned, false);
                }
            }
        }
    }
    
    public boolean isLocked() {
        return isLocked;
    }
    
    public void setLocked(boolean isLocked, boolean skipAnimation) {
        // Mirrors setPinned: the flag is set before the scan, and peers are visited only while
        // their lock flag differs, always with animation.
        this.isLocked = isLocked;
        refreshPinImage(skipAnimation);
    
        // If we are a duplicate, we must tell other duplicates to also perform same lock change
        // have to make sure to avoid infinite cycle!
        if (duplicateChannel != 0) {
            for (int i = 0; i < levelController.getGridCellObjects().size; i++) {
                GridCell gridCell = (GridCell) levelController.getGridCellObjects().get(i);
                if (gridCell.getDuplicateChannel() == duplicateChannel && gridCell.isLocked != isLocked) {
                    gridCell.setLocked(isLocked, false);
                }
            }
        }
    }
    
    public int getDuplicateChannel() {
        return duplicateChannel;
    }
    
    public void setDuplicateChannel(int duplicateChannel) {
        // Channel 0 hides the clone icon. A channel above 3 keeps whatever icon was set before but
        // still shows it.
        this.duplicateChannel = duplicateChannel;
        if (this.duplicateChannel == 1) {
            cloneImage.setDrawable(cloneImage1Drawable);
        } else if (this.duplicateChannel == 2) {
            cloneImage.setDrawable(cloneImage2Drawable);
        } else if (this.duplicateChannel == 3) {
            cloneImage.setDrawable(cloneImage3Drawable);
        }
        cloneImage.setVisible(this.duplicateChannel != 0);
    }
}
