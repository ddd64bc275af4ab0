// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.template;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class MMTemplateAd {
    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFailed();

        void onError(MMAdError error);
    }

    private final ViewGroup container;
    private final String adId;

    MMTemplateAd(ViewGroup container, String adId) {
        this.container = container;
        this.adId = adId;
    }

    /**
     * Adds a plain local view to the container and reports it shown at once, where the real one
     * displays a fetched ad.
     */
    public void showAd(TemplateAdInteractionListener listener) {
        if (StandIn.failure != null) {
            listener.onError(StandIn.failure);
            return;
        }
        View view = StandIn.adView(container.getContext(), "interstitial " + adId);
        container.addView(view);
        Runnable dismiss = () -> {
            container.removeView(view);
            listener.onAdDismissed();
        };
        StandIn.onScreen(listener::onAdClicked, dismiss, dismiss);
        listener.onAdShow();
    }
}
