/*
 * Sets up process-wide state when the application starts: it creates the database helper, keeps
 * the application context, configures Webtrekk, records a start time and hides adverts through
 * Utils. Static accessors hand these to activities, such as the theater screen that reads cached
 * records through getDBHelper.
 */
package com.jalletec.portal.android.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalletec.portal.android.dao.DBHelper;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

/**
 * Holds process-wide statics. getDBHelper and getJalletecContext return null until onCreate has
 * run.
 */
public class JalletecApplication extends MultiDexApplication{
	
	private static final String LOG_TAG = JalletecApplication.class.getName();
	private static Context mJalletecApplicationContext;
	private static DBHelper dbHelper = null;

	private GoogleCloudMessaging mGcm;
	private String mRegId;
	
	private static int mTimeLineId = 0;

	private static long mTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// The last argument is the database version, 1.
		dbHelper = new DBHelper(this, "tiscalidb", null, 1);
		mJalletecApplicationContext = getApplicationContext();
		
		/* Webtrekk settings */
		Webtrekk.setContext(this);
		Webtrekk.setServerUrl("http://tracking.example");
		Webtrekk.setTrackId("YOUR_WEBTREKK_TRACK_ID"); 
		Webtrekk.setSendDelay(1000L);
		//setting initial time
		mTime = Utils.getCurrentTime();
		Utils.setAdvVisible(false);
	}
	
	private Tracker mTracker;
	/**
	 * Gets the default {@link Tracker} for this application.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// The tracker is created on first request only; synchronized makes concurrent first calls
		// share a single instance.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
	
	public static DBHelper getDBHelper(){
		return dbHelper;
	}
	
	public static Context getJalletecContext(){
		return mJalletecApplicationContext;
	}
	
	public static long getTime() {
		return mTime;
	}
	
	public static void setTime(long time) {
		JalletecApplication.mTime = time;
	}

	public static void updateTime(){
		mTime = Utils.getCurrentTime();
	}
	
	public GoogleCloudMessaging getGcm() {
		return mGcm;
	}

	public void setGcm(GoogleCloudMessaging gcm) {
		this.mGcm = gcm;
	}

	public String getRegId() {
		return mRegId;
	}

	public void setRegId(String regId) {
		this.mRegId = regId;
	}

	public static int getTimeLineId(){
		// Post-increment returns the current value and then advances it, so successive calls give
		// 0, 1, 2 and so on.
		return mTimeLineId++;
	}
}
