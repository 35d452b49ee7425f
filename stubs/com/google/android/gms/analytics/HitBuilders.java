// Stand-in for Google Play services Analytics' HitBuilders (not served by any registry here):
// builds a screen-view hit map from the custom dimensions ("&cdN") and metrics ("&cmN") set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> mParams = new HashMap<String, String>();

		public AppViewBuilder() {
			mParams.put("&t", "screenview");
		}

		/** A null value leaves the dimension out of the hit. */
		public AppViewBuilder setCustomDimension(int index, String dimension) {
			if (dimension == null)
				mParams.remove("&cd" + index);
			else
				mParams.put("&cd" + index, dimension);
			return this;
		}

		public AppViewBuilder setCustomMetric(int index, float metric) {
			mParams.put("&cm" + index, Float.toString(metric));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
