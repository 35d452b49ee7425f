/*
 * Callbacks for analytics hits: track detection, campaign push, notification display and
 * cancellation, SDK start and stop, microphone and foreground or background transitions, package
 * download and teaser setup.
 */
package com.fennelor.sync2ad;

import java.util.Map;

public interface Sync2AdTrackingInterface {

    void updateHostingApp(String hostingApp);

    /**
     * Unlike the others, this one takes free-form string maps of dimensions and metrics for an app
     * view.
     */
    void TrackingFromPackage(String appView, Map<String, String> dimensions, Map<String, String> metrics);

    void onTrackDetection(AdsCampaign campaign, AdsTrack track, String sampleName);

    void onCampaignPush(AdsCampaign campaign);

    void onCampaignDisplayNotification(AdsCampaign campaign, AdsTrack track, String sampleId);

    void onCampaignDisplayCancelled(AdsCampaign campaign, String cause, String pushType);

    void onSync2AdStarted();

    void onSync2AdStopped();

    void onMicOpened();

    void onMicClosed(Boolean inForeground);

    void onEndOfFG(Boolean appToForeground, Boolean micOn);

    void onEndOfBG(Boolean appToForeground, Boolean micOn);

    void onPackageDownloaded(AdsCampaign campaign);

    void onInitTeaser(AdsCampaign campaign, AdsTrack track, String pushType, String surfaceSource);
}
