// Stand-in for the Webtrekk tracking library (not served by any registry here): keeps the pages
// tracked, with their parameters, in memory; it sends nothing, so its settings are ignored.
package com.webtrekk.android.tracking;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Webtrekk {

	private static final List<String> sPages = new ArrayList<String>();
	private static final List<Map<String, String>> sParameters = new ArrayList<Map<String, String>>();

	public static void setContext(Context context) {
	}

	public static void setServerUrl(String serverUrl) {
	}

	public static void setTrackId(String trackId) {
	}

	public static void setSendDelay(long sendDelay) {
	}

	public static void activityStart(Activity activity) {
	}

	public static void activityStop(Activity activity) {
	}

	public static synchronized void trackPage(String pageName, Map<String, String> parameters) {
		sPages.add(pageName);
		sParameters.add(new HashMap<String, String>(parameters));
	}

	/** The page names tracked so far, oldest first. */
	public static synchronized List<String> getTrackedPages() {
		return new ArrayList<String>(sPages);
	}

	/** The parameters of each tracked page, in the order of getTrackedPages. */
	public static synchronized List<Map<String, String>> getTrackedParameters() {
		return new ArrayList<Map<String, String>>(sParameters);
	}
}
