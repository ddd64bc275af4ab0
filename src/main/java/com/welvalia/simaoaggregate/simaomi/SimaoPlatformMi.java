/*
 * Describes the Mi platform to the aggregator and holds the Mi SDK state that the adapters share.
 * The descriptive methods return a fixed version string, type id 202, the analytics and enum
 * names, and the banner, interstitial, splash and video adapter classes. initSdk initializes the
 * SDK only once, guarded by the static isInitSdk flag. The banner, interstitial and video adapters
 * get their SDK ad objects through the three init methods for banner, template and reward video.
 */
package com.welvalia.simaoaggregate.simaomi;

import android.app.Application;
import android.content.Context;

import com.welvalia.spfan.SimaoAdPlatform;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.template.MMAdTemplate;

import java.util.ArrayList;

/**
 * Lazy singleton for the Mi platform that also caches one ad object per ad type, for the ad id it
 * was last asked for.
 */
public class SimaoPlatformMi extends SimaoAdPlatform {
    private static SimaoPlatformMi _instance;
    public static boolean isInitSdk = false;
    private MMAdBanner mmAdBanner;
    private MMAdTemplate mmAdTemplate;
    private MMAdRewardVideo mVideoAd;
    private String mmAdBannerId;
    private String mmAdTemplateId;
    private String mVideoAdId;

    /**
     * Created on the first call; each later call returns that same object.
     */
    public static SimaoPlatformMi instance() {
        if (_instance == null) {
            _instance = new SimaoPlatformMi();
        }

        return _instance;
    }

    private SimaoPlatformMi() {
    }

    public String sdkVersion() {
        return "V1.5.1";
    }

    public int typeId() {
        return 202;
    }

    public String analyticsName() {
        return "mi";
    }

    public String typeEnumName() {
        return "ZYAGAdPlatformTypeMi";
    }

    /**
     * A new list is built on each call, so a caller can change it without affecting other callers.
     */
    public ArrayList<Class> getAdapterClasses() {
        ArrayList<Class> adapters = new ArrayList<>();
        adapters.add(SimaoMiBannerAdapter.class);
        adapters.add(SimaoMiInterstitialAdapter.class);
        adapters.add(SimaoMiSplashAdapter.class);
        adapters.add(SimaoMiVideoAdapter.class);
        return adapters;
    }

    /**
     * Later calls are ignored even with a different appId or packName, because isInitSdk stays
     * true once set.
     */
    public void initSdk(Context context, String appId, String packName) {
        if (!isInitSdk) {
            MIMOAdSdkConfig mimoAdSdkConfig = new MIMOAdSdkConfig.Builder().setDebug(false).setStaging(false).build();
            MiMoNewSdk.init(context, appId, packName, mimoAdSdkConfig);
            isInitSdk = true;
        }

    }

    public MMAdBanner initBannerAd(Application application, String adId) {
        // The cached banner is returned while the adId stays the same; another adId gets a new one.
        if (this.mmAdBanner == null || !adId.equals(this.mmAdBannerId)) {
            this.mmAdBanner = new MMAdBanner(application, adId);
            this.mmAdBannerId = adId;
            // onCreate runs once for each new object. For example, two initBannerAd(app, "z1")
            // calls return the same banner with onCreate run once. initBannerAd(app, "z2") then
            // replaces it, and a later "z1" call builds another new one. The application argument
            // is used only when an object is built.
            this.mmAdBanner.onCreate();
        }

        return this.mmAdBanner;
    }

    public MMAdTemplate initTemplateAd(Application application, String adId) {
        // Cached by adId like the banner.
        if (this.mmAdTemplate == null || !adId.equals(this.mmAdTemplateId)) {
            this.mmAdTemplate = new MMAdTemplate(application, adId);
            this.mmAdTemplateId = adId;
            this.mmAdTemplate.onCreate();
        }

        return this.mmAdTemplate;
    }

    public MMAdRewardVideo initRewardVideoAd(Application application, String adId) {
        // Cached by adId like the banner.
        if (this.mVideoAd == null || !adId.equals(this.mVideoAdId)) {
            this.mVideoAd = new MMAdRewardVideo(application, adId);
            this.mVideoAdId = adId;
            this.mVideoAd.onCreate();
        }

        return this.mVideoAd;
    }
}
