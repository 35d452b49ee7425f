package com.fennelor.sync2ad;

import android.content.Context;

/**
 * Base of the data the SDK downloads (campaigns, tracks). Fields are transient so Gson leaves them
 * alone; a new object needs an update until its files are found or fetched.
 */
public abstract class Sync2AdData {

    protected transient Context mContext;
    protected transient Sync2AdUpdateDataListener mDataUpdateListener;
    protected transient boolean mNeedUpdate = true;

    protected Sync2AdData() {}

    protected boolean needUpdate() {
        return mNeedUpdate;
    }

    protected void setDataUpdateListener(Sync2AdUpdateDataListener listener) {
        mDataUpdateListener = listener;
    }

    protected void setContext(Context ctx) {
        mContext = ctx;
    }

    protected abstract void update();

    protected abstract void merge(Sync2AdData data);

    protected void destroy() {
        mDataUpdateListener = null;
    }
}
