// Stand-in for Google Play services Analytics' GoogleAnalytics (not served by any registry here):
// hands out trackers that keep their hits in memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** The tracker configured by the XML resource; the same id gives the same tracker. */
	public synchronized Tracker newTracker(int configResId) {
		return newTracker("res:" + configResId);
	}

	/** The tracker for a tracking id; the same id gives the same tracker. */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
