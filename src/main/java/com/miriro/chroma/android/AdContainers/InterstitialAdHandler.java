/*
 * Keeps preloaded Google Mobile Ads interstitials, one container per ad unit, and shows them on
 * request, optionally as a back-to-back pair. The constructor builds two parallel container lists
 * from the same ad units. loadAd asks containers to fetch on the UI thread, and tryToShow picks
 * the first loaded primary container and, when asked, the first loaded secondary one. Each
 * container holds its own ad and loading flag, clears the ad once it is shown or fails to show,
 * and reloads after dismissal or show failure. When no primary ad is ready, tryToShow starts
 * loading and reports that through the listener instead.
 */
package com.miriro.chroma.android.AdContainers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.services.GoogleAdsServices;

import java.util.ArrayList;

public class InterstitialAdHandler {
    private final String TAG = "ANDROID_ADS_SERVICE - AD_HANDLER_INTERSTITIAL";
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private Activity activity;
    private GoogleAdsServices.InterstitialType interstitialType;
    /**
     * Primary containers, in the order the ad units were passed; tryToShow takes the first one
     * holding an ad.
     */
    private ArrayList<InterstitialAdContainer> interstitialAdContainers;
    /**
     * Second, independent set of containers for the same ad units, so a unit can hold a second ad
     * while its primary one is loaded; touched only when a caller passes secondary = true.
     */
    private ArrayList<InterstitialAdContainer> interstitial2AdContainers;
    /**
     * Supplies the request object for every load made by the containers.
     */
    private AdRequestHandler adRequestHandler;

    public InterstitialAdHandler(final Activity activity,
                                 AdRequestHandler adRequestHandler,
                                 final GoogleAdsServices.InterstitialType interstitialType,
                                 final String... adUnits) {
        this.activity = activity;
        this.adRequestHandler = adRequestHandler;
        this.interstitialType = interstitialType;

        // Names are the type followed by the index, so three units give names ending in " 0", " 1"
        // and " 2"; an empty adUnits array leaves both lists empty, and tryToShow then returns
        // false on every call.
        interstitialAdContainers = new ArrayList<>();
        for (int i = 0; i < adUnits.length; i++) {
            interstitialAdContainers.add(
                    new InterstitialAdContainer(
                            interstitialType + " " + i,
                            adUnits[i]));
        }

        // Built with the same names as the primary list, so log lines alone do not tell the two
        // sets apart.
        interstitial2AdContainers = new ArrayList<>();
        for (int i = 0; i < adUnits.length; i++) {
            interstitial2AdContainers.add(
                    new InterstitialAdContainer(
                            interstitialType + " " + i,
                            adUnits[i]));
        }
    }

    /**
     * Each container ignores the call if it already holds an ad or has a load pending, so repeated
     * calls do not stack requests.
     */
    public void loadAd(boolean secondary) {
        activity.runOnUiThread(() -> {
            // Load primary ads.
            for (InterstitialAdContainer adContainer : interstitialAdContainers) {
                adContainer.loadAd();
            }

            // Load secondary ads too when requested.
            if (secondary) {
                for (InterstitialAdContainer adContainer : interstitial2AdContainers) {
                    adContainer.loadAd();
                }
            }
        });
    }

    /**
     * Returns whether a primary ad was found at call time; the show itself runs later on the UI
     * thread, so true does not mean the ad appeared.
     */
    public boolean tryToShow(boolean secondary, @Nullable final InterstitialAdEventListener listener) {
        boolean loaded = false;
        // One-element arrays act as mutable holders the UI-thread lambda can capture, since
        // captured locals must be effectively final.
        final InterstitialAdContainer[] interstitialToBeShown = new InterstitialAdContainer[1];
        // Only the first loaded container is chosen; other loaded ones stay cached for later
        // calls.
        for (InterstitialAdContainer adContainer : interstitialAdContainers) {
            if (adContainer.mInterstitialAd != null) {
                interstitialToBeShown[0] = adContainer;
                loaded = true;
                break;
            }
        }
        final InterstitialAdContainer[] interstitial2ToBeShown = new InterstitialAdContainer[1];
        // A secondary ad found here does not affect the return value; only the primary list
        // decides whether anything is shown.
        if (secondary) {
            for (InterstitialAdContainer adContainer : interstitial2AdContainers) {
                if (adContainer.mInterstitialAd != null) {
                    interstitial2ToBeShown[0] = adContainer;
                    break;
                }
            }
        }

        if (loaded) {
            activity.runOnUiThread(() -> {
                // Checked again because a callback can clear the ad between the scan above and
                // this posted task running.
                if (interstitialToBeShown[0] != null && interstitialToBeShown[0].mInterstitialAd != null) {
                    LOGGER.log(TAG, String.format("Trying to show interstitial ads with name [%s]", interstitialToBeShown[0].name));
                    // When a secondary ad is ready, it is shown after the first is dismissed and receives the listener.
                    if (interstitial2ToBeShown[0] != null && interstitial2ToBeShown[0].mInterstitialAd != null) {
                        // The first ad gets no listener and its dismissal starts the second ad,
                        // which carries the listener, so the caller hears shown, dismissed,
                        // impression and click events only for the second ad.
                        interstitialToBeShown[0].show(activity, () -> interstitial2ToBeShown[0].show(activity, null, listener), null);
                    } else {
                        interstitialToBeShown[0].show(activity, null, listener);
                    }
                }
            });
        } else {
            LOGGER.log(TAG, String.format("Could not show interstitial ads of type [%s] since it was not ready yet.", interstitialType));
            // Starts loading the primary list, plus the secondary list when requested, so a later
            // call can succeed.
            loadAd(secondary);
            if (listener != null) {
                listener.onTriedToShowAdButAdIsLoading();
            }
        }

        return loaded;
    }

    /**
     * Holds one ad unit's cached ad and load state; the ad is present only between a successful
     * load and the moment it is shown or fails to show.
     */
    private class InterstitialAdContainer {
        private InterstitialAd mInterstitialAd;

        private String name;
        private String adUnit;

        private boolean isLoading;
        /**
         * Allows one automatic retry after a failed load; reset by the next successful load.
         */
        private boolean isRetried;

        public InterstitialAdContainer(String name, String adUnit) {
            this.name = name;
            this.adUnit = adUnit;
        }

        /**
         * Requires mInterstitialAd to be non-null, which tryToShow checks first; the callback is
         * attached right before showing so each show carries its own onDismiss and listener.
         */
        public void show(Activity activity, @Nullable final Runnable onDismiss, @Nullable InterstitialAdEventListener listener) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] was dismissed.", name));
                    mInterstitialAd = null;

                    // The ad was already cleared when it was shown, so the loadAd guard lets this
                    // reload start and refill the slot.
                    loadAd();

                    // In a chained pair this is what starts the second ad, before any listener
                    // call.
                    if (onDismiss != null) {
                        onDismiss.run();
                    }

                    if (listener != null) {
                        listener.onAdDismissedFullScreenContent();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] failed to show: %s", name, adError.getMessage()));
                    // Clearing the ad lets the reload below pass the loadAd guard; no listener
                    // method is called on this path.
                    mInterstitialAd = null;

                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] was shown.", name));
                    // Cleared on show rather than on dismissal, so the container reports not
                    // loaded while the ad is on screen and tryToShow will not pick it again.
                    mInterstitialAd = null;

                    if (listener != null) {
                        listener.onAdShowedFullScreenContent();
                    }
                }

                @Override
                public void onAdImpression() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] onAdImpression.", name));

                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] was clicked.", name));

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });

            mInterstitialAd.show(activity);
        }

        /**
         * Reached from the handler's UI-thread task or from the callbacks above and below.
         */
        public void loadAd() {
            if (!isLoaded() && !isLoading()) {
                LOGGER.log(TAG, String.format("Interstitial ad with name [%s] is loading. Retry: %s", name, isRetried));

                // Set before the asynchronous load so a second call arriving before the callback
                // is ignored.
                isLoading = true;
                InterstitialAd.load(activity, adUnit, adRequestHandler.createRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        LOGGER.log(TAG, String.format("On interstitial ad with name [%s] loaded", name));

                        mInterstitialAd = interstitialAd;
                        isLoading = false;
                        isRetried = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LOGGER.log(TAG, String.format("Interstitial ad with name [%s] load error: %s", name, loadAdError.getMessage()));

                        // isLoading must be cleared before the retry, otherwise the guard in
                        // loadAd would treat the retry as a duplicate and skip it.
                        isLoading = false;
                        mInterstitialAd = null;

                        // Example: the first failure sets isRetried and reloads; if that fails
                        // too, isRetried is already true, so loading stops until something calls
                        // loadAd again, which logs Retry: true and gets no further retry if it
                        // fails.
                        if (!isRetried) {
                            isRetried = true;
                            loadAd();
                        }
                    }
                });
            } else {
                if (mInterstitialAd != null) {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] already loaded, ignoring.", name));
                } else {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] already loading, ignoring.", name));
                }
            }
        }

        public boolean isLoaded() {
            return mInterstitialAd != null;
        }

        public boolean isLoading() {
            return isLoading;
        }
    }
}
