/*
 * Lists the eight compass directions, each with a rotation angle in degrees that grows
 * counterclockwise from RIGHT at 0.
 */
package com.miriro.chroma.enums;

public enum SquareDirection {

    TOP(90),
    BOTTOM(270),
    RIGHT(0),
    LEFT(180),

    TOP_LEFT(135),
    TOP_RIGHT(45),
    BOTTOM_LEFT(225),
    BOTTOM_RIGHT(315),
    ;

    float rotation;
    SquareDirection(float rotation) {
        this.rotation = rotation;
    }
}
