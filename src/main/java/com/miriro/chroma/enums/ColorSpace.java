/*
 * Declares four constants, RGB, LAB, OKLAB and OKLABT, with no fields or methods.
 */
package com.miriro.chroma.enums;

public enum ColorSpace {
    RGB,
    LAB,
    OKLAB,
    OKLABT,
}
