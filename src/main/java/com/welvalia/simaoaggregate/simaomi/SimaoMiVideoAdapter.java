/*
 * Loads and plays an Mi rewarded video and reports the outcome through the delegate. loadAd checks
 * the config, takes the MMAdRewardVideo for the zone from SimaoPlatformMi, and starts the load at
 * once, without the one-second delay the other adapters use. A loaded ad is kept in mAd, which is
 * all that isAdAvailable checks. showAd attaches an interaction listener to mAd and shows it in
 * the container activity. Close maps to onComplete, click to onClicked, and a playback error or
 * skip to onSkipped. unload does nothing.
 */
package com.welvalia.simaoaggregate.simaomi;

import android.content.res.Configuration;

import com.welvalia.spfan.SimaoAggregate;
import com.welvalia.spfan.SimaoPlatformVideoAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class SimaoMiVideoAdapter extends SimaoPlatformVideoAdapter {
    /**
     * Ad from the last successful load; cleared when the ad is closed.
     */
    private MMRewardVideoAd mAd;
    /**
     * Loader from SimaoPlatformMi, reused across loads of the same zone.
     */
    private MMAdRewardVideo mVideoAd;

    public SimaoMiVideoAdapter() {
    }

    public void loadAd() {
        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
            this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        this.mVideoAd = SimaoPlatformMi.instance().initRewardVideoAd(this.getContainerActivity().getApplication(), this.getConfig().zoneId);
        MMAdConfig mAdConfig = new MMAdConfig();
        mAdConfig.supportDeeplink = true;
        mAdConfig.imageHeight = 1920;
        mAdConfig.imageWidth = 1080;
        // Asks for a reward count of one under the fixed reward name, with userId left empty.
        mAdConfig.rewardCount = 1;
        mAdConfig.rewardName = "激励视频";
        mAdConfig.userId = "";
        mAdConfig.setRewardVideoActivity(this.getContainerActivity());
        // The video orientation follows the device's current orientation.
        if (this.getContainerActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdConfig.videoOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        } else {
            mAdConfig.videoOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        }

        this.mVideoAd.load(mAdConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                // A null ad in the success callback is reported as a failure with the message
                // LOAD_NO_AD, the same way a load error is reported.
                if (mmRewardVideoAd != null) {
                    SimaoMiVideoAdapter.this.mAd = mmRewardVideoAd;
                    SimaoMiVideoAdapter.this.getDelegate().onReceiveAd(SimaoMiVideoAdapter.this);
                } else {
                    SimaoMiVideoAdapter.this.getDelegate().onFailToReceiveAd(SimaoMiVideoAdapter.this, SimaoAggregate.ErrorType.PlatformAdFailed, "LOAD_NO_AD");
                }

            }

            public void onRewardVideoAdLoadError(MMAdError error) {
                SimaoMiVideoAdapter.this.getDelegate().onFailToReceiveAd(SimaoMiVideoAdapter.this, SimaoAggregate.ErrorType.PlatformAdFailed, error.errorMessage);
            }
        });
    }

    public boolean isAdAvailable() {
        // Turns false once the ad is closed, so a used ad no longer counts as available.
        return this.mAd != null;
    }

    public void showAd() {
        try {
            // The listener is attached before showAd, so callbacks from the show reach it.
            this.mAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                public void onAdShown(MMRewardVideoAd item) {
                }

                // mAd is cleared before onComplete, so isAdAvailable already returns false when
                // the delegate reacts, and another show needs a new load.
                public void onAdClosed(MMRewardVideoAd item) {
                    SimaoMiVideoAdapter.this.mAd = null;
                    SimaoMiVideoAdapter.this.getDelegate().onComplete(SimaoMiVideoAdapter.this);
                }

                public void onAdClicked(MMRewardVideoAd item) {
                    SimaoMiVideoAdapter.this.getDelegate().onClicked(SimaoMiVideoAdapter.this);
                }

                // A failed playback ends the ad as a skip does, with no reward.
                public void onAdError(MMRewardVideoAd item, MMAdError error) {
                    SimaoMiVideoAdapter.this.getDelegate().onSkipped(SimaoMiVideoAdapter.this);
                }

                // The reward and video-complete callbacks report nothing; only onAdClosed signals
                // completion.
                public void onAdReward(MMRewardVideoAd item, MMAdReward reward) {
                }

                public void onAdVideoComplete(MMRewardVideoAd item) {
                }

                public void onAdVideoSkipped(MMRewardVideoAd item) {
                    SimaoMiVideoAdapter.this.getDelegate().onSkipped(SimaoMiVideoAdapter.this);
                }
            });
            this.mAd.showAd(this.getContainerActivity());
        } catch (Exception e) {
            e.printStackTrace();
            // If showAd runs with no loaded ad, mAd is null and the call above throws; the catch
            // reports that case as a skip.
            this.getDelegate().onSkipped(this);
        }

    }

    public void unload() {
    }
}
