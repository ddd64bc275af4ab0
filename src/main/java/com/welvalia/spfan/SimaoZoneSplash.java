/*
 * Runs a splash screen ad. It requests one ad by priority and displays it as soon as it arrives.
 * When that ad completes or the request fails, it starts _nextActivityClass from the container
 * activity and finishes the container; there is no retry, so a single failure leaves the splash at
 * once. _canJump ties onPause and onResume to onComplete: a completion that arrives while the
 * screen is paused is held back, and the jump happens on the next onResume.
 */
package com.welvalia.spfan;

import android.content.Intent;

public class SimaoZoneSplash extends SimaoZone {


    /**
     * False only between onPause and the next onResume, or until a completion that it holds back.
     */
    private boolean _canJump  = true;

    private Class _nextActivityClass;


    @Override
    public boolean isAdAvailable() {
        return false;
    }


    @Override
    public void showAd() {
    }


    // 每次loadAd只加载一个平台，即第一个在配置中心的广告源
    @Override
    protected void loadAd( SimaoPlatformConfig config ) {

        // A call while a request is in flight is ignored.
        if( _requestingAdapter != null ) {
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
            // cannot recognize the type of platform adapter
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

            super.onReceiveAd( adapter );

            // The ad is shown as soon as it loads, with no separate showAd step.
            _currentPlatformAdapter = adapter;

            onDisplay( _currentPlatformAdapter );
        }
    }


    @Override
    public void onComplete( SimaoPlatformAdapter adapter ) {

        // Only the ad currently shown can complete.
        if( adapter == null || adapter != _currentPlatformAdapter ) {
            return;
        }

        // ########## Jump to next Activity item code ##########
        if( _canJump == false ){
            // Example: onPause sets the flag false and the ad completes while paused, so this call
            // resets the flag to true and returns. The next onResume then sees true and calls
            // onComplete again, which jumps.
            _canJump = true;
            return;
        }
        // ########## Jump to next Activity item code ##########

        super.onComplete( adapter );

        if( _currentPlatformAdapter != null ) {
            _currentPlatformAdapter.unload();
        }

        _currentPlatformAdapter = null;

        // ########## Jump to next Activity item code ##########
        Intent intent = new Intent();
        // getContainerActivity() must return a live activity and _nextActivityClass must already
        // be set; the container is finished right after the next activity starts.
        intent.setClass( getContainerActivity(), _nextActivityClass );
        getContainerActivity().startActivity( intent );
        getContainerActivity().finish();
        // ########## Jump to next Activity item code ##########
    }


    @Override
    public void onFailToReceiveAd( SimaoPlatformAdapter adapter, SimaoAggregate.ErrorType error, String message ) {

        if( adapter == _requestingAdapter ) {

            super.onFailToReceiveAd( adapter, error, message );

            stopTimeoutTimer();

            if( _requestingAdapter != null ) {
                _requestingAdapter.unload();
                _requestingAdapter = null;
            }

            // ########## Jump to next Activity item code ##########
            Intent intent = new Intent();
            // Failure does not consult _canJump, so this jump happens even while paused.
            intent.setClass( getContainerActivity(), _nextActivityClass );
            getContainerActivity().startActivity( intent );
            getContainerActivity().finish();
            // ########## Jump to next Activity item code ##########

        }

    }


    @Override
    public SimaoPlatformAdapter createAdapter( SimaoPlatformConfig config ) {

        return super.createAdapter( config );
    }



    public void onPause() {

        // Marks that a completion during the pause must wait for onResume.
        _canJump = false;


        // The adapter holds its own completion until the next onResume.
        if( _requestingAdapter != null ) {
            ( (SimaoPlatformSplashAdapter)_requestingAdapter).onPause();
        } else if( _currentPlatformAdapter != null ) {
            ( (SimaoPlatformSplashAdapter)_currentPlatformAdapter).onPause();
        }
    }


    public void onResume() {

        // On a first resume with no ad shown, _currentPlatformAdapter is null and onComplete
        // returns early, so nothing jumps.
        if( _canJump ) {
            // 返回页面时进行跳页操作
            onComplete( _currentPlatformAdapter );
        }

        // Reset here so a pause that saw no completion does not block the next one.
        _canJump = true;

        if( _requestingAdapter != null ) {
            ( (SimaoPlatformSplashAdapter)_requestingAdapter).onResume();
        } else if( _currentPlatformAdapter != null ) {
            ( (SimaoPlatformSplashAdapter)_currentPlatformAdapter).onResume();
        }
    }

    public void setNextActivityClass( Class jumpToClass ) {
        _nextActivityClass = jumpToClass;
    }

    public Class getNextActivityClass() {
        return _nextActivityClass;
    }
}
