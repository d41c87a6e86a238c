// Desktop stand-in for the ads service (Google Mobile Ads runs on Android only): every ad is ready,
// an interstitial shows and is dismissed at once, a rewarded ad rewards, there is no banner and no
// consent to ask.
package com.miriro.chroma.desktop;

import com.miriro.chroma.managers.listeners.BannerAdEventListener;
import com.miriro.chroma.managers.listeners.ConsentEventListener;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.GoogleAdsServices;

public class DesktopAdsServices implements GoogleAdsServices {

    @Override
    public void loadInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad) {
    }

    @Override
    public boolean isRewardedAdLoaded(RewardType type) {
        return true;
    }

    @Override
    public void loadRewardedVideoAd(RewardType type) {
    }

    @Override
    public void setPersonalizedStatus(boolean personalized) {
    }

    @Override
    public boolean tryToShowInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad, InterstitialAdEventListener listener) {
        if (listener != null) {
            listener.onAdShowedFullScreenContent();
            listener.onAdImpression();
            listener.onAdDismissedFullScreenContent();
        }
        return true;
    }

    @Override
    public boolean tryToShowRewardedVideoAd(RewardType type, RewardedAdEventListener listener) {
        listener.onUserDidEarnReward(type);
        return true;
    }

    @Override
    public boolean isBannerAdLoaded() {
        return false;
    }

    @Override
    public float getBannerAdsHeight() {
        return 0;
    }

    @Override
    public boolean isBannerAdVisible() {
        return false;
    }

    @Override
    public void loadBannerAds() {
    }

    @Override
    public void removeBannerAds() {
    }

    @Override
    public void showBannerAds(boolean showForFree) {
    }

    @Override
    public void hideBannerAds(boolean forceNow) {
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener listener) {
    }

    @Override
    public boolean isConsentAnswerRequiredOnGoogleUMPLevel() {
        return false;
    }

    @Override
    public boolean isConsentAnswerRequiredOnPlatformLevel() {
        return false;
    }

    @Override
    public void showGoogleUMPConsentDialog(ConsentEventListener listener) {
        listener.onConsentAnswerObtained();
    }

    @Override
    public void showPlatformConsentDialog(ConsentEventListener listener) {
        listener.onConsentAnswerObtained();
    }

    @Override
    public void showGoogleUMPPrivacyOptionsForm() {
    }
}
