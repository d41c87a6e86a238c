/*
 * Builds generation data for hexagonal levels: a six-colour palette derived from a four-colour
 * square palette, odd widths with matching heights, and a random pattern of pinned cells. Colour
 * selection draws rows from InfiniteSquareLevelsUtils.SQUARE_COLOR_ARRAY and measures colour
 * differences with ColorUtils.getDeltaEColors. Pinning walks straight lines across the supplied
 * cell list. At each step it asks HexagonUtils for the next coordinate and searches the list for a
 * cell there, stopping when none is found.
 */
package com.miriro.chroma.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.GenHexGrid;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.HexDirection;

import java.util.Arrays;

public class InfiniteHexLevelsUtils {
    public static final Color[][] COLOR_ARRAY = {
        {
            new Color(1377073151),
            new Color(-1895793409),
            new Color(-729768705),
            new Color(-387281665),
            new Color(-1929460737),
            new Color(999015167)
        }
    };

    /**
     * Draws random square palettes until the four cyclic neighbour differences include one above
     * 5000 and another above 3000. It then inserts the RGB midpoint of the two most different
     * neighbour pairs after the first colour of each pair, giving six colours; counter is only
     * printed.
     */
    public static Color[] getRandomColorsHex(int counter) {
        Color[] colors = new Color[6];
        Color[] squareColors;
        while(true) {
            int random = MathUtils.random(InfiniteSquareLevelsUtils.SQUARE_COLOR_ARRAY.length - 1);
            squareColors = InfiniteSquareLevelsUtils.SQUARE_COLOR_ARRAY[random];
            System.out.println("random color: " + random);

            System.out.println("counter: " + counter);
            float[] deltaEs = new float[4];

            deltaEs[0] = ColorUtils.getDeltaEColors(squareColors[0], squareColors[1]);
            deltaEs[1] = ColorUtils.getDeltaEColors(squareColors[1], squareColors[2]);
            deltaEs[2] = ColorUtils.getDeltaEColors(squareColors[2], squareColors[3]);
            deltaEs[3] = ColorUtils.getDeltaEColors(squareColors[3], squareColors[0]);

            // The first delta above 5000 sets hasBig, and any later delta above 3000 sets
            // hasMedium, including a second one above 5000. So {6000, 1000, 3500, 200} passes,
            // while {6000, 1000, 2000, 200} is rejected and a new palette is drawn.
            boolean hasMedium = false;
            boolean hasBig = false;
            for (int i = 0; i < 4; i++) {
                if (deltaEs[i] > 5000 && !hasBig) {
                    hasBig = true;
                } else if (deltaEs[i] > 3000) {
                    hasMedium = true;
                }
            }
            if (!hasBig || !hasMedium) {
                continue;
            }

            // which delta e is the largest and next largest
            System.out.println(Arrays.toString(deltaEs));
            int largestIndex = -1;
            int secondIndex = -1;
            // Index 0 always becomes largest. After that, a new maximum demotes the old largest to
            // second, and any other value, including a tie with the largest, replaces second if it
            // is bigger. For {6000, 1000, 3500, 200} this ends with largest 0 and second 2, and
            // the two indices always differ.
            for (int i = 0; i < 4; i++) {
                if (largestIndex != -1 && !(deltaEs[i] > deltaEs[largestIndex])) {
                    if (secondIndex == -1 || deltaEs[i] > deltaEs[secondIndex]) {
                        secondIndex = i;
                    }
                } else {
                    secondIndex = largestIndex;
                    largestIndex = i;
                }
            }

            // get colors that seperate those deltas
            int[][] cornerPairs = new int[][] {{0,1},{1, 2},{2, 3},{3,0}};
            Color newColor1 = new Color((squareColors[cornerPairs[largestIndex][0]].r + squareColors[cornerPairs[largestIndex][1]].r) / 2f,
                (squareColors[cornerPairs[largestIndex][0]].g + squareColors[cornerPairs[largestIndex][1]].g) / 2f,
                (squareColors[cornerPairs[largestIndex][0]].b + squareColors[cornerPairs[largestIndex][1]].b) / 2f,
                1f);
            Color newColor2 = new Color((squareColors[cornerPairs[secondIndex][0]].r + squareColors[cornerPairs[secondIndex][1]].r) / 2f,
                (squareColors[cornerPairs[secondIndex][0]].g + squareColors[cornerPairs[secondIndex][1]].g) / 2f,
                (squareColors[cornerPairs[secondIndex][0]].b + squareColors[cornerPairs[secondIndex][1]].b) / 2f,
                1f);

            // Each midpoint goes directly after the first corner of its pair. With largest 0 and
            // second 2 the result is corner 0, midpoint of 0 and 1, corner 1, corner 2, midpoint
            // of 2 and 3, corner 3. Corners are copied so the shared palette table is not modified
            // through the result.
            int counter2 = 0;
            for (int i = 0; i < 4; i++) {
                colors[counter2] = new Color(squareColors[i]);
                counter2++;
                if (i == largestIndex) {
                    colors[counter2] = newColor1;
                    counter2++;
                } else if (i == secondIndex) {
                    colors[counter2] = newColor2;
                    counter2++;
                }
            }
            System.out.println("first delta index: " + largestIndex);
            System.out.println("second delta index: " + secondIndex);
            System.out.println("Colors: " + Arrays.toString(colors));
            break;
        }
        return colors;

    }

    /**
     * Widths are always odd: SMALL gives 5, MEDIUM gives 5 or 7, and any other size gives 7 or 9,
     * since MathUtils.random bounds are inclusive.
     */
    public static int getRandomWidth(GenLevelSize genLevelSize) {
        if (genLevelSize == GenLevelSize.SMALL) {
            return 5;
        } else if (genLevelSize == GenLevelSize.MEDIUM){
            return MathUtils.random(2, 3) * 2 + 1;
        } else {
            return MathUtils.random(3, 4) * 2 + 1;
        }
    }

    /**
     * Only the narrower width of each size gets a taller random height. MEDIUM with width 5 yields
     * 6 to 8, and the final branch with width 7 yields 8 to 10; otherwise the height equals the
     * width.
     */
    public static int getRandomHeight(GenLevelSize genLevelSize, int width) {
        if (genLevelSize == GenLevelSize.SMALL) {
            return width;
        } else if (genLevelSize == GenLevelSize.MEDIUM){
            if (width == 5) {
                return MathUtils.random(6, 8);
            } else {
                return width;
            }
        } else {
            if (width == 7) {
                return MathUtils.random(8, 10);
            } else {
                return width;
            }
        }
    }

    /**
     * Picks one GenHexGrid value with equal chance and pins either the six given cells or lines
     * traced from them. The random booleans choose which pair of single cells, or which set of
     * three lines, is pinned.
     */
    public static void updatePinned(int width, int height, Array<GradientSolver.Cell> cells, GradientSolver.Cell c0, GradientSolver.Cell c1, GradientSolver.Cell c2, GradientSolver.Cell c3, GradientSolver.Cell c4, GradientSolver.Cell c5) {
        GenHexGrid pinGrid = GenHexGrid.values()[MathUtils.random(GenHexGrid.values().length - 1)];
        if (pinGrid == GenHexGrid.SIX_CORNERS) {
            c0.setPinned(true);
            c1.setPinned(true);
            c2.setPinned(true);
            c3.setPinned(true);
            c4.setPinned(true);
            c5.setPinned(true);
        } else if (pinGrid == GenHexGrid.OUTLINE) {
            setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_LEFT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_RIGHT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_LEFT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_RIGHT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c2, HexDirection.BOTTOM_FLAT, cells);
            setPinnedLinedInDirectionFrom(c1, HexDirection.BOTTOM_FLAT, cells);
        } else if (pinGrid == GenHexGrid.TOP_BOTTOM_TRIANGLES) {
            setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_LEFT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_RIGHT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_LEFT_FLAT, cells);
            setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_RIGHT_FLAT, cells);
        } else if (pinGrid == GenHexGrid.CENTER_LINE_WITH_2_CORNERS) {
            setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_FLAT, cells);
            if (MathUtils.randomBoolean()) {
                c2.setPinned(true);
                c4.setPinned(true);
            } else {
                c5.setPinned(true);
                c1.setPinned(true);
            }
        } else if (pinGrid == GenHexGrid.THREE_EDGE_LINES) {
            if (MathUtils.randomBoolean()) {
                setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_LEFT_FLAT, cells);
                setPinnedLinedInDirectionFrom(c1, HexDirection.BOTTOM_FLAT, cells);
                setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_LEFT_FLAT, cells);
            } else {
                setPinnedLinedInDirectionFrom(c0, HexDirection.BOTTOM_RIGHT_FLAT, cells);
                setPinnedLinedInDirectionFrom(c2, HexDirection.BOTTOM_FLAT, cells);
                setPinnedLinedInDirectionFrom(c3, HexDirection.TOP_RIGHT_FLAT, cells);
            }
        }
    }

    /**
     * Pins the start cell, then keeps stepping in one direction until no cell exists at the next
     * coordinate. Each direction used here changes x or y by one, so a finite list ends the walk.
     * The start cell must be non-null.
     */
    private static void setPinnedLinedInDirectionFrom(GradientSolver.Cell cell, HexDirection direction, Array<GradientSolver.Cell> cells) {
        GridPoint2 point = new GridPoint2();
        GradientSolver.Cell testCell = cell;
        do {
            testCell.setPinned(true);
            HexagonUtils.getNextCellCoordinate(direction, testCell.getGridX(), testCell.getGridY(), point);
            testCell = getCellAtPos(point, cells);
        } while (testCell != null);
    }

    /**
     * Linear search that returns the first cell at the point, or null when none matches; the null
     * is what ends the walk above.
     */
    private static GradientSolver.Cell getCellAtPos(GridPoint2 point, Array<GradientSolver.Cell> cells) {
        for (int i = 0; i < cells.size; i++) {
            if (cells.get(i).getGridX() == point.x && cells.get(i).getGridY() == point.y) {
                return cells.get(i);
            }
        }
        return null;
    }


}
