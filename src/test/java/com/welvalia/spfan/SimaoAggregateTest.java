/*
 * Tests SimaoAggregate's setup and dispatch: reading a saved config into zones of the right class,
 * starting with none, choosing an adapter by platform and zone type, and moving down a zone's
 * platforms in priority order. Each test starts the SDK through SdkTestSupport.start. Where ads
 * are loaded, it first registers SimaoPlatformMi or TestPlatform on the returned activity.
 */
package com.welvalia.spfan;

import static com.welvalia.spfan.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welvalia.simaoaggregate.simaomi.SimaoMiBannerAdapter;
import com.welvalia.simaoaggregate.simaomi.SimaoMiInterstitialAdapter;
import com.welvalia.simaoaggregate.simaomi.SimaoMiSplashAdapter;
import com.welvalia.simaoaggregate.simaomi.SimaoMiVideoAdapter;
import com.welvalia.simaoaggregate.simaomi.SimaoPlatformMi;
import com.xiaomi.ad.mediation.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SimaoAggregateTest {

    @Test
    public void initReadsTheSavedConfigAndCreatesItsZones() throws Exception {
        // One Banner and one Video zone on platform 202, saved at configVersion 1.
        start(KEY, config(0, zone("banner_main", "Banner", platform(202, "b", 1)), zone("video_main", "Video", platform(202, "v", 1))));

        assertTrue(SimaoAggregate.instance().getAdZoneByName("banner_main") instanceof SimaoZoneBanner);
        assertTrue(SimaoAggregate.instance().getAdZoneByName("video_main") instanceof SimaoZoneVideo);
        assertEquals(1, SimaoAggregate.instance().getLocalConfig().configVersion);
    }

    @Test
    public void initWithoutSavedConfigOrDefaultAssetStillFinishes() throws Exception {
        // Without a saved file, init is still expected to finish, leaving no local config and no
        // zones.
        start(KEY, null);

        assertNull(SimaoAggregate.instance().getLocalConfig());
        assertNull(SimaoAggregate.instance().getAdZoneByName("banner_main"));
    }

    @Test
    public void miGivesAnAdapterForEachOfItsZoneTypesAndIsInitialisedBeforeItsFirstAdapter() throws Exception {
        Activity activity = start(KEY, config(0, zone("interstitial_main", "Interstitial", platform(202, "mi-i", 1))));
        SimaoAggregate.instance().registerPlatform(SimaoPlatformMi.instance(), activity);

        List<Class> adapters = new ArrayList<>();
        SimaoPlatformConfig config = new SimaoPlatformConfig();
        config.platformId = 202;
        // Walks every ZoneType in declaration order. The expected list shows Mi giving Banner,
        // Interstitial, Video and Splash adapters, and null for the fifth type.
        for (SimaoAggregate.ZoneType type : SimaoAggregate.ZoneType.values()) {
            config.zoneType = type;
            SimaoPlatformAdapter adapter = SimaoAggregate.instance().createPlatformAdapter(config);
            adapters.add(adapter == null ? null : adapter.getClass());
        }
        assertEquals(Arrays.asList(SimaoMiBannerAdapter.class, SimaoMiInterstitialAdapter.class, SimaoMiVideoAdapter.class,
                SimaoMiSplashAdapter.class, null), adapters);

        // Registering the platform does not initialise the Mi SDK; the first loadAd does, with
        // appId "app-202" from platform().
        assertNull(StandIn.initAppId);
        SimaoZone zone = SimaoAggregate.instance().getAdZoneByName("interstitial_main");
        zone.loadAd();
        assertEquals("app-202", StandIn.initAppId);
        // The one-second idle lets the load's answer arrive before availability is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(zone.isAdAvailable());
    }

    @Test
    public void unrecognisedAndSilentPlatformsFallThroughToTheNextPriority() throws Exception {
        // Priority 1 is platform 999, which no registered platform serves. Priority 2 is
        // TestPlatform's "silent", which never answers. Priority 3 is "ok", which loads.
        Activity activity = start(KEY, config(0, zone("native_main", "Native",
                platform(999, "unknown", 1), platform(TestPlatform.ID, "silent", 2), platform(TestPlatform.ID, "ok", 3))));
        SimaoAggregate.instance().registerPlatform(new TestPlatform(), activity);
        SimaoZoneNative zone = (SimaoZoneNative) SimaoAggregate.instance().getAdZoneByName("native_main");
        List<String> loaded = new ArrayList<>();
        zone.delegate = new SimaoZoneNative.IZYAGAdZoneNativeCallback() {
            public void onLoadSuccess(SimaoPlatformNativeAdapter adapter) { loaded.add(adapter.getConfig().zoneId); }
            public void onLoadFail(String errorMsg) { loaded.add("fail"); }
        };

        zone.loadAd();
        // 2300 ms covers the zone's 2 s timeout for the silent platform, with room for the "ok"
        // platform to answer after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));

        assertEquals(Arrays.asList("ok"), loaded);
        // The unknown platform fails first with UnrecognizedPlatform and the silent one second
        // with TimeOut; only then is "ok" handed to the callback.
        assertEquals(Arrays.asList("failed:UnrecognizedPlatform", "failed:TimeOut"),
                events.stream().filter(e -> e.startsWith("failed")).collect(Collectors.toList()));
    }
}
