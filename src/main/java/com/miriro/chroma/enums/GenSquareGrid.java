/*
 * Eight field-less constants, with ordinals from 0 for CORNERS_3 to 7 for OUTLINE.
 */
package com.miriro.chroma.enums;

public enum GenSquareGrid {

    CORNERS_3,
    CORNERS_4,
    CROSS,
    CHECKERBOARD,
    X,
    TOP_BOTTOM_ROW,
    LEFT_RIGHT_COLUMN,
    OUTLINE
}
