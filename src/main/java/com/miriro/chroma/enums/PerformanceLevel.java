/*
 * Ranks a performance as weak, average or strong.
 */
package com.miriro.chroma.enums;

public enum PerformanceLevel {

    WEAK,

    AVERAGE,

    STRONG,

}
