/*
 * Tests SimaoAggregate's network work: refreshing the config from SimaoStubServer, sending
 * statistics and checking the caller's region. Each test begins with SdkTestSupport.start, which
 * drops the SDK singleton and its last refresh time, so SDK state from one start does not reach
 * the next. Files the SDK saved stay for the rest of the test, and the server's statistics are
 * never cleared. Results produced off the main thread are waited for with await, which keeps
 * idling the Robolectric main looper until the recorded events or server counts match.
 */
package com.welvalia.spfan;

import static com.welvalia.spfan.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welvalia.simaoaggregate.simaomi.SimaoPlatformMi;
import com.xiaomi.ad.mediation.StandIn;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RemoteServersTest {
    /**
     * The two zone types passed to every refresh here; the stub server returns only zones whose
     * type bit is set in the request's p parameter.
     */
    private static final SimaoAggregate.ZoneType[] BANNER_AND_VIDEO = {SimaoAggregate.ZoneType.Banner, SimaoAggregate.ZoneType.Video};

    @Test
    public void refreshLoadsAndSavesTheAskedZonesOfTheServersConfig() throws Exception {
        // No config file is written, so any zone found afterwards came from the refresh.
        start(KEY, null);
        SimaoAggregate.instance().refreshRemoteConfig(BANNER_AND_VIDEO);
        await(() -> events.contains("refreshed"));
        assertNotNull(SimaoAggregate.instance().getAdZoneByName("banner_main"));
        assertNotNull(SimaoAggregate.instance().getAdZoneByName("video_main"));
        // Only Banner and Video were asked for, so an interstitial zone under the same key is
        // expected to be left out.
        assertNull(SimaoAggregate.instance().getAdZoneByName("interstitial_main"));

        // This start writes no config, so init reads the file the refresh saved; that is why
        // configVersion 3 from the server's data and its video zone appear without a new request.
        start(KEY, null);
        assertEquals(3, SimaoAggregate.instance().getLocalConfig().configVersion);
        assertNotNull(SimaoAggregate.instance().getAdZoneByName("video_main"));
    }

    @Test
    public void refreshFailuresKeepTheLocalConfig() throws Exception {
        // This key has no "key" row in the server's data, so the server answers code 1 with
        // "unknown ZYKey", which the SDK reports after "response error : ".
        start("unknown-key", config(0, zone("banner_local", "Banner", platform(202, "b", 1))));
        SimaoAggregate.instance().refreshRemoteConfig(BANNER_AND_VIDEO);
        await(() -> events.contains("refreshFailed:response error : unknown ZYKey"));
        // After a failed refresh the global config must still be the very object read from disk.
        assertSame(SimaoAggregate.instance().getLocalConfig(), SimaoAggregate.instance().getGlobalConfig());
        assertNotNull(SimaoAggregate.instance().getAdZoneByName("banner_local"));

        start(KEY, null);
        // Changing the key SimaoUtils holds after init makes the refresh fail with the SDK's own
        // message rather than the server's.
        SimaoUtils.setZyKey("another-key");
        SimaoAggregate.instance().refreshRemoteConfig(BANNER_AND_VIDEO);
        await(() -> events.contains("refreshFailed:response error : 请检查ZYKey是否正确以及所需必要权限"));
    }

    @Test
    public void aSecondRefreshWithinASecondWaitsThenRuns() throws Exception {
        start(KEY, null);
        SimaoAggregate.instance().refreshRemoteConfig(BANNER_AND_VIDEO);
        // The second call comes within a second of the first, so only one config request has been
        // counted when the first "refreshed" arrives.
        SimaoAggregate.instance().refreshRemoteConfig(BANNER_AND_VIDEO);
        await(() -> events.contains("refreshed"));
        assertEquals(1, server.configRequests);

        // Moving the main looper's clock on by a second lets the held-back refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> events.stream().filter("refreshed"::equals).count() == 2);
        assertEquals(2, server.configRequests);
    }

    /**
     * Loads one banner on platform 202 (SimaoPlatformMi) and runs StandIn.click, so the SDK has a
     * loaded banner and a click to report. The one-second idle lets the load finish before the
     * click.
     */
    private static void loadAndClickBanner(int useUmeng, String zoneId) throws Exception {
        Activity activity = start(KEY, config(useUmeng, zone("banner_main", "Banner", platform(202, zoneId, 1))));
        SimaoAggregate.instance().registerPlatform(SimaoPlatformMi.instance(), activity);
        SimaoAggregate.instance().getAdZoneByName("banner_main").loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.click.run();
    }

    /**
     * The server adds to statistics from its own threads, so the list is read under its lock.
     * Events are told apart by pd, which platform() sets to "pos-" plus the zone id.
     */
    private static List<Map<String, String>> statisticsOf(String zonePosId) {
        synchronized (server.statistics) {
            return server.statistics.stream().filter(s -> zonePosId.equals(s.get("pd"))).collect(Collectors.toList());
        }
    }

    @Test
    public void statisticsAreSentOnlyWhenUseUmengAsksForThem() throws Exception {
        loadAndClickBanner(0, "quiet");
        // Each call starts the SDK anew, clearing events but not the server's statistics, so both
        // runs' events are kept and separated by pd.
        loadAndClickBanner(2, "loud");

        // With useUmeng 2, three events are expected, with st values 1, 3 and 4; useUmeng 0 is
        // expected to send none.
        await(() -> statisticsOf("pos-loud").size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("1", "3", "4")),
                statisticsOf("pos-loud").stream().map(s -> s.get("st")).collect(Collectors.toSet()));
        Map<String, String> event = statisticsOf("pos-loud").get(0);
        // zn carries the init key, and ud carries the device id that start gives the
        // TelephonyManager.
        assertEquals(Arrays.asList(KEY, "860000000000001", "1", "202"), Arrays.asList(event.get("zn"), event.get("ud"), event.get("pt"), event.get("pf")));
        assertTrue(statisticsOf("pos-quiet").isEmpty());

        // Reads the SDK's private OkHttp client. Once sending is done, at least one connection
        // must have been opened and every one must be back in the pool as idle.
        Field client = SimaoAggregate.class.getDeclaredField("_client");
        client.setAccessible(true);
        ConnectionPool connections = ((OkHttpClient) client.get(SimaoAggregate.instance())).connectionPool();
        await(() -> connections.connectionCount() > 0 && connections.idleConnectionCount() == connections.connectionCount());
    }

    @Test
    public void regionCheckTellsWhetherTheCallersCityIsIncluded() throws Exception {
        Activity activity = start(KEY, null);
        // Under the default province list, the server's city for the loopback address counts as
        // included.
        await(() -> SimaoAggregate.instance().isIncludeProvince());

        // With the list narrowed to two cities, a second init repeats the check and is expected to
        // turn it false.
        SimaoAggregate.instance().setIncludeProvince("上海市,深圳市");
        SimaoAggregate.instance().init(activity, KEY);
        await(() -> !SimaoAggregate.instance().isIncludeProvince());
    }
}
