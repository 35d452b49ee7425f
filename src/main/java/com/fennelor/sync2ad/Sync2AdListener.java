package com.fennelor.sync2ad;

/**
 * Implemented by the hosting app to be asked before listening and before showing an ad, and to hear
 * the SDK's events and log lines.
 */
public interface Sync2AdListener {

    boolean shouldStartDetection();

    boolean shouldStartAds(AdsCampaign campaign);

    void onEvent(Sync2AdEvent event);

    void onLog(String message);
}
