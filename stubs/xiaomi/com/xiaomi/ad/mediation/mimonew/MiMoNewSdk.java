// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation), not the real one.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.StandIn;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String packName, MIMOAdSdkConfig config) {
        StandIn.initAppId = appId;
    }
}
