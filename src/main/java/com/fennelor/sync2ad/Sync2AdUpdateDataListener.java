/*
 * Single callback that receives the Sync2AdData object it concerns.
 */
package com.fennelor.sync2ad;

public interface Sync2AdUpdateDataListener {

    void onDataUpdated(Sync2AdData data);
}
