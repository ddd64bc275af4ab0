package com.welvalia.spfan;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * An ad platform that SimaoAggregate.registerPlatform takes: its ids and the adapter classes it
 * has, one for each zone type that it serves.
 */
public abstract class SimaoAdPlatform {
    /**
     * Indexed by ZoneType.getValue() - 1, so this order must follow the ZoneType values, which
     * start at 1.
     */
    private static final Class[] ZONE_ADAPTER_TYPES = {SimaoPlatformBannerAdapter.class, SimaoPlatformInterstitialAdapter.class,
            SimaoPlatformVideoAdapter.class, SimaoPlatformSplashAdapter.class, SimaoPlatformNativeAdapter.class};

    public abstract String sdkVersion();

    public abstract int typeId();

    public abstract String analyticsName();

    public abstract String typeEnumName();

    public abstract ArrayList<Class> getAdapterClasses();

    public void onRegisted(Activity activity) {
    }

    /**
     * Called by the zone before it creates this platform's adapter.
     */
    public void initSdk(Context context, String appId, String packName) {
    }

    /**
     * The adapter class made for the zone type, or null where the platform has none.
     */
    public Class getAdapterClass(SimaoAggregate.ZoneType zoneType) {
        // A ZoneType value outside 1 to 5 throws ArrayIndexOutOfBoundsException here.
        Class zoneAdapterType = ZONE_ADAPTER_TYPES[zoneType.getValue() - 1];
        for (Class adapterClass : getAdapterClasses()) {
            // isAssignableFrom also matches subclasses; the first match in getAdapterClasses()
            // order wins.
            if (zoneAdapterType.isAssignableFrom(adapterClass)) {
                return adapterClass;
            }
        }
        return null;
    }
}
