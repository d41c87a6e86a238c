/*
 * Declares an empty public final class with no fields, methods or state.
 */
package com.miriro.chroma.android;

public final class MyNotificationManager$$ExternalSyntheticApiModelOutline0 {}
