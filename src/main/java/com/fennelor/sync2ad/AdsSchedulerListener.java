/*
 * Callbacks from the scheduler when a track's listening begins or ends.
 */
package com.fennelor.sync2ad;

public interface AdsSchedulerListener {

    void onAdsListeningShouldBegin(AdsTrack track);

    void onAdsListeningShouldEnd(AdsTrack track);

    void onSchedulerStep();
}
