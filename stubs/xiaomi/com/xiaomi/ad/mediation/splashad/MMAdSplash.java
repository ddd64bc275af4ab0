// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.splashad;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdSkip();

        void onAdShow();

        void onError(MMAdError error);
    }

    private final String adId;

    public MMAdSplash(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /**
     * Shows a local view at once, where the real SDK fetches the splash ad over the network first.
     */
    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        MMAdError error = StandIn.loadError();
        if (error != null) {
            listener.onError(error);
            return;
        }
        config.splashContainer.addView(StandIn.adView(config.activity, "splash " + adId));
        StandIn.onScreen(listener::onAdClicked, listener::onAdSkip, listener::onAdDismissed);
        listener.onAdShow();
    }
}
