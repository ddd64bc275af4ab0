package com.welvalia.spfan;

/**
 * Answer of the IP-region check: whether the device's city is one of the included provinces.
 */
public interface SimaoCheckIpAddressCallBack {
    /**
     * True only when the device's city lies in an included province.
     */
    void checkIpAddressCallBack(boolean isIncludes);
}
