package com.fennelor.sync2ad;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * This class responsible for planning further updates
 * and notifying the listener when an update starts, finishes or is stopped.
 */

public class UpdateManager {

	private static String TAG = UpdateManager.class.getName();
	private ScheduledFuture mFuture;
	private UpdateManagerListener mUpdateListener;
	private ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
	private volatile boolean updateStarted;

	public UpdateManager(UpdateManagerListener updateListener) {
		this.mUpdateListener = updateListener;
	}


	/**
	 * Schedules a single update after the given delay, unless an update is already in progress
	 *
	 * @param delaySeconds delay before the update starts, in seconds
	 */
	protected void startOnce(final int delaySeconds) {
		AdsUtils.Log(Log.DEBUG, TAG, "update delay : " + delaySeconds + "sec; next update : " + new Date(System.currentTimeMillis() + (delaySeconds * 1000)));
		// destroy shuts down and clears the scheduler, so a new one is created here.
		if (mScheduler == null)
			mScheduler = Executors.newSingleThreadScheduledExecutor();

		if (!updateStarted) {
			// cancel any pending update before scheduling a new one
			if (mFuture != null && !mFuture.isDone())
				mFuture.cancel(true);

			mFuture = mScheduler.schedule(new Runnable() {
				@Override
				public void run() {
					// Set on the scheduler thread before the listener runs; it stays true until
					// endUpdate or destroy, so startOnce ignores calls meanwhile.
					updateStarted = true;
					mUpdateListener.updateStarted();
                }
			}, delaySeconds, TimeUnit.SECONDS);

		} else {
			AdsUtils.Log(Log.DEBUG, TAG, "update already in progress");
		}
	}

	protected void destroy() {
		if (mFuture != null) {
			mFuture.cancel(true);
			mFuture = null;
		}

		if (mScheduler != null) {
			mScheduler.shutdownNow();
			mScheduler = null;
		}

		updateStarted = false;

		if (mUpdateListener != null) {
			// The listener is kept: startOnce makes a new scheduler after destroy, and its update
			// still starts through it.
			mUpdateListener.updateStopped();
		}
	}

	/**
	 * Marks the current update as finished and notifies the listener
	 */
	protected void endUpdate() {
		mFuture = null;
		// Clearing the flag lets the next startOnce schedule again.
		updateStarted = false;
		mUpdateListener.updateFinished();
	}


}
