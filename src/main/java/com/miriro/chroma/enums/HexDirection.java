/*
 * Twelve direction constants, six ending in _FLAT and six in _POINTY, then NONE last with ordinal
 * 12.
 */
package com.miriro.chroma.enums;

public enum HexDirection {

    // Flat Neighbors
    TOP_RIGHT_FLAT,
    TOP_LEFT_FLAT,
    TOP_FLAT,
    BOTTOM_FLAT,
    BOTTOM_LEFT_FLAT,
    BOTTOM_RIGHT_FLAT,

    // Pointy Neighbors
    TOP_RIGHT_POINTY,
    TOP_LEFT_POINTY,
    LEFT_POINTY,
    RIGHT_POINTY,
    BOTTOM_LEFT_POINTY,
    BOTTOM_RIGHT_POINTY,

    NONE
}
