/*
 * Three constants; the trailing comma after HINTS is legal and adds no constant.
 */
package com.miriro.chroma.enums;

public enum GiftType {

    GALLERY_LEVEL,
    MUSIC,
    HINTS,
}
