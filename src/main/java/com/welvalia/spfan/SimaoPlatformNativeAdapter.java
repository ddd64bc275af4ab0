package com.welvalia.spfan;

/**
 * A native ad goes to the app, which draws it itself and calls complete() when it is done with it.
 */
public abstract class SimaoPlatformNativeAdapter extends SimaoPlatformAdapter {
    public void complete() {
        // Needs a delegate: calling this on an adapter never given to a zone throws
        // NullPointerException.
        getDelegate()._currentPlatformAdapter = this;
        getDelegate().onComplete(this);
    }
}
