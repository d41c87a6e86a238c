/*
 * Holds integer identifiers for one notification icon entry.
 */
package com.miriro.chroma;

public final class R$drawable {

    public static int ic_stat_notification = 2131165270;
}
