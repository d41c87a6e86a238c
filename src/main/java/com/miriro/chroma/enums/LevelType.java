/*
 * Six constants; inserting one shifts the ordinal of every constant declared after it.
 */
package com.miriro.chroma.enums;

public enum LevelType {

    GALLERY,
    NORMAL,
    HEX,
    DAILY,
    GEN_SQUARE,
    GEN_HEX
}
