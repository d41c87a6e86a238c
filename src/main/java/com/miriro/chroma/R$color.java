/*
 * Holds integer identifiers for one notification color entry.
 */
package com.miriro.chroma;

public final class R$color {

    public static int notification_colorAccent = 2131034212;
}
