/*
 * Holds the level's grid cells and positions them for a square, flat-hex or pointy-hex layout.
 * init computes each cell's position from its grid coordinates, then shifts all cells so the
 * lowest x and y are zero, which puts the grid's corner at the area's origin. It also draws cell
 * explosions, keeps a hidden highlight image, and staggers cell pop-in and pop-out in a random
 * order. getHeightInCells gives the grid's vertical span in cells, and Inventory reads it when
 * choosing its row count.
 */
package com.miriro.chroma.models.areas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.models.objects.BaseObject;
import com.miriro.chroma.models.objects.ColorContainerObject;
import com.miriro.chroma.models.objects.GridCell;

public class PlayArea extends BaseArea {

    final String TAG = getClass().getSimpleName();

    // Game state
    private Array<GridCell> gridCellObjects = new Array<>();

    private BaseObject highlightedObject;

    // Particle explosions
    private final Actor particleExplosionsDrawer = new Group()  {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            for (GridCell gridCell : gridCellObjects) {
                gridCell.drawLevelCompleteExplosion(batch);
            }

            for (GridCell gridCell : gridCellObjects) {
                gridCell.drawColorPlaceExplosion(batch);
            }

            super.draw(batch, parentAlpha);
        }
    };

    // Highlighter image
    private final Image highlighterImage;

    public PlayArea(MyGame myGame, LevelController levelController) {
        super(myGame, levelController);

        NinePatch ninePatch = myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH);
        highlighterImage = new Image(ninePatch);
        highlighterImage.setOrigin(Align.center);
        highlighterImage.setTouchable(Touchable.disabled);
        highlighterImage.setSize(LevelController.SQUARE_SIZE * 0.95f, LevelController.SQUARE_SIZE * 0.95f);
        // Forcing the refresh makes the highlighter start hidden even though nothing has been
        // highlighted yet.
        unHighlight(true);
    }

    public void init(Array<GridCell> gridCells) {
        clear();

        if (gridCells.isEmpty()) {
            Gdx.app.log(TAG, "Cannot init play area with no objects.");
            return;
        }

        // The list keeps its own references to the given cells; cells from an earlier init were
        // dropped by clear.
        gridCellObjects.addAll(gridCells);

        // Set up grid based on grid type
        for (GridCell gridCellObject : gridCellObjects) {
            // Square
            if (levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
                gridCellObject.setPosition(
                        gridCellObject.getGridPos().x * LevelController.SQUARE_SIZE,
                        gridCellObject.getGridPos().y * LevelController.SQUARE_SIZE);
            }
            // Hex flat
            else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
                // Odd columns are raised half a cell, since y points upward. Math.abs makes
                // negative odd columns shift the same way, because % keeps the sign of a negative
                // operand.
                gridCellObject.setPosition(
                        gridCellObject.getWidth()/2 + gridCellObject.getGridPos().x * LevelController.DISTANCE_BETWEEN_CENTERS_POINTS,
                        (Math.abs(gridCellObject.getGridPos().x%2) + 1) * (gridCellObject.getHeight()/2) + gridCellObject.getGridPos().y * LevelController.DISTANCE_BETWEEN_CENTERS_SIDES,
                        Align.center);
            }
            // Hex pointy
            else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
                // Odd rows are shifted half a cell to the right, with the same sign handling for
                // negative rows.
                gridCellObject.setPosition(
                        (Math.abs(gridCellObject.getGridPos().y%2) + 1) * (gridCellObject.getWidth()/2) + gridCellObject.getGridPos().x * LevelController.DISTANCE_BETWEEN_CENTERS_SIDES,
                        gridCellObject.getHeight()/2 + gridCellObject.getGridPos().y * LevelController.DISTANCE_BETWEEN_CENTERS_POINTS,
                        Align.center);
            }

            addActor(gridCellObject);
        }

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        for (GridCell gridCellObject : gridCellObjects) {
            minX = Math.min(minX, gridCellObject.getX());
            minY = Math.min(minY, gridCellObject.getY());
        }

        // Moving each cell by the minimum x and y keeps their spacing and places the lowest-left
        // cell at zero.
        for (GridCell gridCellObject : gridCellObjects) {
            gridCellObject.setPosition(gridCellObject.getX() - minX, gridCellObject.getY() - minY);
        }
    }

    public GridCell getCellAt(int x, int y) {
        for (GridCell gridCellObject : gridCellObjects) {
            if (gridCellObject.getGridPos().x == x && gridCellObject.getGridPos().y == y)
                return gridCellObject;
        }
        return null;
    }

    /**
     * Span of grid rows, not a count of cells: rows from -1 to 5 give 7.
     */
    public int getHeightInCells() {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (ColorContainerObject colorContainerObject : gridCellObjects) {
            minY = Math.min(colorContainerObject.getGridPos().y, minY);
            maxY = Math.max(colorContainerObject.getGridPos().y, maxY);
        }
        return maxY - minY + 1;
    }

    public void unHighlight(boolean forceRefresh) {
        // The non-short-circuit | still evaluates both sides; the image is hidden when forced or
        // when an object is highlighted.
        if ((forceRefresh | highlightedObject != null)) {
            highlightedObject = null;
            highlighterImage.setVisible(false);
        }
    }

    public void popIn(float duration, float startingDelay) {
        setTouchable(Touchable.disabled);

        // Cells pop in one after another in random order
        float additionalDelayPerCell = duration/gridCellObjects.size;
        float cumulativeDelay = startingDelay;
        // The shuffle reorders gridCellObjects itself, so getGridCellObjects returns the cells in
        // this new random order.
        gridCellObjects.shuffle();
        for (GridCell gridCellObject : gridCellObjects) {
            gridCellObject.popInCell(cumulativeDelay, false);
            cumulativeDelay += additionalDelayPerCell;
        }
    }

    public void popOut(float duration, float startingDelay) {
        setTouchable(Touchable.disabled);

        // Cells pop out one after another in random order
        float additionalDelayPerCell = duration/gridCellObjects.size;
        float cumulativeDelay = startingDelay;

        gridCellObjects.shuffle();
        for (GridCell gridCellObject : gridCellObjects) {
            gridCellObject.popOutCell(cumulativeDelay, false);
            cumulativeDelay += additionalDelayPerCell;
        }
    }

    public void refreshColors() {
        for (GridCell gridCellObject : gridCellObjects) {
            gridCellObject.refreshColors();
        }
    }

    /**
     * Group.clear removes the cells along with the drawer and highlighter, so those two are added
     * back to stay under any cells added later.
     */
    @Override
    public void clear() {
        super.clear();
        gridCellObjects.clear();
        addActor(particleExplosionsDrawer);
        addActor(highlighterImage);
    }

    public Array<GridCell> getGridCellObjects() {
        return gridCellObjects;
    }
}
