/*
 * Runs one ad zone for SimaoAggregate. Subclasses implement loadAd(config) to take the head of a
 * priority queue rebuilt from zoneConfig. createAdapter wires each platform adapter back to this
 * zone. The on* callbacks send analytics and tell the app's delegate, and a main-thread timer
 * fails a request that outlasts zoneConfig.timeout. zoneConfig must be set before loading.
 */
package com.welvalia.spfan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ad zone: asks the platforms of its config one at a time by priority, each within the zone's
 * timeout, and reports what its adapters do to SimaoAggregate's statistics and delegate.
 */
public abstract class SimaoZone {
    public SimaoZoneConfig zoneConfig;

    /**
     * Platforms not yet asked in this round. A subclass's loadAd must remove the config it asks,
     * or the same platform stays at the head.
     */
    protected ArrayList<SimaoPlatformConfig> _platformConfigsSortByPreority = new ArrayList<>();
    /**
     * The adapter whose request is in flight, the one loaded or on screen, and one held ready
     * next; unload releases all three.
     */
    protected SimaoPlatformAdapter _requestingAdapter;
    protected SimaoPlatformAdapter _currentPlatformAdapter;
    protected SimaoPlatformAdapter _nextPlatformAdapter;

    /**
     * Tied to the main looper, so the timeout fires on the UI thread whichever thread started it.
     */
    private final Handler _timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable _timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports the adapter still requesting when time runs out; the subclass's
            // onFailToReceiveAd decides whether it still counts.
            onFailToReceiveAd(_requestingAdapter, SimaoAggregate.ErrorType.TimeOut);
        }
    };

    public abstract boolean isAdAvailable();

    public abstract void showAd();

    protected abstract void loadAd(SimaoPlatformConfig config);

    /**
     * Loads from the platform of the highest priority on.
     */
    public void loadAd() {
        // Emptying the queue forces a refill from the full list, so the round restarts at the
        // lowest priority number.
        _platformConfigsSortByPreority.clear();
        loadAdAgainByPriority();
    }

    /**
     * Loads from the next platform by priority; once every one has been asked, from all of them again.
     */
    protected void loadAdAgainByPriority() {
        if (zoneConfig == null) {
            return;
        }
        // The queue is refilled only once it has run empty, so after a platform fails the next
        // call moves on to the next one.
        if (_platformConfigsSortByPreority.isEmpty()) {
            _platformConfigsSortByPreority.addAll(zoneConfig.platformConfigs);
            // Collections.sort is stable: for priorities 2, 1, 2 the order becomes the second, the
            // first, then the third, and equal priorities keep their config order.
            Collections.sort(_platformConfigsSortByPreority, new Comparator<SimaoPlatformConfig>() {
                @Override
                public int compare(SimaoPlatformConfig a, SimaoPlatformConfig b) {
                    return Integer.compare(a.priority, b.priority);
                }
            });
        }
        // A zone whose config lists no platforms requests nothing.
        if (!_platformConfigsSortByPreority.isEmpty()) {
            loadAd(_platformConfigsSortByPreority.get(0));
        }
    }

    /**
     * The platform's adapter for this zone, its SDK initialised first; null for a platform that is
     * not registered or has no adapter for the zone type.
     */
    public SimaoPlatformAdapter createAdapter(SimaoPlatformConfig config) {
        Activity activity = getContainerActivity();
        SimaoAdPlatform platform = SimaoAggregate.instance().getPlatformById(config.platformId);
        if (platform != null) {
            // The SDK is initialised before the adapter exists, even when no adapter turns out to
            // match.
            platform.initSdk(activity, config.appId, activity.getPackageName());
        }
        SimaoPlatformAdapter adapter = SimaoAggregate.instance().createPlatformAdapter(config);
        if (adapter != null) {
            // With this zone as its delegate, the adapter's reports come back to this zone's on*
            // methods.
            adapter.setDelegate(this);
            adapter.setContainerActivity(activity);
        }
        return adapter;
    }

    public void onReceiveAd(SimaoPlatformAdapter adapter) {
        sendAnalyticsEvent(adapter, SimaoAggregate.AnalyticsEventType.LoadAdSuccess);
        if (delegate() != null) {
            delegate().onAdReceived(adapter.getConfig());
        }
    }

    public void onFailToReceiveAd(SimaoPlatformAdapter adapter, SimaoAggregate.ErrorType error) {
        // Without a message, the error's own name is what the delegate receives.
        onFailToReceiveAd(adapter, error, error.toString());
    }

    public void onFailToReceiveAd(SimaoPlatformAdapter adapter, SimaoAggregate.ErrorType error, String message) {
        // zoneConfig is read here, so it must be set before any failure is reported.
        SimaoAggregate.getLogger().error(String.format("zone %s: %s %s", zoneConfig.zoneName, error, message));
        sendAnalyticsEvent(adapter, SimaoAggregate.AnalyticsEventType.LoadAdFailed);
        if (delegate() != null) {
            // The adapter is null when none could be created; the delegate then gets a null config
            // and no analytics event is sent.
            delegate().onAdFailed(adapter == null ? null : adapter.getConfig(), message);
        }
    }

    public void onDisplay(SimaoPlatformAdapter adapter) {
        sendAnalyticsEvent(adapter, SimaoAggregate.AnalyticsEventType.AdDisplayed);
        if (delegate() != null) {
            delegate().onAdDisplayed(adapter.getConfig());
        }
    }

    public void onClicked(SimaoPlatformAdapter adapter) {
        sendAnalyticsEvent(adapter, SimaoAggregate.AnalyticsEventType.AdClicked);
        if (delegate() != null) {
            delegate().onAdClicked(adapter.getConfig());
        }
    }

    /**
     * Skips and completions reach only the delegate; unlike the other events, they send no
     * analytics.
     */
    public void onSkipped(SimaoPlatformAdapter adapter) {
        if (delegate() != null) {
            delegate().onAdSkipped(adapter.getConfig());
        }
    }

    public void onComplete(SimaoPlatformAdapter adapter) {
        if (delegate() != null) {
            delegate().onAdCompleted(adapter.getConfig());
        }
    }

    private ISimaoAggregateDelegate delegate() {
        // Read on every call, so a delegate set or replaced later still gets the events that
        // follow.
        return SimaoAggregate.instance().delegate;
    }

    private void sendAnalyticsEvent(SimaoPlatformAdapter adapter, SimaoAggregate.AnalyticsEventType eventType) {
        if (adapter != null) {
            SimaoAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), eventType);
        }
    }

    protected boolean networkReachable() {
        ConnectivityManager manager = (ConnectivityManager) getContainerActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or one that is not yet
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * Fails the requesting adapter with ErrorType.TimeOut unless it answers within the zone's timeout.
     */
    protected void startTimeoutTimer() {
        // Stopping first keeps at most one timeout pending. Seconds become milliseconds as a long:
        // a timeout of 10 gives 10000.
        stopTimeoutTimer();
        _timeoutHandler.postDelayed(_timeoutRunnable, zoneConfig.timeout * 1000L);
    }

    protected void stopTimeoutTimer() {
        _timeoutHandler.removeCallbacks(_timeoutRunnable);
    }

    public Activity getContainerActivity() {
        return SimaoAggregate.instance().getActivity();
    }

    public void unload() {
        stopTimeoutTimer();
        for (SimaoPlatformAdapter adapter : new SimaoPlatformAdapter[]{_requestingAdapter, _currentPlatformAdapter, _nextPlatformAdapter}) {
            if (adapter != null) {
                adapter.unload();
            }
        }
        // Cleared so that late reports from the unloaded adapters no longer match any slot.
        _requestingAdapter = null;
        _currentPlatformAdapter = null;
        _nextPlatformAdapter = null;
    }
}
