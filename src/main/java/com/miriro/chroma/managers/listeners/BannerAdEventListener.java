/*
 * Base class for banner ad callbacks, with one abstract layout-change hook.
 */
package com.miriro.chroma.managers.listeners;

// Folder: managers/listeners
public abstract class BannerAdEventListener {

    public abstract void onLayoutChange();

}
