/*
 * Keeps one video ad preloaded in _nextPlatformAdapter. showAd moves it to _currentPlatformAdapter
 * and plays it, and completion or skip unloads it and calls loadAd() for another. A failed request
 * unloads its adapter and retries the whole priority list one second later. Calling showAd with
 * nothing ready starts that reload instead and plays nothing.
 */
package com.welvalia.spfan;

import android.os.Handler;

public class SimaoZoneVideo extends SimaoZone {

    @Override
    public boolean isAdAvailable() {
        // Needs both a preloaded adapter and that adapter's own readiness.
        return _nextPlatformAdapter != null && _nextPlatformAdapter.isAdAvailable();
    }


    // 每次loadAd只加载一个平台，即第一个在配置中心的广告源
    @Override
    protected void loadAd( SimaoPlatformConfig config ) {

        // Ignored while offline or while another request is in flight.
        if( networkReachable() == false
                || _requestingAdapter != null ) {
            return;
        }

        // 这里没有反向查找IndexInPriority(相等于当前的config)～然后删除
        // 但条件是config和IndexInPriority都是同一个引用类型，所以才可以这样删除
        _platformConfigsSortByPreority.remove( config );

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

    @Override
    public void onReceiveAd( SimaoPlatformAdapter adapter ) {

        if( adapter == _requestingAdapter ) {

            stopTimeoutTimer();

            _requestingAdapter = null;
            // Held as the preloaded ad until showAd takes it.
            _nextPlatformAdapter = adapter;

            super.onReceiveAd( adapter );
        }
    }


    @Override
    public void onComplete( SimaoPlatformAdapter adapter ) {

        if( adapter == _currentPlatformAdapter ) {

            super.onComplete( adapter );

            if( _currentPlatformAdapter != null ) {
                _currentPlatformAdapter.unload();
            }

            _currentPlatformAdapter = null;

            // Another ad is requested as soon as this one is unloaded.
            loadAd();
        }
    }


    @Override
    public void onSkipped( SimaoPlatformAdapter adapter ) {

        // The base class hears of every skip, even one from an adapter that is not current; only
        // the current one is unloaded.
        super.onSkipped( adapter );

        // The adapter is unloaded here, as in onComplete.
        if( adapter == _currentPlatformAdapter ) {
            _currentPlatformAdapter.unload();
            _currentPlatformAdapter = null;
            loadAd();
        }
    }


    @Override
    public void onFailToReceiveAd( SimaoPlatformAdapter adapter, SimaoAggregate.ErrorType error, String message ) {

        if( adapter == _requestingAdapter ) {

            super.onFailToReceiveAd( adapter, error, message );

            // After the unload, the retry below restarts the priority list after 1000 ms, so
            // loading keeps going until an ad arrives.
            stopTimeoutTimer();

            if( _requestingAdapter != null ) {
                _requestingAdapter.unload();
                _requestingAdapter = null;
            }

            // ########################
            // video zone get ad failed, try all the priority again
            // ########################
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimaoZoneVideo.this.loadAdAgainByPriority();
                }
            }, 1000);
        }
    }

    @Override
    public void showAd() {

        if( isAdAvailable() == false ) {
            // video未加载上广告情况下，showAd需要重新从所有的优先级中以此加载广告
            loadAdAgainByPriority();
        } else {
            // onDisplay runs before _nextPlatformAdapter is cleared and before the adapter's own
            // showAd, so isAdAvailable turns false and isAdShowing true for the whole playback.
            _currentPlatformAdapter = _nextPlatformAdapter;
            onDisplay( _currentPlatformAdapter );
            _nextPlatformAdapter = null;
            _currentPlatformAdapter.showAd();
        }
     }


    public boolean isAdShowing() {
        // True from showAd until the ad completes or is skipped.
        return _currentPlatformAdapter != null;
    }


    /**
     * The lifecycle calls reach only the playing ad and cast it to SimaoPlatformVideoAdapter.
     */
    public void onPause() {
        if( _currentPlatformAdapter != null ) {
            ( (SimaoPlatformVideoAdapter)_currentPlatformAdapter).onPause();
        }
    }


    public void onResume() {
        if( _currentPlatformAdapter != null ) {
            ( (SimaoPlatformVideoAdapter)_currentPlatformAdapter).onResume();
        }
    }


    public void onBackPressed() {
        if( _currentPlatformAdapter != null ) {
            ( (SimaoPlatformVideoAdapter)_currentPlatformAdapter).onBackPressed();
        }
    }

}
