/*
 * Runs a banner zone: loadAd asks one platform, and onReceiveAd puts the new banner at the bottom
 * of the container activity in place of the old one. A failure tries the next platform by priority
 * a second later. A request is skipped while offline, while another is in flight, or while the
 * current banner is younger than its minAutoRefreshInterval.
 */
package com.welvalia.spfan;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Banner zone: a banner goes onto the container activity's screen, at its bottom, as soon as it
 * loads and replaces the one before it, which stays at least its minAutoRefreshInterval().
 */
public class SimaoZoneBanner extends SimaoZone {

    /**
     * SystemClock.elapsedRealtime at the last display, which wall-clock changes cannot shift.
     */
    private long _displayTime;

    @Override
    public boolean isAdAvailable() {
        return _currentPlatformAdapter != null && _currentPlatformAdapter.isAdAvailable();
    }

    @Override
    public void showAd() {
        // A banner shows as it loads.
    }

    @Override
    protected void loadAd( SimaoPlatformConfig config ) {

        // On these early returns the config stays in the queue and no retry is scheduled, so the
        // next load asks the same platform.
        if( networkReachable() == false
                || _requestingAdapter != null
                || isTooEarlyToReload() ) {
            return;
        }

        // Removed only once the request really starts, so the next call moves on to the next
        // platform.
        _platformConfigsSortByPreority.remove( config );

        // The timer starts before the adapter is made. When creation fails, _requestingAdapter
        // stays null, so the null passed to onFailToReceiveAd matches it and that failure stops
        // the timer.
        startTimeoutTimer();

        if( SimaoAggregate.instance().delegate != null ) {
            SimaoAggregate.instance().delegate.onAdRequest( config );
        }

        _requestingAdapter = createAdapter( config );

        if( _requestingAdapter == null ) {
            onFailToReceiveAd( null, SimaoAggregate.ErrorType.UnrecognizedPlatform );
        } else {
            _requestingAdapter.loadAd();
        }
    }

    private boolean isTooEarlyToReload() {
        // Example: an interval of 30 gives 30000 ms, so a banner shown 12000 ms ago blocks a
        // reload.
        return _currentPlatformAdapter != null && SystemClock.elapsedRealtime() - _displayTime
                < ( (SimaoPlatformBannerAdapter)_currentPlatformAdapter ).minAutoRefreshInterval() * 1000;
    }

    @Override
    public void onReceiveAd( SimaoPlatformAdapter adapter ) {

        // Reports from any adapter other than the one requesting, such as one that already timed
        // out, are ignored.
        if( adapter == _requestingAdapter ) {

            stopTimeoutTimer();

            // Cleared first, so the request is no longer in flight when later loads check.
            _requestingAdapter = null;

            super.onReceiveAd( adapter );

            // The old banner must be taken off and unloaded before _currentPlatformAdapter is
            // overwritten, because removeBanner works on that field.
            removeBanner();
            _currentPlatformAdapter = adapter;
            // Full width, as tall as its content, placed at the bottom of the activity's content.
            getContainerActivity().addContentView( ( (SimaoPlatformBannerAdapter)adapter ).bannerView,
                    new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM ) );
            _displayTime = SystemClock.elapsedRealtime();
            adapter.showAd();
            onDisplay( adapter );
        }
    }

    @Override
    public void onSkipped( SimaoPlatformAdapter adapter ) {

        // The delegate hears of the skip even when the banner is no longer the current one.
        super.onSkipped( adapter );

        // The person closed the banner.
        if( adapter == _currentPlatformAdapter ) {
            removeBanner();
        }
    }

    @Override
    public void onFailToReceiveAd( SimaoPlatformAdapter adapter, SimaoAggregate.ErrorType error, String message ) {

        // Only the adapter still requesting counts; the timeout always passes that one.
        if( adapter == _requestingAdapter ) {

            super.onFailToReceiveAd( adapter, error, message );

            stopTimeoutTimer();

            if( _requestingAdapter != null ) {
                _requestingAdapter.unload();
                _requestingAdapter = null;
            }

            // new Handler() binds to the calling thread's looper. While every platform fails, the
            // zone keeps trying them in turn, a second apart, and the queue refills after each
            // full round.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimaoZoneBanner.this.loadAdAgainByPriority();
                }
            }, 1000);
        }
    }

    @Override
    public void unload() {
        // The banner view comes off the screen first; super.unload then finds the current slot
        // already empty.
        removeBanner();
        super.unload();
    }

    private void removeBanner() {
        if( _currentPlatformAdapter != null ) {
            View bannerView = ( (SimaoPlatformBannerAdapter)_currentPlatformAdapter ).bannerView;
            // Only a view attached to a ViewGroup is detached; the adapter is unloaded either way.
            if( bannerView != null && bannerView.getParent() instanceof ViewGroup ) {
                ( (ViewGroup)bannerView.getParent() ).removeView( bannerView );
            }
            _currentPlatformAdapter.unload();
            _currentPlatformAdapter = null;
        }
    }
}
