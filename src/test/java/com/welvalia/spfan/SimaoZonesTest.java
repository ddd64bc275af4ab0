/*
 * Tests how each zone type shows ads with SimaoPlatformMi or TestPlatform behind it: banner
 * placement and reload interval, the interstitial overlay, video play and lifecycle forwarding,
 * splash moving to the next activity, and native loading and unloading. Time passes only through
 * idleFor, which advances the main looper's clock. Mi ad events are driven through StandIn's close
 * and failure fields, and the events SdkTestSupport records are counted by prefix.
 */
package com.welvalia.spfan;

import static com.welvalia.spfan.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.simaoaggregate.simaomi.R;
import com.welvalia.simaoaggregate.simaomi.SimaoPlatformMi;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimaoZonesTest {

    /**
     * Advances the main looper's clock by millis, running every task that falls due within it.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Prefixes match across zones; for example, "request" counts every request whatever its zone.
     */
    private static long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /**
     * Starts the SDK with one zone on platform 202, registers Mi on that activity and returns the
     * zone by name.
     */
    private static SimaoZone startWithMi(String zoneName, String type, String zoneId) throws Exception {
        Activity activity = start(KEY, config(0, zone(zoneName, type, platform(202, zoneId, 1))));
        SimaoAggregate.instance().registerPlatform(SimaoPlatformMi.instance(), activity);
        return SimaoAggregate.instance().getAdZoneByName(zoneName);
    }

    @Test
    public void bannerGoesOnScreenAndReloadsNoSoonerThanItsInterval() throws Exception {
        SimaoZone zone = startWithMi("banner_main", "Banner", "mi-banner");
        ViewGroup content = SimaoAggregate.instance().getActivity().findViewById(android.R.id.content);

        zone.loadAd();
        idleFor(1000);
        // The current adapter's banner view is expected to be a direct child of the activity's
        // content view.
        View banner = ((SimaoPlatformBannerAdapter) zone._currentPlatformAdapter).bannerView;
        assertSame(content, banner.getParent());

        // Loads asked 1 s and 30 s after the first are both expected to make no new request, so
        // only one is counted.
        zone.loadAd();
        idleFor(29000);
        zone.loadAd();
        assertEquals(1, count("request"));

        // At 31 s the load goes through: a second ad is displayed, the first banner is detached
        // and the new one is placed under content.
        idleFor(1000);
        zone.loadAd();
        idleFor(1000);
        assertEquals(2, count("displayed"));
        assertNull(banner.getParent());
        assertSame(content, ((SimaoPlatformBannerAdapter) zone._currentPlatformAdapter).bannerView.getParent());
    }

    @Test
    public void interstitialShowsItsOverlayAndLoadsTheNextOnceClosed() throws Exception {
        SimaoZone zone = startWithMi("interstitial_main", "Interstitial", "mi-interstitial");

        zone.loadAd();
        idleFor(1000);
        assertTrue(zone.isAdAvailable());
        // The overlay is the container's parent and stays hidden until showAd.
        ViewGroup container = SimaoAggregate.instance().getActivity().findViewById(R.id.inter_container);
        View overlay = (View) container.getParent();
        assertEquals(View.GONE, overlay.getVisibility());

        zone.showAd();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1, container.getChildCount());

        // Closing the ad hides the overlay, reports completion once and starts the next load; the
        // idle lets it arrive as a second "received".
        StandIn.close.run();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(1, count("completed:mi-interstitial"));
        idleFor(1000);
        assertEquals(2, count("received"));
        assertTrue(zone.isAdAvailable());

        View nextOverlay = (View) SimaoAggregate.instance().getActivity().findViewById(R.id.inter_container).getParent();
        // With StandIn.failure set, showing fails: the overlay stays hidden and the zone reports
        // the ad as skipped.
        StandIn.failure = new MMAdError("render failed");
        zone.showAd();
        assertEquals(View.GONE, nextOverlay.getVisibility());
        assertEquals(1, count("skipped:mi-interstitial"));
    }

    @Test
    public void videoPlaysCompletesAndHandsTheActivityEventsToItsAdapter() throws Exception {
        Activity activity = start(KEY, config(0, zone("video_main", "Video", platform(202, "mi-video", 1)),
                zone("video_other", "Video", platform(202, "mi-video-other", 1)), zone("video_test", "Video", platform(TestPlatform.ID, "ok", 1))));
        SimaoAggregate.instance().registerPlatform(SimaoPlatformMi.instance(), activity);
        SimaoAggregate.instance().registerPlatform(new TestPlatform(), activity);
        SimaoZoneVideo zone = (SimaoZoneVideo) SimaoAggregate.instance().getAdZoneByName("video_main");

        zone.loadAd();
        // No idle is needed before the zone reports an ad here, unlike the banner and interstitial
        // tests.
        assertTrue(zone.isAdAvailable());
        zone.showAd();
        assertTrue(zone.isAdShowing());
        // After close, the zone stops showing, reports completion once and is expected to have an
        // ad again.
        StandIn.close.run();
        assertFalse(zone.isAdShowing());
        assertEquals(1, count("completed:mi-video"));
        assertTrue(zone.isAdAvailable());

        SimaoZoneVideo other = (SimaoZoneVideo) SimaoAggregate.instance().getAdZoneByName("video_other");
        other.loadAd();
        other.showAd();
        // The played ad id must be this zone's own zoneId, not the id of video_main, which was
        // loaded first.
        assertEquals("mi-video-other", StandIn.playedVideoAdId);

        SimaoZoneVideo test = (SimaoZoneVideo) SimaoAggregate.instance().getAdZoneByName("video_test");
        test.loadAd();
        test.showAd();
        // The zone forwards pause, resume and back to its current adapter, TestPlatform.Video,
        // which records them in order as the last three events.
        test.onPause();
        test.onResume();
        test.onBackPressed();
        assertEquals(Arrays.asList("pause", "resume", "back"), events.subList(events.size() - 3, events.size()));
    }

    /**
     * Sets Activity as the class to start next, loads, then resumes the zone as the activity
     * would.
     */
    private static SimaoZoneSplash startSplash() throws Exception {
        SimaoZoneSplash zone = (SimaoZoneSplash) startWithMi("splash_main", "Splash", "mi-splash");
        zone.setNextActivityClass(Activity.class);
        zone.loadAd();
        zone.onResume();
        return zone;
    }

    private static boolean jumped() {
        Activity activity = SimaoAggregate.instance().getActivity();
        // getNextStartedActivity removes the intent it returns, so calling jumped() again after a
        // jump gives false.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A jump means Activity was started and the current activity is finishing.
        return next != null && next.getComponent().getClassName().equals(Activity.class.getName()) && activity.isFinishing();
    }

    @Test
    public void splashJumpsOnWhenDismissedAndAtOnceWhenItFails() throws Exception {
        startSplash();
        idleFor(1000);
        assertEquals(1, count("displayed:mi-splash"));
        // After the ad is displayed the splash waits; only the dismissal run through StandIn.close
        // moves it on.
        assertFalse(jumped());
        StandIn.close.run();
        assertTrue(jumped());

        startSplash();
        // The second start gives a new activity; with a failure set, the load fails and the splash
        // moves on without displaying anything.
        StandIn.failure = new MMAdError("no ad");
        idleFor(1000);
        assertTrue(jumped());
    }

    @Test
    public void splashPausedWhenDismissedJumpsOnResume() throws Exception {
        SimaoZoneSplash zone = startSplash();
        idleFor(1000);

        // A dismissal that comes while the zone is paused does not start the next activity until
        // onResume.
        zone.onPause();
        StandIn.close.run();
        assertFalse(jumped());
        zone.onResume();
        assertTrue(jumped());
    }

    @Test
    public void nativeHandsAdsToItsCallbackFailsOnceEveryPriorityFailedAndUnloadsAll() throws Exception {
        Activity activity = start(KEY, config(0, zone("native_ok", "Native", platform(TestPlatform.ID, "ok", 1)),
                zone("native_fail", "Native", platform(TestPlatform.ID, "fail", 1), platform(TestPlatform.ID, "fail", 2))));
        SimaoAggregate.instance().registerPlatform(new TestPlatform(), activity);
        List<String> heard = new ArrayList<>();
        SimaoZoneNative.IZYAGAdZoneNativeCallback callback = new SimaoZoneNative.IZYAGAdZoneNativeCallback() {
            public void onLoadSuccess(SimaoPlatformNativeAdapter adapter) { heard.add("success"); }
            public void onLoadFail(String errorMsg) { heard.add("fail:" + errorMsg); }
        };

        SimaoZoneNative ok = (SimaoZoneNative) SimaoAggregate.instance().getAdZoneByName("native_ok");
        // Both zones share one callback, so heard collects their results in order.
        ok.delegate = callback;
        ok.loadAd();
        // Each of the two loads gives a success. unload is expected to unload both adapters, so
        // TestPlatform.Native records "unload" twice.
        ok.loadAd();
        ok.unload();
        assertEquals(2, count("unload"));

        SimaoZoneNative failing = (SimaoZoneNative) SimaoAggregate.instance().getAdZoneByName("native_fail");
        failing.delegate = callback;
        // Both priorities answer "fail", yet onLoadFail is expected just once, with "no fill",
        // after both have failed.
        failing.loadAd();
        idleFor(150);
        assertEquals(Arrays.asList("success", "success", "fail:no fill"), heard);
    }
}
