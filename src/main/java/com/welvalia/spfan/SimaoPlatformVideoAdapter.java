package com.welvalia.spfan;

/**
 * SimaoZoneVideo hands the container activity's pause, resume and back key on to the playing
 * adapter.
 */
public abstract class SimaoPlatformVideoAdapter extends SimaoPlatformAdapter {
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Default ignores the back key; override to let the video handle it.
     */
    public void onBackPressed() {
    }
}
