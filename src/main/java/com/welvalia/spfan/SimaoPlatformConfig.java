package com.welvalia.spfan;

/**
 * One ad platform's place in a zone: which platform, its ids there, and its priority in the zone
 * (the lowest number is asked first).
 */
public class SimaoPlatformConfig {
    public int platformId;
    public SimaoAggregate.ZoneType zoneType;
    public String appId;
    public String zoneId;
    public String zonePosId;
    /**
     * Ties keep the config's order, because Collections.sort is stable.
     */
    public int priority;
}
