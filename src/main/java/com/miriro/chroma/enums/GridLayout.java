/*
 * Four constants, SQUARE, two HEX_ variants and TRIANGLE, without fields or methods.
 */
package com.miriro.chroma.enums;

public enum GridLayout {

    SQUARE,
    HEX_FLAT,
    HEX_POINTY,
    TRIANGLE
}
