/*
 * A platform for tests, registered through registerPlatform, that lets tests control ad results
 * without a network. Its adapters answer from inside loadAd, before it returns. They record unload
 * and the video lifecycle calls in SdkTestSupport.events for the tests to check.
 */
package com.welvalia.spfan;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A platform that an app registers itself, with a native and a video adapter. Its adapters answer
 * by their zone id: "ok" loads, "fail" fails, "silent" never answers.
 */
public class TestPlatform extends SimaoAdPlatform {
    /**
     * The platformId that test configs use to reach this platform.
     */
    static final int ID = 900;

    public String sdkVersion() { return "1.0"; }
    public int typeId() { return ID; }
    public String analyticsName() { return "test"; }
    public String typeEnumName() { return "ZYAGAdPlatformTypeTest"; }
    /**
     * Native first, then Video, in a new list on each call.
     */
    public ArrayList<Class> getAdapterClasses() { return new ArrayList<>(Arrays.asList(Native.class, Video.class)); }

    /**
     * Calls the delegate synchronously. Any zone id other than "ok" or "fail", such as "silent",
     * gets no answer, leaving the zone to time out.
     */
    static void answer(SimaoPlatformAdapter adapter) {
        if (adapter.getConfig().zoneId.equals("ok")) {
            adapter.getDelegate().onReceiveAd(adapter);
        } else if (adapter.getConfig().zoneId.equals("fail")) {
            adapter.getDelegate().onFailToReceiveAd(adapter, SimaoAggregate.ErrorType.PlatformAdFailed, "no fill");
        }
    }

    public static class Native extends SimaoPlatformNativeAdapter {
        public void loadAd() { answer(this); }
        public void showAd() { }
        /**
         * Reports an ad whatever the load's result.
         */
        public boolean isAdAvailable() { return true; }
        /**
         * Recorded so a test can count how many adapters a zone unloaded.
         */
        public void unload() { SdkTestSupport.events.add("unload"); }
    }

    public static class Video extends SimaoPlatformVideoAdapter {
        public void loadAd() { answer(this); }
        public void showAd() { }
        public boolean isAdAvailable() { return true; }
        public void unload() { }
        public void onPause() { SdkTestSupport.events.add("pause"); }
        public void onResume() { SdkTestSupport.events.add("resume"); }
        public void onBackPressed() { SdkTestSupport.events.add("back"); }
    }
}
