package com.fennelor.sync2ad;

import java.util.Date;

/**
 * An event heard by the app, and the record of a surface (teaser shown or notification posted) kept
 * by its campaign for capping. A surface stays active until the ad closes or its validity ends.
 */
public class Sync2AdEvent {

    public enum Type {
        AD_TEASER_OPENED,
        AD_CONTENT_OPENED,
        AD_CLOSED,
        AD_NOTIFICATION_POSTED
    }

    private static int sLastId;

    public final Type type;
    private final int mId;
    private final long mTimestamp;
    private final boolean mNotif;
    private boolean mActive = true;

    public Sync2AdEvent(Type type, boolean notif) {
        this.type = type;
        mNotif = notif;
        mTimestamp = new Date().getTime();
        synchronized (Sync2AdEvent.class) {
            mId = ++sLastId;
        }
    }

    public int getId() {
        return mId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean isNotif() {
        return mNotif;
    }

    public boolean isActive() {
        return mActive;
    }

    protected void destroy() {
        mActive = false;
    }
}
