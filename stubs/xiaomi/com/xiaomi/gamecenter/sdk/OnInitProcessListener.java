// Stand-in for the Xiaomi game-center SDK (com.xiaomi.gamecenter.sdk), not the real one.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethod, int gameConfig);

    void onMiSplashEnd();
}
