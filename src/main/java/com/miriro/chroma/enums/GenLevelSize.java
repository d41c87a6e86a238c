/*
 * Three constants with ordinals 0, 1 and 2 for SMALL, MEDIUM and LARGE.
 */
package com.miriro.chroma.enums;

public enum GenLevelSize {

    SMALL,
    MEDIUM,
    LARGE
}
