package com.welvalia.spfan;

/**
 * Implemented by the app and set on SimaoAggregate.delegate: the config refresh and the events of
 * every zone. A config is null where a zone fails before it has an adapter.
 */
public interface ISimaoAggregateDelegate {
    /**
     * Implementations must override this name exactly as it is spelled.
     */
    void onRefreshRemoteConfigSucccess();

    void onRefreshRemoteConfigFailed(String message);

    /**
     * Sent before the adapter is created, so it fires even for an unregistered platform.
     */
    void onAdRequest(SimaoPlatformConfig config);

    void onAdReceived(SimaoPlatformConfig config);

    /**
     * config is null when the zone had no adapter to report.
     */
    void onAdFailed(SimaoPlatformConfig config, String message);

    void onAdDisplayed(SimaoPlatformConfig config);

    void onAdClicked(SimaoPlatformConfig config);

    void onAdSkipped(SimaoPlatformConfig config);

    void onAdCompleted(SimaoPlatformConfig config);
}
