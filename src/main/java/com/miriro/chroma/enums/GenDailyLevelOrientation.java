/*
 * Three constants without fields or methods; values() returns them in this order.
 */
package com.miriro.chroma.enums;

public enum GenDailyLevelOrientation {

    HORIZONTAL_FLIP,
    VERTICAL_FLIP,
    ROTATE_180
}
