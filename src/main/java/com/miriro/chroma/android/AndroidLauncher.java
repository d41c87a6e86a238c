/*
 * Runs the libGDX game inside an Android activity and also serves as the game's
 * ApplicationServices. onCreate configures the GL surface, reads total device RAM, and builds the
 * ads, platform, Firebase and notification managers. It hands those managers to MyGame, then
 * passes the created game view back to the ad and platform managers before their setup runs. The
 * stored RAM figure becomes a performance tier, and display-cutout safe insets are reported scaled
 * into UI-viewport units. A window-insets listener keeps those insets current and, when they
 * change, resizes the game on the render thread.
 */
package com.miriro.chroma.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.ironsource.mediationsdk.IronSource;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.PerformanceLevel;
import com.miriro.chroma.managers.services.ApplicationServices;

public class AndroidLauncher extends AndroidApplication implements ApplicationServices {

    private View gameView;
    private FirebaseManager firebaseManager;
    private MyNotificationManager notificationManager;
    private PlatformManager platformManager;
    private GoogleAdsManager googleAdsManager;
    public MyGame myGame;
    public int safeInsetLeft;
    public int safeInsetRight;
    public int safeInsetTop;
    public int safeInsetBottom;
    /**
     * Holds total RAM in megabytes, and -1 when the lookup failed, which getDevicePerformanceLevel
     * treats as average.
     */
    private long deviceMemory
            // in MB
            = -1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // Requests 2x multisample antialiasing and an 8-bit-per-channel RGBA surface.
        config.numSamples = 2;
        config.useImmersiveMode = true;
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;

        // Determine device memory
        try {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, and dividing by 1048576 (1024 * 1024) gives MB, e.g.
            // 3,221,225,472 bytes becomes 3072.
            deviceMemory = memInfo.totalMem / 1048576L;
        } catch (Exception e) {
            System.out.println("Could not determine memory info. " + e);
        }

        // The managers are built before MyGame because its constructor takes them, and the ones
        // that need the view only get it after initializeForView below.
        googleAdsManager = new GoogleAdsManager(this);
        platformManager = new PlatformManager(this);
        firebaseManager = new FirebaseManager(this);
        notificationManager = new MyNotificationManager(this);

        myGame = new MyGame(googleAdsManager, platformManager, firebaseManager, notificationManager, this, new MyGame.GameSettings().setPurchaseManager(new PurchaseManagerGoogleBilling(this )));

        // Creates the game's surface view, which must exist before the setGameView, updateView and
        // setup calls that follow.
        gameView = initializeForView(myGame, config);

        platformManager.setGameView(gameView);
        googleAdsManager.setGameView(gameView);
        googleAdsManager.updateView();

        platformManager.setup();
        firebaseManager.setup();

        initSafeAreaInsetsListener();
    }

    private void initSafeAreaInsetsListener() {
        // Listening on the decor view refreshes the cutout insets on each insets dispatch, and the
        // insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(getApplicationWindow().getDecorView(), (v, insets) -> {
            updateSafeAreaInsets();
            return insets;
        });
    }

    private void updateSafeAreaInsets() {
        // Display cutouts are only queried from API 28 (P), so on older devices every inset stays
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                DisplayCutout displayCutout = getApplicationWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    // The old values are compared before being overwritten, so the ad update and
                    // resize below run only when at least one inset changed.
                    boolean updatesRequired = !(
                            safeInsetLeft == displayCutout.getSafeInsetLeft() &&
                                    safeInsetRight == displayCutout.getSafeInsetRight() &&
                                    safeInsetTop == displayCutout.getSafeInsetTop() &&
                                    safeInsetBottom == displayCutout.getSafeInsetBottom()
                    );

                    safeInsetRight = displayCutout.getSafeInsetRight();
                    safeInsetBottom = displayCutout.getSafeInsetBottom();
                    safeInsetTop = displayCutout.getSafeInsetTop();
                    safeInsetLeft = displayCutout.getSafeInsetLeft();

                    if (updatesRequired) {
                        // Posting moves the ad inset update and the resize onto the libGDX render
                        // thread, and resize reuses the current width and height so the listener
                        // can lay out again against the new insets.
                        Gdx.app.postRunnable(() -> {
                            Gdx.app.log("AndroidGraphics", "Safe area requires update.");
                            googleAdsManager.applySafeAreaInset();
                            getApplicationListener().resize(graphics.getWidth(), graphics.getHeight());
                        });
                    }
                }
            } catch (UnsupportedOperationException e) {
                Gdx.app.log("AndroidGraphics", "Unable to get safe area insets");
            }
        }
    }

    @Override
    public PerformanceLevel getDevicePerformanceLevel() {
        // Thresholds are in MB, e.g. 1800 gives WEAK, 3072 gives AVERAGE and 6000 gives STRONG,
        // and an unknown size falls back to AVERAGE.
        if (deviceMemory == -1) {
            return PerformanceLevel.AVERAGE;
        } else if (deviceMemory < 2000) {
            return PerformanceLevel.WEAK;
        } else if (deviceMemory < 4000) {
            return PerformanceLevel.AVERAGE;
        } else {
            return PerformanceLevel.STRONG;
        }
    }

    @Override
    public boolean isRedirectingHexExpansion() {
        return false;
    }

    @Override
    public int getSafeInsetLeftScaled() {
        // Converts the inset from back-buffer pixels to UI world units, e.g. a 540-unit-wide
        // viewport over a 1080-pixel buffer gives scale 0.5, so a 100 px inset becomes 50. Before
        // the game or its viewport exists, the raw pixel value is returned.
        float scale = 1f;

        if (myGame != null && myGame.viewportUi != null) {
            scale = myGame.viewportUi.getWorldWidth() / graphics.getBackBufferWidth();
        }

        return (int) (safeInsetLeft * scale);
    }

    @Override
    public int getSafeInsetTopScaled() {
        // Scales like the left inset but by height, since top and bottom insets are vertical.
        float scale = 1f;

        if (myGame != null && myGame.viewportUi != null) {
            scale = myGame.viewportUi.getWorldHeight() / graphics.getBackBufferHeight();
        }

        return (int) (safeInsetTop * scale);
    }

    @Override
    public int getSafeInsetRightScaled() {
        float scale = 1f;

        if (myGame != null && myGame.viewportUi != null) {
            scale = myGame.viewportUi.getWorldWidth() / graphics.getBackBufferWidth();
        }

        // The int cast truncates toward zero, so 50.9 scaled units become 50.
        return (int) (safeInsetRight * scale);
    }

    @Override
    public int getSafeInsetBottomScaled() {
        float scale = 1f;

        if (myGame != null && myGame.viewportUi != null) {
            scale = myGame.viewportUi.getWorldHeight() / graphics.getBackBufferHeight();
        }

        return (int) (safeInsetBottom * scale);
    }

    @Override
    public AndroidAudio createAudio (Context context, AndroidApplicationConfiguration config) {
        // Replaces libGDX's audio so that each MediaPlayer it creates is tagged as music content
        // with media usage.
        return new AsynchronousAndroidAudio(context, config) {
            @Override
            protected MediaPlayer createMediaPlayer () {
                MediaPlayer mp = new MediaPlayer();
                mp.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                return mp;
            }
        };
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Forwards intents delivered to the already-running activity to FirebaseManager.
        firebaseManager.onNewIntent(intent, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platformManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 9301:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];

                }
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the IronSource SDK in step with the activity's resume and pause.
        IronSource.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }
}
