package com.jalletec.portal.android.model;

import com.inmobi.ads.InMobiNative;

/**
 * A sponsored item shown in the news lists. TimeLine.parseInMobiItem fills it from the ad's
 * JSON content; title and description are the NewsItem fields.
 */
public class InMobiItem extends NewsItem {

	public class InMobiIcon {
		public String url;
	}

	public InMobiIcon icon;

	public InMobiIcon screenshots;

	public String landingURL;

	public float rating;

	private InMobiNative mInMobiNativeAd;

	public float getRating() {
		return rating;
	}

	public String getLandingURL() {
		return landingURL;
	}

	public InMobiNative getInMobiNativeAd() {
		return mInMobiNativeAd;
	}

	public void setInMobiNativeAd(InMobiNative inMobiNativeAd) {
		this.mInMobiNativeAd = inMobiNativeAd;
	}

}
