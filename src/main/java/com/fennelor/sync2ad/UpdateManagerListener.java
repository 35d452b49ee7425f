/*
 * Three callbacks marking an update's start, stop and finish.
 */
package com.fennelor.sync2ad;

public interface UpdateManagerListener {

    void updateStarted();

    void updateStopped();

    void updateFinished();
}
