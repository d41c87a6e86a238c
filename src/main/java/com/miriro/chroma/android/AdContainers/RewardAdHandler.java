/*
 * Keeps preloaded Google Mobile Ads rewarded ads, one container per ad unit, and shows the first
 * ready one on request. loadAd asks each container to fetch on the UI thread. A container retries
 * a failed load once. On success it attaches a full-screen callback that clears the ad and reloads
 * when the ad is dismissed or fails to show. tryToShow checks for a ready ad, then on the UI
 * thread shows the first one and hands the handler's reward type to the listener when the reward
 * is earned. When none is ready, it starts loading and tells the listener instead.
 */
package com.miriro.chroma.android.AdContainers;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.GoogleAdsServices;

import java.util.ArrayList;

public class RewardAdHandler {
    private final String TAG = "ANDROID_ADS_SERVICE - AD_HANDLER_REWARD";
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private Activity activity;
    /**
     * Given to the listener on reward, and used in container names and log lines.
     */
    private GoogleAdsServices.RewardType rewardType;
    private ArrayList<RewardAdContainer> rewardAdContainers;
    private AdRequestHandler adRequestHandler;

    public RewardAdHandler(final Activity activity,
                           AdRequestHandler adRequestHandler,
                           final GoogleAdsServices.RewardType rewardType,
                           final String... adUnits) {
        this.activity = activity;
        this.adRequestHandler = adRequestHandler;
        this.rewardType = rewardType;

        rewardAdContainers = new ArrayList<>();
        // Names are the type followed by the index, so two units give names ending in " 0" and "
        // 1"; an empty adUnits array makes isLoaded and tryToShow return false on every call.
        for (int i = 0; i < adUnits.length; i++) {
            rewardAdContainers.add(
                    new RewardAdContainer(
                            rewardType + " " + i,
                            adUnits[i]
                    ));
        }
    }

    /**
     * True if any container holds an ad; an empty list gives false.
     */
    public boolean isLoaded() {
        for (RewardAdContainer adContainer : rewardAdContainers) {
            if (adContainer.isLoaded()) {
                return true;
            }
        }

        return false;
    }

    public void loadAd() {
        activity.runOnUiThread(() -> {
            for (RewardAdContainer adContainer : rewardAdContainers) {
                adContainer.loadAd();
            }
        });
    }

    /**
     * Returns whether an ad was ready at call time; the show itself runs later on the UI thread.
     */
    public boolean tryToShow(final RewardedAdEventListener listener) {
        boolean loaded = false;
        for (RewardAdContainer adContainer : rewardAdContainers) {
            if (adContainer.mRewardedAd != null) {
                loaded = true;
                break;
            }
        }

        if (loaded) {
            activity.runOnUiThread(() -> {
                // Scans again on the UI thread instead of reusing the earlier result, so the ad
                // shown is whichever container is loaded when the task runs; if none is by then,
                // nothing is shown.
                for (RewardAdContainer adContainer : rewardAdContainers) {
                    if (adContainer.mRewardedAd != null) {
                        LOGGER.log(TAG, String.format("Trying to show rewarded ads with name [%s]", adContainer.name));
                        // mRewardedAd is cleared only by the dismiss or show-failure callbacks
                        // attached at load time, so this container still reports loaded while the
                        // ad is on screen.
                        adContainer.mRewardedAd.show(activity, rewardItem -> {
                            LOGGER.log(TAG, String.format("User earned reward of type [%s].", rewardItem.getType()));
                            if (listener != null) {
                                // The listener gets the handler's rewardType, not the type or
                                // amount carried by rewardItem.
                                listener.onUserDidEarnReward(rewardType);
                            }
                        });
                        break;
                    }
                }
            });
        } else {
            LOGGER.log(TAG, String.format("Could not show rewarded ads of type [%s] since it was not ready yet.", rewardType));
            // Starts loading every container so a later call can find one ready.
            loadAd();
            if (listener != null) {
                listener.onTriedToShowAdButVideoIsLoading();
            }
        }

        return loaded;
    }

    /**
     * Holds one ad unit's cached rewarded ad and load state.
     */
    private class RewardAdContainer {
        private RewardedAd mRewardedAd;

        private String name;
        private String adUnit;

        private boolean isLoading;
        /**
         * Allows one automatic retry after a failed load; reset by the next successful load.
         */
        private boolean isRetried;

        public RewardAdContainer(String name, String adUnit) {
            this.name = name;
            this.adUnit = adUnit;
        }

        public void loadAd() {
            // Posting here lets the load callbacks call loadAd directly; on the UI thread
            // Activity.runOnUiThread runs the task at once, so the handler's own post adds no
            // delay.
            activity.runOnUiThread(() -> {
                if (!isLoaded() && !isLoading()) {
                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] is loading. Retry: %s", name, isRetried));

                    // Set before the asynchronous load so another call arriving before the
                    // callback is ignored.
                    isLoading = true;
                    RewardedAd.load(activity, adUnit, adRequestHandler.createRequest(),
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                    LOGGER.log(TAG, "On reward ad loaded");
                                    mRewardedAd = rewardedAd;
                                    isLoading = false;
                                    isRetried = false;
                                    // Attached once per loaded ad, at load time, so a show failure
                                    // or dismissal always clears the ad and triggers a reload.
                                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            LOGGER.log(TAG, String.format("Reward video ad with name [%s] dismissed.", name));
                                            mRewardedAd = null;

                                            // The ad is cleared first, so the loadAd guard lets
                                            // this reload start.
                                            loadAd();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            LOGGER.log(TAG, String.format("Reward video ad with name [%s] failed to show: %s", name, adError.getMessage()));
                                            mRewardedAd = null;

                                            loadAd();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            LOGGER.log(TAG, String.format("Reward video ad with name [%s] shown.", name));
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] load error.", name));
                                    // isLoading must be cleared before the retry, otherwise the
                                    // guard would treat the retry as already loading and skip it.
                                    isLoading = false;
                                    mRewardedAd = null;

                                    // Example: a first failure sets isRetried and reloads once; a
                                    // second failure stops loading until loadAd is called again.
                                    if (!isRetried) {
                                        isRetried = true;
                                        loadAd();
                                    }
                                }
                            }
                    );
                } else {
                    if (mRewardedAd != null) {
                        LOGGER.log(TAG, String.format("Reward video ad with name [%s] is already loaded." , name));
                    } else {
                        LOGGER.log(TAG, String.format("Reward video ad with name [%s] is already loading." , name));
                    }
                }
            });
        }

        public boolean isLoaded() {
            return mRewardedAd != null;
        }

        public boolean isLoading() {
            return isLoading;
        }
    }
}
