package com.welvalia.spfan;

/**
 * Interstitial zone: works as the video zone does; it preloads one ad, shows it on showAd() and
 * loads the next once it completes.
 */
public class SimaoZoneInterstitial extends SimaoZoneVideo {
}
