/*
 * Loads native ads with one platform config per request, taken from the priority list. Each
 * received adapter goes to delegate.onLoadSuccess for the caller to render, because the zone never
 * reports an ad as available or shows one itself. Received adapters stay in _receivedAdapters
 * until they complete. A failed request unloads its adapter, reports onLoadFail only once the
 * config list is empty, and retries by priority 100 ms later; unload completes every held adapter
 * and drops the delegate.
 */
package com.welvalia.spfan;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class SimaoZoneNative extends SimaoZone {

    public interface IZYAGAdZoneNativeCallback {

        // 加载成功
        void onLoadSuccess( SimaoPlatformNativeAdapter platformAdapter );

        // 加载失败
        void onLoadFail( String errorMsg );

    }

    public IZYAGAdZoneNativeCallback delegate;

    /**
     * Adapters that are loaded but not yet completed; onComplete removes them and unload drains
     * the list.
     */
    private ArrayList<SimaoPlatformNativeAdapter> _receivedAdapters = new ArrayList<SimaoPlatformNativeAdapter>();

    @Override
    public boolean isAdAvailable() {
        return false;
    }


    @Override
    public void showAd(){
        Log.e( "ZYAG", "Native Zone no need to call showAd method" );
    }


    // 每次loadAd只加载一个平台，即第一个在配置中心的广告源
    @Override
    protected void loadAd( SimaoPlatformConfig config ) {

        // Only one request may be in flight: a call while _requestingAdapter is set, or any call
        // while offline, does nothing.
        if( networkReachable() == false
                || _requestingAdapter != null ) {
            return;
        }

        // 这里没有反向查找IndexInPriority(相等于当前的config)～然后删除
        // 但条件是config和IndexInPriority都是同一个引用类型，所以才可以这样删除
        _platformConfigsSortByPreority.remove( config );

        // Started before the adapter is created so the timeout covers the whole request.
        startTimeoutTimer();

        if( SimaoAggregate.instance().delegate != null ) {
            SimaoAggregate.instance().delegate.onAdRequest( config );
        }

        _requestingAdapter = createAdapter( config );
        // Reported with a null adapter, which matches the still-null _requestingAdapter that the
        // failure handler compares against.
        if( _requestingAdapter == null ) {
            // cannot recognize the type of platform adapter
            onFailToReceiveAd( null, SimaoAggregate.ErrorType.UnrecognizedPlatform );
        } else {
            _requestingAdapter.loadAd();
        }
    }


    @Override
    public void onReceiveAd( SimaoPlatformAdapter adapter ) {

        // Late results from an adapter that is no longer the one in flight, for example after a
        // timeout, are ignored. The cast requires a SimaoPlatformNativeAdapter.
        if( adapter == _requestingAdapter ) {

            stopTimeoutTimer();

            _requestingAdapter = null;

            _receivedAdapters.add( (SimaoPlatformNativeAdapter) adapter );

            if( delegate != null ) {
                delegate.onLoadSuccess( (SimaoPlatformNativeAdapter)adapter );
            }

            super.onReceiveAd( adapter );
        }
    }


    @Override
    public void onComplete( SimaoPlatformAdapter adapter ) {

        if( adapter == _currentPlatformAdapter ) {

            super.onComplete( adapter );

            if( adapter != null ) {
                adapter.unload();
            }

            _receivedAdapters.remove( adapter );
        }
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

            // 配置列表已遍历完，通知调用者加载失败
            if( _platformConfigsSortByPreority.size() <= 0 ) {
                if( delegate != null ) {
                    delegate.onLoadFail( message );
                }
            }

            // 稍后按优先级重新加载
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimaoZoneNative.this.loadAdAgainByPriority();
                }
            }, 100);
        }
    }


    @Override
    public void unload() {

        super.unload();

        if( _receivedAdapters != null ) {
            //（卸载时）将上次加载但没展示完的内容全部清除
            while( _receivedAdapters.size() > 0 ) {
                // The loop ends only if each complete() leads to the adapter being removed from
                // the list, as onComplete does.
                _receivedAdapters.get( 0 ).complete();
            }
        }

        delegate = null;
    }
}
