package com.welvalia.spfan;

import android.app.Activity;

/**
 * One request of one platform in one zone: the zone creates it, is its delegate, and hears from it
 * through onReceiveAd, onFailToReceiveAd, onClicked, onSkipped and onComplete.
 */
public abstract class SimaoPlatformAdapter {
    private SimaoPlatformConfig _config;
    /**
     * The zone that created this adapter; every callback goes to it.
     */
    private SimaoZone _delegate;
    private Activity _containerActivity;

    public void setConfig(SimaoPlatformConfig config) {
        _config = config;
    }

    public SimaoPlatformConfig getConfig() {
        return _config;
    }

    public void setDelegate(SimaoZone delegate) {
        _delegate = delegate;
    }

    public SimaoZone getDelegate() {
        return _delegate;
    }

    public void setContainerActivity(Activity activity) {
        _containerActivity = activity;
    }

    public Activity getContainerActivity() {
        return _containerActivity;
    }

    /**
     * The answer comes later through the delegate's onReceiveAd or onFailToReceiveAd. If neither
     * arrives within the zone's timeout, the zone fails the request with TimeOut.
     */
    public abstract void loadAd();

    public abstract void showAd();

    public abstract boolean isAdAvailable();

    /**
     * The zone calls this when it drops the adapter, after a failure, on replacement or on unload.
     */
    public abstract void unload();
}
