/*
 * Wires Google Mobile Ads and UMP consent into the Android activity behind the GoogleAdsServices
 * interface. The constructor builds the interstitial and rewarded handlers with their ad unit ids,
 * and all of them share one AdRequestHandler with the banner. Calls that name a type go straight
 * to that type's handler in the EnumMaps. The banner's state is kept in two flags: one says it has
 * loaded and one says the game wants it shown, and the view is visible only when both are true.
 * setGameView must come before updateView, and updateView before applySafeAreaInset.
 */
package com.miriro.chroma.android;

import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.miriro.chroma.R;
import com.miriro.chroma.android.AdContainers.AdRequestHandler;
import com.miriro.chroma.android.AdContainers.InterstitialAdHandler;
import com.miriro.chroma.android.AdContainers.RewardAdHandler;
import com.miriro.chroma.managers.listeners.BannerAdEventListener;
import com.miriro.chroma.managers.listeners.ConsentEventListener;
import com.miriro.chroma.managers.listeners.InterstitialAdEventListener;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.GoogleAdsServices;

import java.util.EnumMap;

/**
 * Google Mobile Ads on Android: one interstitial handler per InterstitialType and one rewarded
 * handler per RewardType, each with its ad units from high to low, the banner below the game view,
 * and the UMP consent. Every view change runs on the UI thread; listeners hear back on the libGDX
 * thread.
 */
public class GoogleAdsManager implements GoogleAdsServices {
    private final String TAG = "ANDROID_ADS_SERVICE";
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private final AndroidLauncher activity;
    private final AdRequestHandler adRequestHandler = new AdRequestHandler();
    /**
     * Holds entries only for the types put in the constructor, NORMAL and HINT. The delegating
     * methods look them up without a null check.
     */
    private final EnumMap<InterstitialType, InterstitialAdHandler> interstitialAdHandlers = new EnumMap<>(InterstitialType.class);
    /**
     * Filled in the constructor for HINT, LEVEL_PACK and EXPERIENCE. Each handler gets a high and
     * a low ad unit.
     */
    private final EnumMap<RewardType, RewardAdHandler> rewardAdHandlers = new EnumMap<>(RewardType.class);
    private final ConsentInformation consentInformation;

    /**
     * Stays null until setGameView is called, and updateView places whatever is stored here.
     */
    private View gameView;
    private final AdView bannerAdView;
    /**
     * Set true by the banner's onAdLoaded and cleared by removeBannerAds. loadBannerAds sends no
     * request while it is true.
     */
    private boolean bannerAdLoaded;
    /**
     * Records what the game asked for, separately from the loaded flag. A show request made before
     * the ad loads is therefore remembered and applied once the ad arrives.
     */
    private boolean bannerAdVisible;
    private BannerAdEventListener bannerAdEventListener;

    public GoogleAdsManager(AndroidLauncher activity) {
        this.activity = activity;

        // The NORMAL interstitial gets three ad units, passed from high to low. HINT gets only
        // one.
        interstitialAdHandlers.put(InterstitialType.NORMAL, new InterstitialAdHandler(activity, adRequestHandler, InterstitialType.NORMAL,
                activity.getString(R.string.interstitial_high_ad_unit_id),
                activity.getString(R.string.interstitial_medium_ad_unit_id),
                activity.getString(R.string.interstitial_low_ad_unit_id)));
        interstitialAdHandlers.put(InterstitialType.HINT, new InterstitialAdHandler(activity, adRequestHandler, InterstitialType.HINT,
                activity.getString(R.string.interstitial_hints_ad_low_unit_id)));

        rewardAdHandlers.put(RewardType.HINT, new RewardAdHandler(activity, adRequestHandler, RewardType.HINT,
                activity.getString(R.string.reward_hints_ad_high_unit_id),
                activity.getString(R.string.reward_hints_ad_low_unit_id)));
        rewardAdHandlers.put(RewardType.LEVEL_PACK, new RewardAdHandler(activity, adRequestHandler, RewardType.LEVEL_PACK,
                activity.getString(R.string.reward_packs_high_ad_unit_id),
                activity.getString(R.string.reward_packs_ad_low_unit_id)));
        rewardAdHandlers.put(RewardType.EXPERIENCE, new RewardAdHandler(activity, adRequestHandler, RewardType.EXPERIENCE,
                activity.getString(R.string.reward_experience_high_ad_unit_id),
                activity.getString(R.string.reward_experience_low_ad_unit_id)));

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // The banner starts GONE, so it takes no space until it has both loaded and been asked
        // for.
        bannerAdView = new AdView(activity);
        bannerAdView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setVisibility(View.GONE);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LOGGER.log(TAG, "Banner ad loaded.");
                bannerAdLoaded = true;
                // Re-applies the stored wish. For example, if showBannerAds ran before the load,
                // the view was left GONE with bannerAdVisible true, and this call now makes it
                // VISIBLE.
                setBannerVisible(bannerAdVisible);
            }
        });
    }

    public void setGameView(View gameView) {
        this.gameView = gameView;
    }

    /**
     * Makes the activity's content: the game view filling the screen, the banner at its bottom.
     */
    public void updateView() {
        RelativeLayout layout = new RelativeLayout(activity);
        // The game view is added first and fills the layout. The banner is added after it, so in
        // the RelativeLayout's drawing order the banner sits on top at the bottom centre.
        layout.addView(gameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(bannerAdView, bannerParams);
        activity.setContentView(layout);
    }

    /**
     * Keeps the banner above the bottom cutout inset.
     */
    public void applySafeAreaInset() {
        // Runs on the UI thread because it touches views. Until updateView has put the banner in a
        // layout, getLayoutParams returns null and nothing changes.
        activity.runOnUiThread(() -> {
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerAdView.getLayoutParams();
            if (bannerParams != null) {
                bannerParams.bottomMargin = activity.safeInsetBottom;
                bannerAdView.setLayoutParams(bannerParams);
            }
        });
    }

    @Override
    public void loadInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad) {
        interstitialAdHandlers.get(interstitialType).loadAd(forceFirstLoad);
    }

    @Override
    public boolean isRewardedAdLoaded(RewardType type) {
        return rewardAdHandlers.get(type).isLoaded();
    }

    @Override
    public void loadRewardedVideoAd(RewardType type) {
        rewardAdHandlers.get(type).loadAd();
    }

    @Override
    public void setPersonalizedStatus(boolean personalized) {
        adRequestHandler.setPersonalized(personalized);
    }

    @Override
    public boolean tryToShowInterstitialAd(InterstitialType interstitialType, boolean forceFirstLoad, InterstitialAdEventListener listener) {
        return interstitialAdHandlers.get(interstitialType).tryToShow(forceFirstLoad, listener);
    }

    @Override
    public boolean tryToShowRewardedVideoAd(RewardType type, RewardedAdEventListener listener) {
        return rewardAdHandlers.get(type).tryToShow(listener);
    }

    @Override
    public boolean isBannerAdLoaded() {
        return bannerAdLoaded;
    }

    /**
     * The banner's height in UI world units, scaled from pixels as the safe insets are.
     */
    @Override
    public float getBannerAdsHeight() {
        // Pixels become UI world units through world height over back-buffer height. For example,
        // a 1920-unit UI viewport on a 960-pixel back buffer gives a scale of 2, so a 150-pixel
        // banner counts as 300 units. Before the game or its viewport exists, the scale stays 1.
        float scale = 1f;
        if (activity.myGame != null && activity.myGame.viewportUi != null) {
            scale = activity.myGame.viewportUi.getWorldHeight() / Gdx.graphics.getBackBufferHeight();
        }
        return AdSize.BANNER.getHeightInPixels(activity) * scale;
    }

    @Override
    public boolean isBannerAdVisible() {
        return bannerAdVisible;
    }

    @Override
    public void loadBannerAds() {
        activity.runOnUiThread(() -> {
            // The check is done on the UI thread, where onAdLoaded also runs. A banner that has
            // already loaded is not requested again, while after removeBannerAds a new load is
            // sent.
            if (!bannerAdLoaded) {
                bannerAdView.loadAd(adRequestHandler.createRequest());
            }
        });
    }

    @Override
    public void removeBannerAds() {
        // Clears the loaded flag first, so the setBannerVisible call below hides the view whatever
        // the stored wish was.
        bannerAdLoaded = false;
        setBannerVisible(false);
    }

    @Override
    public void showBannerAds(boolean showForFree) {
        setBannerVisible(true);
    }

    @Override
    public void hideBannerAds(boolean forceNow) {
        setBannerVisible(false);
    }

    private void setBannerVisible(boolean visible) {
        // The flag is written at once on the calling thread, but the view change is posted to the
        // UI thread.
        bannerAdVisible = visible;
        activity.runOnUiThread(() -> bannerAdView.setVisibility(visible && bannerAdLoaded ? View.VISIBLE : View.GONE));
        // The listener is told of a layout change on every call, even when the view's visibility
        // does not actually change.
        notifyBannerLayoutChange();
    }

    private void notifyBannerLayoutChange() {
        if (bannerAdEventListener != null) {
            // Posted with postRunnable, so the game reacts on the libGDX render thread rather than
            // the UI thread.
            Gdx.app.postRunnable(() -> bannerAdEventListener.onLayoutChange());
        }
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.bannerAdEventListener = listener;
    }

    @Override
    public boolean isConsentAnswerRequiredOnGoogleUMPLevel() {
        // UNKNOWN until the consent info has been updated once on this device.
        int status = consentInformation.getConsentStatus();
        // UNKNOWN counts as required, so a device that has never fetched its consent info is still
        // asked.
        return status == ConsentInformation.ConsentStatus.REQUIRED || status == ConsentInformation.ConsentStatus.UNKNOWN;
    }

    /**
     * Android has no platform-level consent (tracking transparency is iOS's).
     */
    @Override
    public boolean isConsentAnswerRequiredOnPlatformLevel() {
        return false;
    }

    @Override
    public void showGoogleUMPConsentDialog(ConsentEventListener listener) {
        // The consent info is updated first; the form then shows only where it is required.
        activity.runOnUiThread(() -> consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError ->
                        Gdx.app.postRunnable(() -> {
                            // After the form closes, or when no form was needed, the status is
                            // read again. REQUIRED or UNKNOWN means no answer was given, so
                            // onUMPDismissed runs; otherwise the answer counts as obtained. A
                            // failed info update also ends in onUMPDismissed, without any form
                            // being shown.
                            if (isConsentAnswerRequiredOnGoogleUMPLevel()) {
                                listener.onUMPDismissed();
                            } else {
                                listener.onConsentAnswerObtained();
                            }
                        })),
                requestError -> Gdx.app.postRunnable(listener::onUMPDismissed)));
    }

    @Override
    public void showPlatformConsentDialog(ConsentEventListener listener) {
        // With no platform-level consent on Android, the answer is reported as obtained at once,
        // on the calling thread.
        listener.onConsentAnswerObtained();
    }

    @Override
    public void showGoogleUMPPrivacyOptionsForm() {
        // The form's error result is only logged, and the same message is logged whether or not an
        // error occurred.
        activity.runOnUiThread(() -> UserMessagingPlatform.showPrivacyOptionsForm(activity, formError ->
                LOGGER.log(TAG, "Privacy options form dismissed.")));
    }
}
