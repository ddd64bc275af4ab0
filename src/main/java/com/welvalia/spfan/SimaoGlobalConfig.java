/*
 * Turns the config server's JSON into zone configs keyed by zone name, each holding its platforms;
 * decode fills this object in place and toString gives a short log line.
 */
package com.welvalia.spfan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's config as the config server sends it (and as it is saved):
 * {"configVersion":1,"useUmeng":2,"domainUrl":"http://host/","zones":[{"zoneName":"banner",
 * "zoneType":"ZYAGAdZoneTypeBanner","useDefaultConfigs":false,"timeout":10,"platforms":[
 * {"platformId":202,"appId":"...","zoneId":"...","zonePosId":"...","priority":1}]}]}
 */
public class SimaoGlobalConfig {
    public int configVersion;
    /** 2 and 3 send the statistics events to domainUrl, 0 and 1 send none. */
    public int useUmeng;
    public String domainUrl;
    /**
     * Keyed by zoneName; decode never clears it, so decoding again into the same object keeps
     * zones the new data lacks and replaces the ones it names again.
     */
    public HashMap<String, SimaoZoneConfig> zoneConfigs = new HashMap<>();

    public void decode(JSONObject data) throws JSONException {
        // configVersion, zones, each zone's zoneName, zoneType and platforms, and each platform's
        // platformId are required: a missing one throws JSONException, and zones already put into
        // the map stay there.
        configVersion = data.getInt("configVersion");
        useUmeng = data.optInt("useUmeng");
        domainUrl = data.optString("domainUrl");
        JSONArray zones = data.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            SimaoZoneConfig zoneConfig = new SimaoZoneConfig();
            zoneConfig.zoneName = zone.getString("zoneName");
            zoneConfig.zoneType = SimaoAggregate.ZoneType.valueOfString(zone.getString("zoneType"));
            zoneConfig.useDefaultConfigs = zone.optBoolean("useDefaultConfigs");
            // A zone without a timeout waits 10 seconds.
            zoneConfig.timeout = zone.optInt("timeout", 10);
            JSONArray platforms = zone.getJSONArray("platforms");
            for (int j = 0; j < platforms.length(); j++) {
                JSONObject platform = platforms.getJSONObject(j);
                SimaoPlatformConfig platformConfig = new SimaoPlatformConfig();
                platformConfig.platformId = platform.getInt("platformId");
                // Each platform config carries its zone's type, so it can be used without its
                // zone.
                platformConfig.zoneType = zoneConfig.zoneType;
                platformConfig.appId = platform.optString("appId");
                platformConfig.zoneId = platform.optString("zoneId");
                platformConfig.zonePosId = platform.optString("zonePosId");
                // A missing priority counts as 0, which sorts ahead of every positive priority
                // when SimaoZone orders the platforms.
                platformConfig.priority = platform.optInt("priority");
                zoneConfig.platformConfigs.add(platformConfig);
            }
            // Where two zones share a zoneName, the later one replaces the earlier.
            zoneConfigs.put(zoneConfig.zoneName, zoneConfig);
        }
    }

    @Override
    public String toString() {
        return String.format("configVersion=%d, useUmeng=%d, domainUrl=%s, zones=%s", configVersion, useUmeng, domainUrl, zoneConfigs.keySet());
    }
}
