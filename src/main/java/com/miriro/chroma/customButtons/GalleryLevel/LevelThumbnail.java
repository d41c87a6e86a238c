/*
 * Turns a level's cell list into a small pixel-art picture and draws it with one shared sprite.
 * setLevel builds a solved grid that puts each cell at its own coordinates and a shuffled grid
 * that holds the same cell objects at random positions; setShuffled picks which of the two draw
 * paints.
 */
package com.miriro.chroma.customButtons.GalleryLevel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.models.objects.ColorInfo;
import com.miriro.chroma.utils.AppSpecificUtils;

public class LevelThumbnail extends Actor {
    private ColorInfo[][] colorGridSolved;
    private ColorInfo[][] colorGridShuffled;
    private ColorInfo[][] gridToDraw;

    private Sprite unitPixelSprite;

    public LevelThumbnail(Sprite sprite) {
        setTouchable(Touchable.disabled);
        unitPixelSprite = sprite;
    }
    public void setLevel(JsonValue level) {
        // Finds the cells' bounding box; cells with x from 2 to 5 give a grid 4 columns wide.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        JsonValue colorArray = level.get("normalCells");
        for (JsonValue cell = colorArray.child; cell != null; cell = cell.next) {
            minX = Math.min(minX, cell.getInt("x"));
            maxX = Math.max(maxX, cell.getInt("x"));
            minY = Math.min(minY, cell.getInt("y"));
            maxY = Math.max(maxY, cell.getInt("y"));
        }
        colorGridSolved = new ColorInfo[maxX - minX + 1][maxY - minY + 1];
        Array<ColorInfo> colorInfoList = new Array<>();
        for (JsonValue dot = colorArray.child; dot != null; dot = dot.next) {
            ColorInfo colorInfo = new ColorInfo();
            colorInfo.setColors(dot.get("colors").asIntArray());
            colorInfo.setPaint(dot.getBoolean("paint", false));
            // grid is sized to the cells' bounding box, so index relative to its corner
            colorGridSolved[dot.getInt("x") - minX][dot.getInt("y") - minY] = colorInfo;
            colorInfoList.add(colorInfo);
        }
        // The shuffled grid has the solved grid's size; the list of every position is shuffled and
        // the first colorInfoList.size positions receive the cells in reading order.
        colorGridShuffled = new ColorInfo[colorGridSolved.length][colorGridSolved[0].length];
        Array<GridPoint2> coords = new Array<>();
        for (int i = 0; i < colorGridShuffled.length; ++i) {
            for (int j = 0; j < colorGridShuffled[0].length; ++j) {
                coords.add(new GridPoint2(i, j));
            }
        }
        coords.shuffle();
        for (int i = 0; i < colorInfoList.size; ++i) {
            colorGridShuffled[coords.get(i).x][coords.get(i).y] = colorInfoList.get(i);
        }
        // Both grids hold the same ColorInfo objects, so this luminosity update shows in either
        // layout.
        AppSpecificUtils.updatePaintLuminosity(colorInfoList);
    }
    public void setShuffled(boolean val) {
        if (val) {
            gridToDraw = colorGridShuffled;
        }
        else {
            gridToDraw = colorGridSolved;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Cell side is the actor width divided by the column count, used for both dimensions so
        // cells stay square; a 595-wide thumbnail with 7 columns gives 85-unit cells.
        unitPixelSprite.setSize(this.getWidth() / gridToDraw.length, this.getWidth() / gridToDraw.length);

        for (int i = 0; i < gridToDraw.length; ++i) {
            for (int j = 0; j < gridToDraw[0].length; ++j) {
                // Column index moves right and row index moves up from the actor's lower-left
                // corner.
                unitPixelSprite.setPosition(getX() + (i * unitPixelSprite.getWidth()), getY() + (j * unitPixelSprite.getHeight()));
                unitPixelSprite.setColor(ColorUtils.combineEffects(unitPixelSprite.getColor(), gridToDraw[i][j].getCurrentColor(), this.getColor()));
                // Alpha is set after the color so the actor's alpha times parentAlpha decides the
                // final transparency.
                unitPixelSprite.setAlpha(getColor().a * parentAlpha);
                unitPixelSprite.draw(batch);
            }
        }
    }
}
