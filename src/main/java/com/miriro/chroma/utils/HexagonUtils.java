/*
 * Computes the grid coordinates of a hex cell's neighbour in a given direction. It writes them
 * into a GridPoint2 supplied by the caller and returns that point, so no point is allocated per
 * call. Flat-topped directions decide whether a diagonal move also changes the row by looking at
 * the column parity. Pointy-topped directions decide whether the column changes by looking at the
 * row parity.
 */
package com.miriro.chroma.utils;

import com.badlogic.gdx.math.GridPoint2;
import com.miriro.chroma.enums.HexDirection;

public class HexagonUtils {
    private static GridPoint2 tempGridPoint2A = new GridPoint2();
    private static GridPoint2 tempGridPoint2B = new GridPoint2();

    /**
     * Example: TOP_LEFT_FLAT from odd column (3, 2) gives (2, 3), while from even column (4, 2) it
     * gives (3, 2).
     */
    public static GridPoint2 getNextCellCoordinate(HexDirection direction, int x, int y, GridPoint2 out) {
        switch(direction) {
            case TOP_FLAT:
                return out.set(x, y + 1);
            case TOP_LEFT_FLAT:
                return out.set(x - 1, x % 2 == 1 ? y + 1 : y);
            case TOP_RIGHT_FLAT:
                return out.set(x + 1, x % 2 == 1 ? y + 1 : y);
            case BOTTOM_FLAT:
                return out.set(x, y - 1);
            case BOTTOM_LEFT_FLAT:
                return out.set(x - 1, x % 2 == 0 ? y - 1 : y);
            case BOTTOM_RIGHT_FLAT:
                return out.set(x + 1, x % 2 == 0 ? y - 1 : y);
            case LEFT_POINTY:
                return out.set(x - 1, y);
            case TOP_LEFT_POINTY:
                return out.set(y % 2 == 0 ? x - 1 : x, y + 1);
            case BOTTOM_LEFT_POINTY:
                return out.set(y % 2 == 0 ? x - 1 : x, y - 1);
            case RIGHT_POINTY:
                return out.set(x + 1, y);
            case TOP_RIGHT_POINTY:
                return out.set(y % 2 == 1 ? x + 1 : x, y + 1);
            case BOTTOM_RIGHT_POINTY:
                return out.set(y % 2 == 1 ? x + 1 : x, y - 1);
        }
        // Reached only when direction matches none of the cases above; out then receives the input
        // coordinates unchanged.
        System.out.println("No direction was provided, returning original value.");
        return out.set(x, y);
    }

}
