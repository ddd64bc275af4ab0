/*
 * Shows an Mi template ad as an interstitial inside a full-screen overlay that this adapter adds
 * to the activity. loadAd checks the config and gets the MMAdTemplate for the zone. It inflates
 * and attaches the overlay on the UI thread, and one second later it starts the load into the
 * overlay's inter_container. A successful load keeps the first returned ad in mAd and sets
 * isReady. showAd makes the overlay visible and shows mAd; a dismiss or a failed show then hides
 * the overlay and clears isReady. unload takes the overlay off the activity.
 */
package com.welvalia.simaoaggregate.simaomi;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvalia.spfan.SimaoAggregate;
import com.welvalia.spfan.SimaoPlatformInterstitialAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class SimaoMiInterstitialAdapter extends SimaoPlatformInterstitialAdapter {
    private static final String TAG = "Interstitial";
    /**
     * The ad chosen from the last successful load; showAd shows this one.
     */
    private MMTemplateAd mAd;
    /**
     * Template loader from SimaoPlatformMi, which hands back the same object while the zone id
     * stays the same.
     */
    private MMAdTemplate mInterstitial;
    /**
     * Set only when a load returns at least one ad and cleared on dismiss or a failed show;
     * isAdAvailable() reports it.
     */
    private boolean isReady = false;
    /**
     * Full-screen overlay built in loadAd. It stays attached between shows, and its visibility is
     * switched on for a show and off when the show ends.
     */
    private ViewGroup nativeInterAdContainer;
    /**
     * The inter_container view inside the overlay, passed to the SDK as the template container.
     */
    private ViewGroup rootViewGroup;

    public SimaoMiInterstitialAdapter() {
    }

    public void loadAd() {
        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() || this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty()) {
            this.getDelegate().onFailToReceiveAd(this, SimaoAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        this.mInterstitial = SimaoPlatformMi.instance().initTemplateAd(this.getContainerActivity().getApplication(), this.getConfig().zoneId);
        // On the UI thread, runOnUiThread runs the block at once; from another thread it queues
        // the block. The one-second delay below is what lets rootViewGroup be set before
        // initLoadInterstitial reads it.
        this.getContainerActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Inflating with a null parent and then attaching with MATCH_PARENT params makes
                // the overlay cover the whole activity.
                SimaoMiInterstitialAdapter.this.nativeInterAdContainer = (ViewGroup)LayoutInflater.from(SimaoMiInterstitialAdapter.this.getContainerActivity()).inflate(R.layout.native_interstitial_layout_mi, null);
                SimaoMiInterstitialAdapter.this.getContainerActivity().addContentView(SimaoMiInterstitialAdapter.this.nativeInterAdContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                SimaoMiInterstitialAdapter.this.rootViewGroup = SimaoMiInterstitialAdapter.this.nativeInterAdContainer.findViewById(R.id.inter_container);
                // Adds 40 px of padding on the left and right inside the ad container.
                SimaoMiInterstitialAdapter.this.rootViewGroup.setPadding(40, 0, 40, 0);
            }
        });
        // new Handler() uses the calling thread's looper, so loadAd must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SimaoMiInterstitialAdapter.this.initLoadInterstitial();
            }
        }, 1000L);
    }

    public void showAd() {
        try {
            // Expects a finished load; a show that fails, here or in the SDK, ends as showFailed()
            // says.
            this.nativeInterAdContainer.setVisibility(View.VISIBLE);
            this.mAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                public void onAdLoaded() {
                }

                public void onAdShow() {
                }

                public void onAdClicked() {
                    SimaoMiInterstitialAdapter.this.getDelegate().onClicked(SimaoMiInterstitialAdapter.this);
                }

                // A dismissed interstitial counts as completed. The overlay is hidden and isReady
                // cleared on the UI thread, so the next show needs a new load.
                public void onAdDismissed() {
                    SimaoMiInterstitialAdapter.this.getDelegate().onComplete(SimaoMiInterstitialAdapter.this);
                    SimaoMiInterstitialAdapter.this.getContainerActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            SimaoMiInterstitialAdapter.this.nativeInterAdContainer.setVisibility(View.GONE);
                            SimaoMiInterstitialAdapter.this.isReady = false;
                        }
                    });
                }

                // A render failure and an SDK error during the show both go through showFailed.
                public void onAdRenderFailed() {
                    SimaoMiInterstitialAdapter.this.showFailed();
                }

                public void onError(MMAdError mmAdError) {
                    SimaoMiInterstitialAdapter.this.showFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.showFailed();
        }

    }

    /**
     * A failed show ends the ad as a skip does, then hides the overlay and marks the ad used on the
     * UI thread.
     */
    private void showFailed() {
        this.getDelegate().onSkipped(this);
        this.getContainerActivity().runOnUiThread(new Runnable() {
            public void run() {
                SimaoMiInterstitialAdapter.this.nativeInterAdContainer.setVisibility(View.GONE);
                SimaoMiInterstitialAdapter.this.isReady = false;
            }
        });
    }

    public boolean isAdAvailable() {
        return this.isReady;
    }

    public void unload() {
        if (this.nativeInterAdContainer != null) {
            // nativeInterAdContainer is still null until loadAd's UI-thread step has run, and then
            // there is nothing to remove.
            this.getContainerActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Empties the overlay and takes it off the activity.
                    SimaoMiInterstitialAdapter.this.nativeInterAdContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup)SimaoMiInterstitialAdapter.this.nativeInterAdContainer.getParent();
                    if (parent != null) {
                        parent.removeView(SimaoMiInterstitialAdapter.this.nativeInterAdContainer);
                    }
                }
            });
        }

    }

    /**
     * Runs one second after loadAd. It asks for 1080x1920 images drawn into rootViewGroup, and the
     * listener reports the result to the delegate.
     */
    private void initLoadInterstitial() {
        try {
            MMAdConfig mAdConfig = new MMAdConfig();
            mAdConfig.imageHeight = 1920;
            mAdConfig.imageWidth = 1080;
            mAdConfig.setTemplateContainer(this.rootViewGroup);
            this.mInterstitial.load(mAdConfig, new MMAdTemplate.TemplateAdListener() {
                public void onTemplateAdLoaded(List<MMTemplateAd> items) {
                    // An empty list is reported as a failure with the message
                    // MMAdError.LOAD_NO_AD. Otherwise only the first ad is kept: if three ads come
                    // back, items.get(0) goes into mAd and the other two are dropped.
                    if (items.isEmpty()) {
                        SimaoMiInterstitialAdapter.this.isReady = false;
                        SimaoMiInterstitialAdapter.this.getDelegate().onFailToReceiveAd(SimaoMiInterstitialAdapter.this, SimaoAggregate.ErrorType.PlatformAdFailed, "MMAdError.LOAD_NO_AD");
                    } else {
                        SimaoMiInterstitialAdapter.this.mAd = items.get(0);
                        SimaoMiInterstitialAdapter.this.isReady = true;
                        SimaoMiInterstitialAdapter.this.getDelegate().onReceiveAd(SimaoMiInterstitialAdapter.this);
                    }

                }

                public void onTemplateAdLoadError(MMAdError mmAdError) {
                    SimaoMiInterstitialAdapter.this.isReady = false;
                    SimaoMiInterstitialAdapter.this.getDelegate().onFailToReceiveAd(SimaoMiInterstitialAdapter.this, SimaoAggregate.ErrorType.PlatformAdFailed, mmAdError.errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
