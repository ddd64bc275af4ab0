package com.welvalia.spfan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welvalia.simaoaggregate.simaomi.SimaoPlatformMi;
import com.xiaomi.ad.mediation.StandIn;
import stubserver.SimaoStubServer;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as an app does, on a config saved where init finds it, with the stub servers
 * behind the JVM's proxy setting; records what the app's delegate hears.
 */
class SdkTestSupport {
    /**
     * Tests that want the server to reject the key pass another string instead of this one.
     */
    static final String KEY = "demo-key";
    /**
     * Synchronized because callbacks may be delivered on threads other than the test's.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created on the first start and reused by later ones, so its ports, key store and statistics
     * persist across starts.
     */
    static SimaoStubServer server;

    /**
     * Each callback adds its name as a prefix plus the zone id or message; for example, a failure
     * with "TimeOut" becomes "failed:TimeOut". Tests count and match these prefixes.
     */
    static final ISimaoAggregateDelegate recorder = new ISimaoAggregateDelegate() {
        public void onRefreshRemoteConfigSucccess() { events.add("refreshed"); }
        public void onRefreshRemoteConfigFailed(String message) { events.add("refreshFailed:" + message); }
        public void onAdRequest(SimaoPlatformConfig config) { events.add("request:" + config.zoneId); }
        public void onAdReceived(SimaoPlatformConfig config) { events.add("received:" + config.zoneId); }
        public void onAdFailed(SimaoPlatformConfig config, String message) { events.add("failed:" + message); }
        public void onAdDisplayed(SimaoPlatformConfig config) { events.add("displayed:" + config.zoneId); }
        public void onAdClicked(SimaoPlatformConfig config) { events.add("clicked:" + config.zoneId); }
        public void onAdSkipped(SimaoPlatformConfig config) { events.add("skipped:" + config.zoneId); }
        public void onAdCompleted(SimaoPlatformConfig config) { events.add("completed:" + config.zoneId); }
    };

    /** A fresh SDK on a new activity; with a config it is saved first, encrypted with the key. */
    static Activity start(String key, String config) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the data file path is relative to the
            // working directory.
            server = new SimaoStubServer(0, Paths.get("stubs/server/servers.tsv"));
        }
        // The SDK's URLs keep their hosts and reach the server through these settings: plain HTTP
        // goes to its HTTP port, and HTTPS goes through its CONNECT tunnel port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        // The server's certificate is self-made and is trusted only through this store; without it
        // the HTTPS config request would fail its TLS handshake.
        System.setProperty("javax.net.ssl.trustStore", server.keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.configRequests = 0;
        events.clear();
        // Clearing the private singleton makes the next instance() build a new SDK with no zones
        // or delegate left over.
        Field instance = SimaoAggregate.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Resetting the static last refresh time keeps a refresh from an earlier test from holding
        // back the first one here.
        Field lastRefresh = SimaoAggregate.class.getDeclaredField("lastRefreshTime");
        lastRefresh.setAccessible(true);
        lastRefresh.set(null, 0L);
        // Lets the Mi platform initialise its SDK again, and clears the app id StandIn recorded
        // and any failure it was told to give.
        SimaoPlatformMi.isInitSdk = false;
        StandIn.initAppId = null;
        StandIn.failure = null;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SDK reads this device id; the statistics test expects to see it as ud.
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setDeviceId("860000000000001");
        if (config != null) {
            // The key is set before encryptData so the file is encrypted with it, as the doc
            // comment says. The path is built the way init looks for it, under the documents
            // directory and the app's version.
            SimaoUtils.setZyKey(key);
            String path = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/ZYAGConfig_" + SimaoUtils.getVersion(activity) + ".dat";
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(SimaoSecurity.encryptData(config.getBytes("utf-8")));
            }
        }
        // Set before init so callbacks during init, such as a refresh result, are recorded.
        SimaoAggregate.instance().delegate = recorder;
        SimaoAggregate.instance().init(activity, key);
        return activity;
    }

    static String config(int useUmeng, String... zones) {
        return String.format("{\"configVersion\":1,\"useUmeng\":%d,\"domainUrl\":\"http://stats.example/\",\"zones\":[%s]}", useUmeng, String.join(",", zones));
    }

    /** A zone of the given type ("Banner", "Video", ...) that waits 2 s for each platform. */
    static String zone(String name, String type, String... platforms) {
        // Example: zone("banner_main", "Banner") gives zoneType "ZYAGAdZoneTypeBanner" with an
        // empty platforms list.
        return String.format("{\"zoneName\":\"%s\",\"zoneType\":\"ZYAGAdZoneType%s\",\"timeout\":2,\"platforms\":[%s]}", name, type, String.join(",", platforms));
    }

    static String platform(int platformId, String zoneId, int priority) {
        // Example: platform(202, "b", 1) gives appId "app-202", zoneId "b", zonePosId "pos-b" and
        // priority 1. Tests match statistics by that zonePosId and the Mi init by that appId.
        return String.format("{\"platformId\":%d,\"appId\":\"app-%d\",\"zoneId\":\"%s\",\"zonePosId\":\"pos-%s\",\"priority\":%d}", platformId, platformId, zoneId, zoneId, priority);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, not the looper's clock, bounds the wait, since network answers come on
        // real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs what is due on the main looper, where background work posts
            // its results, and then checks. The 10 ms sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out; events: " + events);
    }
}
