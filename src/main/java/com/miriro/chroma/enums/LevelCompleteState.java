/*
 * Six constants in declared order; ordinal() and values() both follow this order.
 */
package com.miriro.chroma.enums;

public enum LevelCompleteState {

    IDLE,
    WAITING_FOR_HIGHLIGHT,
    HIGHLIGHT_ON_GOING,
    WAITING_FOR_TAP,
    IS_TAPPED,
    GOING_TO_NEXT_LEVEL
}
