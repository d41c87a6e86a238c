package com.miriro.chroma.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.enums.GridLayout;

/**
 * Fills the free cells of a board with the linear gradient, in OKLab, that its assigned (anchor)
 * cells span. The anchors form a polygon: each line of cells (a column, or a row for HEX_POINTY)
 * gets its two end cells from the polygon edge they lie on, and the cells between by a lerp. Four
 * rectangle corners so give the bilinear gradient, three triangle corners the barycentric one.
 */
public class GradientSolver {

    private static final float SQRT3 = (float) Math.sqrt(3);

    /**
     * As computeGradientTypeLinear, then stores each cell's six colour variants: index 0 is the
     * solved colour, index k that colour with its OKLab hue turned by k * 60 degrees.
     */
    public static void computeGradient(Array<Cell> cells, GridLayout layout) {
        computeGradientTypeLinear(cells, layout);
        float[] lab = new float[3];
        for (Cell cell : cells) {
            Color color = cell.getColor();
            ColorUtils.rgb2oklab(color.r, color.g, color.b, lab);
            for (int k = 0; k < 6; k++) {
                float cos = MathUtils.cosDeg(k * 60), sin = MathUtils.sinDeg(k * 60);
                cell.colorInts[k] = toRgba8888(lab[0], lab[1] * cos - lab[2] * sin, lab[1] * sin + lab[2] * cos);
            }
            // The solved colour is kept exactly as computed, anchors included.
            cell.colorInts[0] = Color.rgba8888(color);
        }
    }

    public static void computeGradientTypeLinear(Array<Cell> cells, GridLayout layout) {
        Array<Cell> anchors = new Array<>();
        for (Cell cell : cells) {
            cell.refreshCubePos(layout);
            if (cell.getAssignedColor() != null) {
                anchors.add(cell);
            }
        }
        // The anchors in order around their centroid make the boundary polygon.
        final Vector2 centroid = new Vector2();
        for (Cell anchor : anchors) {
            centroid.add(anchor.position);
        }
        centroid.scl(1f / anchors.size);
        anchors.sort((a, b) -> Float.compare(
                MathUtils.atan2(a.position.y - centroid.y, a.position.x - centroid.x),
                MathUtils.atan2(b.position.y - centroid.y, b.position.x - centroid.x)));

        // Lines of cells: equal x, or equal y for pointy hexagons, whose rows are the straight lines.
        boolean byRow = layout == GridLayout.HEX_POINTY;
        IntMap<Array<Cell>> lines = new IntMap<>();
        for (Cell cell : cells) {
            int key = byRow ? cell.getGridY() : cell.getGridX();
            if (!lines.containsKey(key)) {
                lines.put(key, new Array<>());
            }
            lines.get(key).add(cell);
        }

        float[] start = new float[3];
        float[] end = new float[3];
        float[] lab = new float[3];
        for (Array<Cell> line : lines.values()) {
            line.sort((a, b) -> byRow ? Float.compare(a.position.x, b.position.x) : Float.compare(a.position.y, b.position.y));
            Cell first = line.first();
            Cell last = line.peek();
            edgeColor(first.position, anchors, start);
            edgeColor(last.position, anchors, end);
            for (Cell cell : line) {
                if (cell.getAssignedColor() != null) {
                    cell.color.set(cell.getAssignedColor());
                    continue;
                }
                float t = first == last ? 0 : byRow
                        ? (cell.position.x - first.position.x) / (last.position.x - first.position.x)
                        : (cell.position.y - first.position.y) / (last.position.y - first.position.y);
                for (int i = 0; i < 3; i++) {
                    lab[i] = start[i] + t * (end[i] - start[i]);
                }
                Color.rgba8888ToColor(cell.color, toRgba8888(lab[0], lab[1], lab[2]));
            }
        }
    }

    /**
     * Writes into out the OKLab colour of the polygon edge nearest to the point, interpolated
     * linearly between that edge's two anchors.
     */
    private static void edgeColor(Vector2 point, Array<Cell> anchors, float[] out) {
        float bestDistance = Float.MAX_VALUE;
        Cell bestA = anchors.first(), bestB = anchors.first();
        float bestT = 0;
        Vector2 projection = new Vector2();
        for (int i = 0; i < anchors.size; i++) {
            Cell a = anchors.get(i);
            Cell b = anchors.get((i + 1) % anchors.size);
            float length2 = a.position.dst2(b.position);
            float t = length2 == 0 ? 0 : MathUtils.clamp(
                    projection.set(point).sub(a.position).dot(b.position.x - a.position.x, b.position.y - a.position.y) / length2, 0, 1);
            float distance = projection.set(a.position).lerp(b.position, t).dst2(point);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestA = a;
                bestB = b;
                bestT = t;
            }
        }
        float[] labB = new float[3];
        Color colorA = bestA.getAssignedColor(), colorB = bestB.getAssignedColor();
        ColorUtils.rgb2oklab(colorA.r, colorA.g, colorA.b, out);
        ColorUtils.rgb2oklab(colorB.r, colorB.g, colorB.b, labB);
        for (int i = 0; i < 3; i++) {
            out[i] += bestT * (labB[i] - out[i]);
        }
    }

    /**
     * oklab2rgb does not clamp, so each channel is clamped to 0..1 here.
     */
    private static int toRgba8888(float l, float a, float b) {
        float[] rgb = ColorUtils.oklab2rgb(l, a, b, new float[3]);
        return Color.rgba8888(MathUtils.clamp(rgb[0], 0, 1), MathUtils.clamp(rgb[1], 0, 1), MathUtils.clamp(rgb[2], 0, 1), 1);
    }

    public static class Cell {
        private int gridX;
        private int gridY;
        private int cubeQ;
        private int cubeR;
        private final Vector2 position = new Vector2();
        private Color assignedColor;
        private final Color color = new Color();
        private final int[] colorInts = new int[6];
        private boolean pinned;

        public void setPosition(int x, int y) {
            gridX = x;
            gridY = y;
        }

        public int getGridX() {
            return gridX;
        }

        public int getGridY() {
            return gridY;
        }

        /**
         * Cube coordinates from the offset grid position (HexagonUtils: flat layouts raise odd
         * columns half a cell, pointy layouts shift odd rows half a cell right), and the cell's
         * centre in space from them. The grid position itself is left as it is.
         */
        public void refreshCubePos(GridLayout layout) {
            if (layout == GridLayout.HEX_FLAT) {
                cubeQ = gridX;
                cubeR = gridY - (gridX - (gridX & 1)) / 2;
                position.set(1.5f * cubeQ, SQRT3 * (cubeR + cubeQ / 2f));
            } else if (layout == GridLayout.HEX_POINTY) {
                cubeQ = gridX - (gridY - (gridY & 1)) / 2;
                cubeR = gridY;
                position.set(SQRT3 * (cubeQ + cubeR / 2f), 1.5f * cubeR);
            } else {
                cubeQ = gridX;
                cubeR = gridY;
                position.set(gridX, gridY);
            }
        }

        public void setAssignedColor(Color assignedColor) {
            this.assignedColor = assignedColor;
        }

        public Color getAssignedColor() {
            return assignedColor;
        }

        public Color getColor() {
            return color;
        }

        public int[] getColorInts() {
            return colorInts;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public boolean isPinned() {
            return pinned;
        }
    }
}
