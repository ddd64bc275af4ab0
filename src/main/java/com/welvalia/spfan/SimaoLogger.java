package com.welvalia.spfan;

/**
 * Where the SDK writes its log; SimaoAggregate.setLogger replaces the default SimaoBaseLogger.
 */
public interface SimaoLogger {
    void log(String message);

    /**
     * Zones call this for every failed ad load, whether or not a delegate is set.
     */
    void error(String message);
}
