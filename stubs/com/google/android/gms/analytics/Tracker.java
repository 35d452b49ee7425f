// Stand-in for Google Play services Analytics' Tracker (not served by any registry here):
// keeps each hit it is sent, with the screen name and app version set on it, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String mScreenName;
	private String mAppVersion;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>();
		if (mScreenName != null)
			hit.put("&cd", mScreenName);
		if (mAppVersion != null)
			hit.put("&av", mAppVersion);
		hit.putAll(params);
		mHits.add(hit);
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(mHits);
	}
}
