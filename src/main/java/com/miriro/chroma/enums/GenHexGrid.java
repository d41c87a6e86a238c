/*
 * Five field-less constants, with ordinals from 0 for OUTLINE to 4 for TOP_BOTTOM_TRIANGLES.
 */
package com.miriro.chroma.enums;

public enum GenHexGrid {

    OUTLINE,
    SIX_CORNERS,
    CENTER_LINE_WITH_2_CORNERS,
    THREE_EDGE_LINES,
    TOP_BOTTOM_TRIANGLES
}
