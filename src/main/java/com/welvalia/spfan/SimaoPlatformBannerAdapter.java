package com.welvalia.spfan;

import android.view.View;

/**
 * A banner shows itself as it loads: the adapter builds bannerView and the zone puts it on the
 * container activity's screen.
 */
public abstract class SimaoPlatformBannerAdapter extends SimaoPlatformAdapter {
    /**
     * Must be set before onReceiveAd, because the zone adds it to the screen at that point.
     */
    protected View bannerView;

    /** Seconds the zone keeps a loaded banner before it may load the next. */
    public abstract float minAutoRefreshInterval();

    @Override
    public void showAd() {
    }

    @Override
    public boolean isAdAvailable() {
        // Available means only that a view exists.
        return bannerView != null;
    }
}
