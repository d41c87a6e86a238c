/*
 * Checks how GradientSolver fills cells between corners that have a colour assigned: bilinearly on
 * a rectangle, barycentrically on a triangle, and edges first, then columns, on a flat hexagon.
 * Expected colours are compared in OKLab. The rectangle case also checks the six hue-turned
 * variants that each cell carries in getColorInts.
 */
package com.miriro.chroma.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.GridLayout;

import org.junit.Test;

public class GradientSolverTest {

    /**
     * Makes a cell at (x, y) with an optional fixed colour, where null means the solver fills it,
     * and appends it to cells.
     */
    private static GradientSolver.Cell cell(Array<GradientSolver.Cell> cells, int x, int y, Color assigned) {
        GradientSolver.Cell cell = new GradientSolver.Cell();
        cell.setPosition(x, y);
        cell.setAssignedColor(assigned);
        cells.add(cell);
        return cell;
    }

    /**
     * Returns the OKLab lightness and two chroma axes of c; alpha is ignored.
     */
    private static float[] lab(Color c) {
        return ColorUtils.rgb2oklab(c.r, c.g, c.b, new float[3]);
    }

    private static void assertLab(float[] expected, Color actual) {
        float[] lab = lab(actual);
        // Each OKLab component must be within 0.01 of the expected one.
        for (int i = 0; i < 3; i++) assertEquals(expected[i], lab[i], 0.01f);
    }

    /**
     * Averages the colours in OKLab, not in RGB, giving the expected value at a point weighted
     * equally between them.
     */
    private static float[] mean(Color... colors) {
        float[] sum = new float[3];
        for (Color c : colors) {
            float[] lab = lab(c);
            for (int i = 0; i < 3; i++) sum[i] += lab[i] / colors.length;
        }
        return sum;
    }

    @Test
    public void rectangleIsBilinearWithExactCornersAndSixHueTurnedVariants() {
        Color c1 = new Color(0.9f, 0.2f, 0.2f, 1), c2 = new Color(0.2f, 0.7f, 0.3f, 1);
        Color c3 = new Color(0.2f, 0.3f, 0.9f, 1), c4 = new Color(0.9f, 0.8f, 0.3f, 1);
        Array<GradientSolver.Cell> cells = new Array<>();
        GradientSolver.Cell centre = null;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 5; y++) {
                // Corners of the 3 by 5 grid: c4 at (0,0), c3 at (2,0), c1 at (0,4) and c2 at
                // (2,4); every other cell starts empty.
                Color assigned = x == 0 && y == 0 ? c4 : x == 2 && y == 0 ? c3 : x == 0 && y == 4 ? c1 : x == 2 && y == 4 ? c2 : null;
                GradientSolver.Cell cell = cell(cells, x, y, assigned);
                if (x == 1 && y == 2) centre = cell;
            }
        }
        GradientSolver.computeGradient(cells, GridLayout.SQUARE);

        // Cells were added with x outer and y inner, so first is (0,0) and peek is (2,4); corners
        // must come back exactly as RGBA8888.
        assertEquals(Color.rgba8888(c4), cells.first().getColorInts()[0]);
        assertEquals(Color.rgba8888(c2), cells.peek().getColorInts()[0]);
        // The centre (1,2) is halfway in both directions, so each bilinear weight is 1/4 and the
        // result is the OKLab mean of the four corners.
        assertLab(mean(c1, c2, c3, c4), centre.getColor());
        assertEquals("grid position is kept", 1, centre.getGridX());

        // Variant k keeps the OKLab lightness and turns the hue by k * 60 degrees.
        float[] base = lab(centre.getColor());
        for (int k = 1; k < 6; k++) {
            float[] variant = lab(new Color(centre.getColorInts()[k]));
            assertEquals(base[0], variant[0], 0.02f);
            // Hue is the angle of (a, b) in OKLab; the next line wraps turn − k·60 into [−180,
            // 180), so for k = 1 a turn of −300 gives 0.
            double turn = Math.toDegrees(Math.atan2(variant[2], variant[1]) - Math.atan2(base[2], base[1]));
            assertEquals(0, ((turn - k * 60) % 360 + 540) % 360 - 180, 3);
        }
        // Variant 3 is turned 180 degrees, so it must differ from variant 0.
        assertNotEquals(centre.getColorInts()[0], centre.getColorInts()[3]);
    }

    @Test
    public void triangleIsBarycentric() {
        // The menu background's top-left triangle: x >= 0, y <= 0, x + |y| <= 4.
        Color a = Color.RED, b = Color.GREEN, c = Color.BLUE;
        Array<GradientSolver.Cell> cells = new Array<>();
        GradientSolver.Cell inner = null;
        for (int x = 0; x <= 4; x++) {
            for (int y = 0; y >= -(4 - x); y--) {
                // a sits at (0,0), b at (4,0) and c at (0,−4); y runs downward from 0 to −(4 − x).
                GradientSolver.Cell cell = cell(cells, x, y, x == 0 && y == 0 ? a : x == 4 && y == 0 ? b : x == 0 && y == -4 ? c : null);
                if (x == 1 && y == -1) inner = cell;
            }
        }
        GradientSolver.computeGradientTypeLinear(cells, GridLayout.SQUARE);

        float[] la = lab(a), lb = lab(b), lc = lab(c), expected = new float[3];
        // At (1,−1), b weighs x/4 = 0.25, c weighs −y/4 = 0.25 and a takes the remaining 0.5.
        for (int i = 0; i < 3; i++) expected[i] = 0.5f * la[i] + 0.25f * lb[i] + 0.25f * lc[i];
        assertLab(expected, inner.getColor());
    }

    @Test
    public void flatHexagonInterpolatesEdgesThenColumns() {
        // sideLength 2, height 3: columns of 2, 3, 2 cells; corners on the outer columns' ends
        // and the centre column's ends, as LevelController builds them.
        Color[] corner = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
        Array<GradientSolver.Cell> cells = new Array<>();
        // Seven cells: column 2 holds three, and columns 1 and 3 hold two each; only the centre
        // (2,1) is left unassigned.
        cell(cells, 2, 0, corner[0]);
        GradientSolver.Cell centre = cell(cells, 2, 1, null);
        cell(cells, 2, 2, corner[3]);
        cell(cells, 3, 0, corner[1]);
        cell(cells, 3, 1, corner[2]);
        cell(cells, 1, 0, corner[5]);
        cell(cells, 1, 1, corner[4]);
        GradientSolver.computeGradientTypeLinear(cells, GridLayout.HEX_FLAT);

        for (GradientSolver.Cell cell : cells) {
            // Assigned cells must keep their colour unchanged.
            if (cell.getAssignedColor() != null) assertEquals(cell.getAssignedColor(), cell.getColor());
        }
        // The centre lies midway between its column's ends, corner[0] at (2,0) and corner[3] at
        // (2,2), so it takes their OKLab mean.
        assertLab(mean(corner[0], corner[3]), centre.getColor());
    }
}
