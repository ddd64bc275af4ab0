/*
 * Adapts the Mi SDK's MMAdBanner to the aggregator's banner adapter. loadAd checks the config and
 * takes the banner object for the zone from SimaoPlatformMi. One second later it builds a
 * FrameLayout as bannerView and asks the SDK to load and show the ad into it. The SDK's callbacks
 * then report load, click, dismiss and error through the delegate. While bannerView is set, loadAd
 * does nothing, so unload, which clears it, must run before another load can start.
 */
package com.welvalia.simaoaggregate.simaomi;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvalia.spfan.SimaoAggregate;
import com.welvalia.spfan.SimaoPlatformBannerAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.banner.MMAdBanner;

public class SimaoMiBannerAdapter extends SimaoPlatformBannerAdapter implements MMAdBanner.BannerAdInteractionListener {
    private static final String TAG = "MIBannerActivity";
    private MMAdBanner mBannerAd;

    public SimaoMiBannerAdapter() {
    }

    /**
     * Smallest auto-refresh interval this adapter reports; the next method reports that
     * auto-refresh can't be stopped.
     */
    public float minAutoRefreshInterval() {
        return 30.0F;
    }

    public boolean autoRefreshStoppable() {
        return false;
    }

    public void loadAd() {
        if (this.bannerView == null) {
            // appId and zoneId must both be non-empty; otherwise the delegate gets AdZoneIdEmpty
            // and no SDK object is made.
            if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
                this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.AdZoneIdEmpty);
                return;
            }

            this.mBannerAd = SimaoPlatformMi.instance().initBannerAd(this.getContainerActivity().getApplication(), this.getConfig().zoneId);
            // new Handler() binds to the calling thread's looper, so loadAd must run on a thread
            // that has one; the real load starts one second later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SimaoMiBannerAdapter.this.initLoadBannner();
                }
            }, 1000L);
        }

    }

    public void unload() {
        try {
            if (this.mBannerAd != null) {
                this.mBannerAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.bannerView = null;
    }

    private void initLoadBannner() {
        try {
            // The new FrameLayout becomes bannerView and is also handed to the SDK as the banner
            // container, so the ad draws into the view the adapter exposes.
            this.bannerView = new FrameLayout(this.getContainerActivity());
            MMAdConfig mAdConfig = new MMAdConfig();
            mAdConfig.supportDeeplink = true;
            mAdConfig.imageWidth = 640;
            mAdConfig.imageHeight = 320;
            mAdConfig.viewWidth = 300;
            mAdConfig.viewHeight = 45;
            mAdConfig.setBannerContainer((ViewGroup)this.bannerView);
            mAdConfig.setBannerActivity(this.getContainerActivity());

            try {
                // An exception thrown by loadAndShow itself is reported as PlatformAdFailed with
                // its message; failures after that come through onError.
                this.mBannerAd.loadAndShow(mAdConfig, this);
            } catch (Exception e) {
                e.printStackTrace();
                this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.PlatformAdFailed, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onAdShow() {
    }

    public void onAdClicked() {
        this.getDelegate().onClicked(this);
    }

    /**
     * A dismissed banner is reported to the delegate as a skip.
     */
    public void onAdDismissed() {
        this.getDelegate().onSkipped(this);
    }

    /**
     * Success is reported only when the SDK calls back with a loaded ad, not when loadAndShow
     * returns.
     */
    public void onAdLoad() {
        this.getDelegate().onReceiveAd(this);
    }

    /**
     * Load errors are forwarded, so the zone can fall back to the next priority.
     */
    public void onError(MMAdError mmAdError) {
        this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.PlatformAdFailed, mmAdError.errorMessage);
    }
}
