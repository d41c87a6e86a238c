/*
 * Two constants, IDLE with ordinal 0 and CHOOSING_HINT with ordinal 1.
 */
package com.miriro.chroma.enums;

public enum HintState {
    IDLE,
    CHOOSING_HINT
}
