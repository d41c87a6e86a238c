/*
 * Two constants, LINEAR and PLANAR, with no fields or methods.
 */
package com.miriro.chroma.enums;

public enum GradientType {

    LINEAR,
    PLANAR
}
