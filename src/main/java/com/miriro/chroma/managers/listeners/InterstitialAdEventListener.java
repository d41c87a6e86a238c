/*
 * Interstitial ad callbacks. Click, impression and shown hooks are optional no-ops, but subclasses
 * must handle dismissal and the case where the ad was still loading.
 */
package com.miriro.chroma.managers.listeners;

// Folder: managers/listeners
public abstract class InterstitialAdEventListener {

    public void onAdClicked() {

    }

    public void onAdImpression() {

    }

    public void onAdShowedFullScreenContent() {

    }

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onTriedToShowAdButAdIsLoading();

}
