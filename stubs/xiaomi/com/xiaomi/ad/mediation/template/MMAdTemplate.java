// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.template;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }

    private final String adId;

    public MMAdTemplate(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /**
     * Hands back one locally made ad at once, where the real SDK fetches ads over the network.
     */
    public void load(MMAdConfig config, TemplateAdListener listener) {
        MMAdError error = StandIn.loadError();
        if (error != null) {
            listener.onTemplateAdLoadError(error);
        } else {
            listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(config.templateContainer, adId)));
        }
    }
}
