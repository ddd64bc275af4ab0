// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    private final String adId;

    public MMAdRewardVideo(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    /**
     * Answers at once on the calling thread, where the real SDK first fetches a video over the
     * network.
     */
    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        MMAdError error = StandIn.loadError();
        if (error != null) {
            listener.onRewardVideoAdLoadError(error);
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(adId));
        }
    }
}
