/*
 * Builds and animates a grid of inventory slots that hold a level's shuffled colors. initLayout
 * measures one pooled anchor, picks a column and row count from the color count and the available
 * length, and sizes the area for a square, flat-hex or pointy-hex grid. It then adds the
 * background, places anchors from the top left, fills them with colors, and scales the whole area
 * down about its top edge when the columns overrun the length. Anchors come from a pool: clear
 * hands them back, and the next layout takes them out again. The alpha of an invisible fade
 * controller actor is read by refreshColors to fade the background.
 */
package com.miriro.chroma.models.areas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.models.objects.ColorInfo;
import com.miriro.chroma.models.objects.InventoryAnchor;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Inventory extends BaseArea {

    final String TAG = getClass().getSimpleName();

    // Visual
    private final int MAX_ROW_COUNT = 4;
    private final float MIN_OBJECT_SCALE = 0.6f;
    private final float SPACING_RATIO = 0.00f;
    private final float PADDING_RATIO = 0.12f;

    private int rowsCount; // Without complete rows, max number of rows. With complete rows, number of rows including partially filled row.
    private int columnsCount; // Max number of columns. Max capacity is rowsCount * columnsCount.

    private float objectWidth;
    private float objectHeight;
    private float padding;
    private float spacing;

    private Array<InventoryAnchor> anchors = new Array<>();

    // Input states
    private ColorInfo highlightedColorInfo = null;

    // Fade
    private final float BACKGROUND_ALPHA = 0.7f;
    /**
     * Never drawn; it only carries an alpha value that fadeIn and fadeOut actions change and that
     * refreshColors multiplies into the background's alpha.
     */
    private Actor backgroundFadeController;

    // Background
    private Image background;

    // Particle explosions
    private final Actor particleExplosionsDrawer = new Group()  {
        // Draws every anchor's color-place explosion before this group's own children. After
        // initLayout the child order is background, this drawer, fade controller, then anchors, so
        // explosions appear above the background and below the anchors.
        @Override
        public void draw(Batch batch, float parentAlpha) {
            for (InventoryAnchor inventoryAnchor : anchors) {
                inventoryAnchor.drawColorPlaceExplosion(batch);
            }
            super.draw(batch, parentAlpha);
        }
    };

    private Pool<InventoryAnchor> anchorsPool;

    public Inventory(MyGame myGame, LevelController levelController) {
        super(myGame, levelController);

        // Background
        background = new Image(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        backgroundFadeController = new Actor();

        // Anchors
        anchorsPool = new Pool<InventoryAnchor>() {
            @Override
            protected InventoryAnchor newObject() {
                return new InventoryAnchor(myGame, levelController);
            }
        };
        // 36 anchors are created up front, so layouts of up to 36 slots can be built from pooled
        // objects.
        anchorsPool.fill(36);
    }

    /**
     * Rebuilds the whole layout; colorInfos is shuffled in place by assignColorObjectsToAnchors.
     * An empty array leaves the area cleared and unsized.
     */
    public void initLayout(float height, Array<ColorInfo> colorInfos) {
        clear();

        if (colorInfos.isEmpty()) {
            Gdx.app.log(TAG, "Cannot init inventory layout with no objects.");
            return;
        }

        // Set object size
        InventoryAnchor temp = anchorsPool.obtain();
        temp.refreshLayout();
        anchorsPool.free(temp);

        objectWidth = temp.getWidth();
        objectHeight = temp.getHeight();
        spacing = SPACING_RATIO * (objectWidth + objectHeight) / 2;
        // padding must be set before the next call, because maxObjectsPerRowWithoutScaling reads
        // the padding and spacing fields.
        padding = PADDING_RATIO * (objectHeight + objectWidth) / 2;

        // Arrange rows and columns, get width and height
        int maxObjectPerRowWithoutScale = maxObjectsPerRowWithoutScaling(objectWidth, height, levelController.getLevelInfo().getGridLayout());
        initColAndRowSizes(0, maxObjectPerRowWithoutScale, colorInfos);

        // Get size
        if (levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            setSize(
                    (objectWidth + spacing) * columnsCount - spacing + 2*padding,
                    (objectHeight + spacing) * rowsCount - spacing + 2*padding);
        }
        else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            // Odd columns sit half a cell lower, so with two or more columns the height gains half
            // a cell; columns overlap by a quarter of their width.
            float offset = columnsCount >= 2 ? objectHeight * 0.5f: 0;
            setSize(
                    (objectWidth + spacing) * columnsCount - spacing - objectWidth * 0.25f*(columnsCount-1) + 2*padding,
                    (objectHeight + spacing) * rowsCount - spacing + 2*padding + offset);
        }
        else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            // Odd rows sit half a cell to the right, so with two or more rows the width gains half
            // a cell; rows overlap by a quarter of their height.
            float offset = rowsCount >= 2 ? objectWidth * 0.5f : 0;
            setSize(
                    (objectWidth + spacing) * columnsCount - spacing + 2*padding + offset,
                    (objectHeight + spacing) * rowsCount - spacing - objectHeight * 0.25f*(rowsCount-1) + 2*padding);
        }

        // Background
        background.setTouchable(Touchable.disabled);
        background.setOrigin(Align.center);
        background.setColor(new Color(0.13f, 0.13f, 0.13f, BACKGROUND_ALPHA));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        // Fade controller
        addActor(backgroundFadeController);
        // The fade controller and the explosion drawer both stay above the background in draw
        // order.
        background.toBack();

        // Initialize anchors / slots and color objects
        initializeAnchors(colorInfos);

        // If there are more columns than fit at this height,
        // scale the entire inventory down
        float scale = Math.min(((float) maxObjectPerRowWithoutScale) / columnsCount, 1);
        setOrigin(Align.top);
        setScale(scale);
    }

    /**
     * Chooses columnsCount and rowsCount. Six or fewer colors use one row. Otherwise it starts
     * with as many columns as fit, then widens the grid to pull down the number of rows: more than
     * 4 rows become 4, and a fourth row holding 1 to 6 colors is folded into 3 rows. A third row
     * holding 1 to x colors is folded into 2 rows, where x grows with the play area's height.
     */
    private void initColAndRowSizes(int minColAndRowCount, int maxColAndRowCount, Array<ColorInfo> colorInfos) {
        int x = 2;
        if (levelController.getPlayArea().getHeightInCells() > 7)
            x = 4;
        if (levelController.getPlayArea().getHeightInCells() > 9)
            x = 6;

        if (colorInfos.size <= 6) {
            rowsCount = 1;
            columnsCount = colorInfos.size;
            return;
        }

        // Example with 30 colors and room for 5: 5 columns need 6 rows. The extra space is
        // (6-4)*5+0 = 10 colors, which adds ceil(10/4) = 3 columns, giving 4 rows of 8.
        columnsCount = MathUtils.clamp(colorInfos.size, minColAndRowCount, maxColAndRowCount);
        rowsCount = (int) Math.ceil(((float) colorInfos.size) / columnsCount);

        if (rowsCount > MAX_ROW_COUNT) {
            int remainder = colorInfos.size % columnsCount;
            int extraSpace = (colorInfos.size / columnsCount - MAX_ROW_COUNT) * columnsCount + remainder;
            int widthIncrease = (int) Math.ceil(((float) extraSpace) / (MAX_ROW_COUNT));
            rowsCount = MAX_ROW_COUNT;
            columnsCount += widthIncrease;
        }
            else if (rowsCount == 4 && colorInfos.size % columnsCount > 0 && colorInfos.size % columnsCount <= 6) {
                int remainder = colorInfos.size % columnsCount;
                int extraSpace = (colorInfos.size / columnsCount - 3) * columnsCount + remainder;
                int widthIncrease = (int) Math.ceil(((float) extraSpace) / 3);
                rowsCount = 3;
                columnsCount += widthIncrease;
            }
                else if (rowsCount == 3 && colorInfos.size % columnsCount > 0 && colorInfos.size % columnsCount <= x) {
                    int remainder = colorInfos.size % columnsCount;
                    int extraSpace = (colorInfos.size / columnsCount - 2) * columnsCount + remainder;
                    int widthIncrease = (int) Math.ceil(((float) extraSpace) / 2);
                    rowsCount = 2;
                    columnsCount += widthIncrease;
        }

        // If the empty slots would fill a whole column or more, columns are cut to the fewest that
        // still hold every color.
        int extraCapacity = columnsCount * rowsCount - colorInfos.size;
        if (extraCapacity >= rowsCount) {
            columnsCount = (int) Math.ceil(((float) colorInfos.size) / rowsCount);
        }
    }

    /**
     * One anchor is created for every grid slot. Slots past the last color stay empty.
     */
    private void initializeAnchors(Array<ColorInfo> colorInfos) {
        for (int x = 0; x < columnsCount * rowsCount; x++) {
            InventoryAnchor slot = anchorsPool.obtain();
            slot.refreshLayout();
            anchors.add(slot);
        }

        setAnchorsPosition(levelController.getLevelInfo().getGridLayout());

        assignColorObjectsToAnchors(colorInfos);
    }

    /**
     * Anchors are indexed row by row from the top left. y is measured down from the area's top
     * edge, because scene2d y points upward.
     */
    private void setAnchorsPosition(GridLayout gridLayout) {
        if (gridLayout == GridLayout.SQUARE) {
            for (int i = 0; i < anchors.size; i++) {
                int col = i % columnsCount;
                int row = i / columnsCount;

                anchors.get(i).setGridPos(col, row);
                anchors.get(i).setPosition(
                        padding + col * (objectWidth + spacing) + objectWidth/2,
                        getHeight() - (padding + row * (objectHeight + spacing) + objectHeight/2),
                        Align.center);
            }
        }
        else if (gridLayout == GridLayout.HEX_FLAT) {
            for (int i = 0; i < anchors.size; i++) {
                int col = i % columnsCount;
                int row = i / columnsCount;

                // Flat-hex columns overlap, so their centers are three quarters of a width apart.
                float hexSpacingX = objectWidth * 0.75f + spacing;

                anchors.get(i).setGridPos(col, row);
                anchors.get(i).setPosition(
                        (padding + objectWidth/2) + col * hexSpacingX,
                        getHeight() - (padding + row * (objectHeight + spacing) + objectHeight/2 + (col%2 * objectHeight/2)),
                        Align.center);
            }

        }
        else if (gridLayout == GridLayout.HEX_POINTY) {
            for (int i = 0; i < anchors.size; i++) {
                int col = i % columnsCount;
                int row = i / columnsCount;

                float hexSpacingX = objectWidth;
                // Pointy-hex rows overlap, so their centers are three quarters of a height apart.
                float hexSpacingY = objectHeight * 0.75f + spacing;

                anchors.get(i).setGridPos(col, row);
                anchors.get(i).setPosition(
                        (padding + objectWidth/2) + col * (hexSpacingX + spacing) + (row%2 * hexSpacingX/2),
                        getHeight() - (padding + row * hexSpacingY + objectHeight/2),
                        Align.center);
            }
        }

        for (InventoryAnchor anchor : anchors) {
            addActor(anchor);
        }
    }

    private void assignColorObjectsToAnchors(Array<ColorInfo> colorInfos) {
        // The shuffle randomizes which slot gets which color and reorders the caller's array in
        // place.
        colorInfos.shuffle();

        for (int i = 0; i < colorInfos.size; i++) {
            anchors.get(i).setCurrentColorInfo(colorInfos.get(i), true, true, false);
        }
    }

    /**
     * Returns how many objects fit across the given length at full scale, using the padding and
     * spacing fields; the result is truncated. Square example: a length of 500 with 100-wide
     * objects, padding 12 and spacing 0 gives (500-24)/100 = 4.76, so 4.
     */
    private int maxObjectsPerRowWithoutScaling(float width, float height, GridLayout gridLayout) {
        int i = 0;
        if (gridLayout == GridLayout.SQUARE) {
            i = (int) ((height - 2*padding - spacing) / (width + spacing));
        }
        else if (gridLayout == GridLayout.HEX_POINTY) {
            i = (int) ((height - 2*padding - spacing - 0.5f*width) / (width + spacing));
        }
        else if (gridLayout == GridLayout.HEX_FLAT) {
            // The inner cast truncates the numerator before the integer division.
            i = (int) ((int) (4 * spacing + width + 4 * (height - 2*padding - 0.5f*width)) / (3*width + 4*spacing));
        }
        return i;
    }

    /**
     * Uses half of duration. The background scales up from zero while the fade controller's alpha
     * rises. Anchors start popping at 80% of that half and are staggered across it: duration 1 and
     * 10 anchors give a first pop at 0.4 s and steps of 0.05 s.
     */
    public void popIn(float duration, float startingDelay) {
        float durationRatio = 0.5f;
        float totalShowDuration = duration * durationRatio;

        setTouchable(Touchable.disabled);

        backgroundFadeController.clearActions();
        // Starting at alpha 0 keeps refreshColors from showing the background before the fade
        // begins.
        backgroundFadeController.getColor().a = 0;

        background.clearActions();
        background.setOrigin(Align.center);
        background.setScale(0);
        background.addAction(sequence(
                delay(startingDelay),
                parallel(
                    run(() -> {
                        // Wrapping the fade in run starts it only after the starting delay,
                        // together with the scale.
                        backgroundFadeController.addAction(fadeIn(totalShowDuration, Interpolation.fade));
                    }),
                    scaleTo(1, 1, totalShowDuration, Interpolation.pow3Out)
                )));

        float cumulativeDelay = startingDelay + 0.8f * totalShowDuration;
        float additionalDelayPerCell = totalShowDuration/anchors.size;
        for (InventoryAnchor inventoryAnchor : anchors) {
            inventoryAnchor.popInCell(cumulativeDelay, false);
            cumulativeDelay += additionalDelayPerCell;
        }
    }

    /**
     * Every anchor pops out at the same delay, with no stagger. The background gets no action of
     * its own; it fades only through refreshColors reading the controller's falling alpha.
     */
    public void popOut(float duration, float startingDelay) {
        float durationRatio = 0.5f;
        float totalHideDuration = duration*durationRatio;

        setTouchable(Touchable.disabled);

        for (InventoryAnchor anchor : anchors) {
            anchor.popOutCell(startingDelay, false);
        }

        backgroundFadeController.clearActions();
        background.clearActions();

        background.setOrigin(Align.center);
        backgroundFadeController.addAction(
                sequence(
                    delay(startingDelay),
                    parallel(
                            fadeOut(totalHideDuration, Interpolation.fade)
                    )
                ));
    }

    public void refreshColors() {
        background.setColor(myGame.colorTheme.INVENTORY_BACKGROUND);
        // The theme color's alpha is scaled by the fade controller's alpha, so the background
        // follows popIn and popOut animations.
        background.getColor().a *= backgroundFadeController.getColor().a;

        for (InventoryAnchor inventoryAnchor : anchors) {
            inventoryAnchor.refreshColors();
        }
    }

    /**
     * Group.clear removes every child, so pooled anchors go back to the pool and the explosion
     * drawer and background are added again to survive the reset.
     */
    @Override
    public void clear() {
        super.clear();
        anchorsPool.freeAll(anchors);
        anchors.clear();
        addActor(particleExplosionsDrawer);
        addActor(background);
    }

    /**
     * Linear search by grid column and row; returns null when no anchor has that position.
     */
    public InventoryAnchor getAnchorAt(int x, int y) {
        for (InventoryAnchor inventoryAnchor : anchors) {
            if (inventoryAnchor.getGridPos().x == x && inventoryAnchor.getGridPos().y == y)
                return inventoryAnchor;
        }
        return null;
    }

    public Array<InventoryAnchor> getAnchors() { return anchors; }
}
