/*
 * Four constants with no fields; NONE is declared last, so its ordinal is 3.
 */
package com.miriro.chroma.enums;

public enum LegacyRateMeStatus {

    NEVER,
    LATER,
    RATED,
    NONE
}
