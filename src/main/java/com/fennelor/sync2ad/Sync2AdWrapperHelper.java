/*
 * Lets a host wrapper drive the Sync2Ad singleton: initialize stores the platform URL string, app
 * id and options, start and stop call the SDK, and activity lifecycle callbacks are passed on as
 * Sync2Ad notification types. setActivity must run before the lifecycle methods because they read
 * mActivity. Only callbacks for the held activity are passed on, each run on that activity's UI
 * thread.
 */
package com.fennelor.sync2ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class Sync2AdWrapperHelper {

    private static final String TAG = Sync2AdWrapperHelper.class.getName();
    private String mPlateform;
    private String mAppId;
    private Bundle mOptions;
    private Context mContext;
    /**
     * Weak, so the helper does not keep the activity alive; once it is collected, the callbacks
     * match nothing and do nothing.
     */
    private WeakReference<Activity> mActivity;
    private boolean mS2AdStarted;

    public Sync2AdWrapperHelper(Context context) {
        mContext = context;
        mS2AdStarted = false;
    }

    public void initialize(String plateform, String appId, Bundle options) {
        mPlateform = plateform;
        mAppId = appId;
        mOptions = options;
    }


    /**
     * If mPlateform is not a valid URL, the error is only logged and isStarted stays false.
     * Options are passed only when they are set.
     */
    public void start() {
        try {
            if (mOptions != null) {
                Sync2Ad.getInstance().start(mContext, new URL(mPlateform), mAppId, mOptions);
            } else {
                Sync2Ad.getInstance().start(mContext, new URL(mPlateform), mAppId);
            }
            mS2AdStarted = true;
        } catch (MalformedURLException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
        }
    }

    public void stop() {
        // Cleared before the SDK call, so isStarted reads false even if stop throws.
        mS2AdStarted = false;
        Sync2Ad.getInstance().stop();
    }

    public void setOptions(Bundle bundle) {
        mOptions = bundle;
    }

    public boolean isStarted() {
        return mS2AdStarted;
    }

    public void onStart(Activity act) {
        if (mActivity.get() != null && mActivity.get() == act) {
            setState(mActivity.get().getIntent(), Sync2Ad.NotificationType.STARTED);
        }
    }

    public void onResume(Activity act) {
        if (mActivity.get() != null && mActivity.get() == act) {
            setState(mActivity.get().getIntent(), Sync2Ad.NotificationType.RESUMED);
        }
    }

    public void onPause(Activity act) {
        if (mActivity != null && mActivity.get() == act) {
            setState(mActivity.get().getIntent(), Sync2Ad.NotificationType.PAUSED);
        }
    }

    public void onStop(Activity act) {
        if (mActivity.get() == act) {
            // STOPPED and DESTROYED are sent with no intent.
            setState(null, Sync2Ad.NotificationType.STOPPED);
        }
    }

    public void onDestroy(Activity act) {
        if (mActivity.get() == act) {
            // Destroying the held activity stops the SDK before the state is reported.
            stop();
            setState(null, Sync2Ad.NotificationType.DESTROYED);
        }
    }

    public void onNewIntent(Activity act, Intent newIntent) {
        if(mActivity != null && act == mActivity.get()) {
            setState(newIntent, Sync2Ad.NotificationType.NEW_INTENT);
        }
    }

    public void setActivity(final Activity act) {
        mActivity = new WeakReference<Activity>(act);
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the SDK may learn of the activity, and of it as a listener, only after
        // setActivity returns.
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().updateActivity(act);
                if (act instanceof Sync2AdListener) {
                    Sync2Ad.getInstance().setListener((Sync2AdListener) act);
                }
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Sync2Ad.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * If the activity has been collected, the notification is dropped. The intent is captured as
     * given, so a null intent reaches handleApplicationState.
     */
    private void setState(final Intent i, final Sync2Ad.NotificationType type) {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Sync2Ad.getInstance().handleApplicationState(i, type);
                }
            });
        }
    }
}
