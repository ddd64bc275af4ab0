package com.welvalia.spfan;

/**
 * SimaoZoneSplash hands the container activity's pause and resume on to the splash adapter.
 */
public abstract class SimaoPlatformSplashAdapter extends SimaoPlatformAdapter {
    /**
     * Default does nothing; override where the SDK needs lifecycle events.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
