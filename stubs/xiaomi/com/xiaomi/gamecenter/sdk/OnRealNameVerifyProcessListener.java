// Stand-in for the Xiaomi game-center SDK (com.xiaomi.gamecenter.sdk), not the real one.
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {
    void onSuccess();

    void closeProgress();

    void onFailure();
}
