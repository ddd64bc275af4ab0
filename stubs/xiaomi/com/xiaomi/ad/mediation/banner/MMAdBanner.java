// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.banner;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class MMAdBanner {
    public interface BannerAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdLoad();

        void onError(MMAdError error);
    }

    private final String adId;

    public MMAdBanner(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /**
     * Adds a local view and reports load then show at once, where the real SDK fetches the banner
     * over the network first.
     */
    public void loadAndShow(MMAdConfig config, BannerAdInteractionListener listener) {
        MMAdError error = StandIn.loadError();
        if (error != null) {
            listener.onError(error);
            return;
        }
        config.bannerContainer.addView(StandIn.adView(config.activity, "banner " + adId));
        StandIn.onScreen(listener::onAdClicked, listener::onAdDismissed, listener::onAdDismissed);
        listener.onAdLoad();
        listener.onAdShow();
    }

    public void destroy() {
    }
}
