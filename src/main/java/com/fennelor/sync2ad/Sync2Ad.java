/*
 * Public facade over AdsManager. start runs the engine only once until stop; the other calls are
 * passed on only while the engine is started. The current screen is held through a weak reference,
 * and the host's listener receives events and log lines.
 */
package com.fennelor.sync2ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Entry point of the SDK. Every screen starts it; only the first start of a run starts the engine.
 */
public class Sync2Ad {

    public enum NotificationType {
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED,
        NEW_INTENT
    }

    private static Sync2Ad sInstance;

    String mAppId;
    /**
     * Starts empty, so getActivity returns null until updateActivity is called; the weak reference
     * does not keep a closed screen in memory.
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private Sync2AdListener mListener;
    private boolean mStarted;

    public static synchronized Sync2Ad getInstance() {
        if (sInstance == null) {
            sInstance = new Sync2Ad();
        }
        return sInstance;
    }

    public void start(Context ctx, URL endpoint, String appId) {
        start(ctx, endpoint, appId, null);
    }

    /**
     * The option "forceLog" (boolean) sends the SDK's log to the platform log.
     */
    public synchronized void start(Context ctx, URL endpoint, String appId, Bundle options) {
        // Later calls, even with another endpoint or app id, are ignored until stop().
        if (mStarted) {
            return;
        }
        mStarted = true;
        mAppId = appId;
        if (options != null) {
            // A missing key reads as false.
            AdsUtils.setForceLog(options.getBoolean("forceLog"));
        }
        // The engine gets the application context, so it keeps no screen alive.
        AdsManager.getInstance().start(ctx.getApplicationContext(), endpoint);
    }

    public synchronized void stop() {
        if (mStarted) {
            mStarted = false;
            AdsManager.getInstance().stop();
        }
    }

    public void stopAds() {
        if (mStarted) {
            AdsManager.getInstance().stopAds();
        }
    }

    public void updateActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void setListener(Sync2AdListener listener) {
        mListener = listener;
    }

    public void handleApplicationState(Intent intent, NotificationType type) {
        if (mStarted) {
            AdsManager.getInstance().handleApplicationState(intent, type);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mStarted) {
            // Only the request code and the results are passed on; the permission names are not
            // used.
            AdsManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    void onLog(String msg) {
        Sync2AdListener listener = mListener;
        if (listener != null) {
            listener.onLog(msg);
        }
    }

    Activity getActivity() {
        return mActivity.get();
    }

    Sync2AdListener getListener() {
        return mListener;
    }
}
