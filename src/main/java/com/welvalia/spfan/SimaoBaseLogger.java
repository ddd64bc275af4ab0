package com.welvalia.spfan;

import android.util.Log;

/**
 * Default logger: writes to android.util.Log under the SDK's tag.
 */
public class SimaoBaseLogger implements SimaoLogger {
    /**
     * Both levels go under this one tag, so filtering on it shows everything.
     */
    private static final String TAG = "ZYAG";

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void error(String message) {
        Log.e(TAG, message);
    }
}
