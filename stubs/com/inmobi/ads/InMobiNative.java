// Stand-in for the InMobi ads SDK's native ad (not served by any registry here): an ad service
// that has no ad to give, so load always reports a failure to the listener.
package com.inmobi.ads;

import android.content.Context;

public class InMobiNative {

	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDisplayed(InMobiNative ad);

		void onAdDismissed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	private final NativeAdListener mListener;

	public InMobiNative(Context context, long placementId, NativeAdListener listener) {
		mListener = listener;
	}

	public void load() {
		mListener.onAdLoadFailed(this, new InMobiAdRequestStatus());
	}

	/** No ad is ever loaded, so there is no content. */
	public Object getAdContent() {
		return null;
	}
}
