package com.welvalia.spfan;

import java.util.ArrayList;

/**
 * One ad zone of the config and the platforms that serve it.
 */
public class SimaoZoneConfig {
    public String zoneName;
    public SimaoAggregate.ZoneType zoneType;
    public boolean useDefaultConfigs;
    /** Seconds the zone waits for a platform to answer before it asks the next one. */
    public int timeout;
    /**
     * Order here only matters for breaking priority ties.
     */
    public ArrayList<SimaoPlatformConfig> platformConfigs = new ArrayList<>();
}
