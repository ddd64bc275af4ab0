/*
 * Runs an Mi splash ad in a full-screen layout added to the activity and reports the outcome
 * through the delegate. loadAd checks the config, attaches the splashad layout, and creates and
 * starts an MMAdSplash for the zone. One second later it loads the ad into splash_ad_container.
 * canJump links the SDK's dismiss and skip callbacks to the activity lifecycle, so completion is
 * reported only while the activity is resumed. showAd and unload are empty and isAdAvailable
 * always returns false; the load itself puts the splash on screen, and receipt is reported from
 * onAdShow.
 */
package com.welvalia.simaoaggregate.simaomi;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvalia.spfan.SimaoAggregate;
import com.welvalia.spfan.SimaoPlatformSplashAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SimaoMiSplashAdapter extends SimaoPlatformSplashAdapter {
    private MMAdSplash mAdSplash;
    /**
     * False before the first resume and while paused. Set true on resume, or when a dismiss or
     * skip arrives while it is false, which leaves that completion pending.
     */
    private boolean canJump = false;

    public SimaoMiSplashAdapter() {
    }

    /**
     * Delivers a completion held back while paused. For example, onPause sets canJump false,
     * onAdSkip then sets it true, and the next onResume reports onComplete. A plain pause and
     * resume with no skip reports nothing.
     */
    public void onResume() {
        super.onResume();
        if (canJump) {
            getDelegate().onComplete(this);
        }

        canJump = true;
    }

    public void onPause() {
        super.onPause();
        canJump = false;
    }

    public void loadAd() {
        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
            this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // Inflated with a null parent and attached with MATCH_PARENT params, so the splash covers
        // the whole activity.
        final ViewGroup splashLayout = (ViewGroup)LayoutInflater.from(this.getContainerActivity()).inflate(R.layout.splashad, null);
        // The splash layout fills the whole activity.
        this.getContainerActivity().addContentView(splashLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final ViewGroup splash_container = splashLayout.findViewById(R.id.splash_ad_container);
        // A new MMAdSplash is made on each load; splash objects are not cached in SimaoPlatformMi
        // the way the other ad types are.
        this.mAdSplash = new MMAdSplash(this.getContainerActivity().getApplication(), this.getConfig().zoneId);
        this.mAdSplash.onCreate();
        // new Handler() uses the calling thread's looper; the load starts one second after the
        // layout is attached.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MMAdConfig mAdConfig = new MMAdConfig();
                mAdConfig.supportDeeplink = true;
                mAdConfig.imageHeight = 1920;
                mAdConfig.imageWidth = 1080;
                mAdConfig.splashAdTimeOut = 3000;
                mAdConfig.setSplashActivity(getContainerActivity());
                mAdConfig.setSplashContainer(splash_container);
                mAdConfig.sloganColor = 0;
                SimaoMiSplashAdapter.this.mAdSplash.load(mAdConfig, new MMAdSplash.SplashAdInteractionListener() {
                    public void onAdClicked() {
                        SimaoMiSplashAdapter.this.getDelegate().onClicked(SimaoMiSplashAdapter.this);
                    }

                    // Dismiss and skip follow the same rule: complete now if the activity is
                    // resumed, otherwise mark it pending for onResume.
                    public void onAdDismissed() {
                        if (canJump) {
                            SimaoMiSplashAdapter.this.getDelegate().onComplete(SimaoMiSplashAdapter.this);
                        } else {
                            canJump = true;
                        }

                    }

                    public void onAdSkip() {
                        if (canJump) {
                            SimaoMiSplashAdapter.this.getDelegate().onComplete(SimaoMiSplashAdapter.this);
                        } else {
                            canJump = true;
                        }

                    }

                    // Receipt is reported when the splash appears, not when it finishes loading.
                    public void onAdShow() {
                        SimaoMiSplashAdapter.this.getDelegate().onReceiveAd(SimaoMiSplashAdapter.this);
                    }

                    public void onError(MMAdError mmAdError) {
                        SimaoMiSplashAdapter.this.getDelegate().onFailToReceiveAd(SimaoMiSplashAdapter.this, SimaoAggregate.ErrorType.PlatformAdFailed, mmAdError.errorMessage);
                    }
                });
            }
        }, 1000L);
    }

    public boolean isAdAvailable() {
        return false;
    }

    public void showAd() {
    }

    public void unload() {
    }
}
