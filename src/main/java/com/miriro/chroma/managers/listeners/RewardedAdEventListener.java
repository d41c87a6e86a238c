/*
 * Rewarded ad callbacks. Both are optional no-ops: one receives the type of reward earned, and the
 * other covers a video that is still loading.
 */
package com.miriro.chroma.managers.listeners;

import com.miriro.chroma.managers.services.GoogleAdsServices;

// Folder: managers/listeners
public abstract class RewardedAdEventListener {

    public void onUserDidEarnReward(GoogleAdsServices.RewardType type) {

    }

    public void onTriedToShowAdButVideoIsLoading() {

    }

}
