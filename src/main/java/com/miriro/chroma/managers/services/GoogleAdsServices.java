/*
 * Contract for ads and consent. Interstitials and rewarded videos are loaded per type and shown
 * through try-methods, which report the outcome by a boolean result and by the listener passed in.
 * Banners have their own load, show, hide and remove calls, plus one registered layout listener.
 */
package com.miriro.chroma.managers.services;

import com.miriro.chroma.managers.listeners.BannerAdEventListener;
import com.miriro.chroma.managers.listeners.ConsentEventListener;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;

// Folder: managers/services
public interface GoogleAdsServices {

    enum InterstitialType {
        NORMAL, HINT
    }

    enum RewardType {
        HINT, LEVEL_PACK, EXPERIENCE
    }

    void loadInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad);

    boolean isRewardedAdLoaded(RewardType type);

    void loadRewardedVideoAd(RewardType type);

    void setPersonalizedStatus(boolean personalized);

    boolean tryToShowInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad,
                                    InterstitialAdEventListener listener);

    boolean tryToShowRewardedVideoAd(RewardType type, RewardedAdEventListener listener);

    boolean isBannerAdLoaded();

    float getBannerAdsHeight();

    boolean isBannerAdVisible();

    void loadBannerAds();

    void removeBannerAds();

    void showBannerAds(boolean showForFree);

    void hideBannerAds(boolean forceNow);

    void setBannerAdEventListener(BannerAdEventListener listener);

    /**
     * Consent is split into a Google UMP level and a platform level. Each has its own required
     * check and its own dialog, and both use ConsentEventListener.
     */
    boolean isConsentAnswerRequiredOnGoogleUMPLevel();

    boolean isConsentAnswerRequiredOnPlatformLevel();

    void showGoogleUMPConsentDialog(ConsentEventListener listener);

    void showPlatformConsentDialog(ConsentEventListener listener);

    void showGoogleUMPPrivacyOptionsForm();

}
