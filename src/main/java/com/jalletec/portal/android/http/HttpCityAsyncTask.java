/*
 * Looks up the city for a latitude/longitude pair off the UI thread and, on success, calls
 * MainActivity.startMeteosStatus with the resulting GeoPosition. The platform Geocoder is tried
 * first for a single address. When it yields no locality or throws, fetchCityNameUsingGoogleMap
 * queries the Google Maps geocoding service and parseJson builds a new GeoPosition, which also
 * carries a region. The task returns the city long name, and onPostExecute works from the
 * mGeoPosition field that doInBackground leaves in place.
 */
package com.jalletec.portal.android.http;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.GeoPosition;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCityAsyncTask extends AsyncTask<String, String, String> {
	private static final String TAG = HttpCityAsyncTask.class.getName();
	MainActivity act;
	double mLatitude;
	double mLongitude;
	/**
	 * Initially built from the constructor coordinates. The web fallback can replace it or set it
	 * to null, and onPostExecute reads it afterwards on the UI thread.
	 */
	protected GeoPosition mGeoPosition;

	public HttpCityAsyncTask(MainActivity act, double latitude,
			double longitude) {
		this.act = act;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		mGeoPosition = new GeoPosition(latitude, longitude);
	}

	/**
	 * The String arguments are not read; mLatitude and mLongitude are used instead. The return is
	 * the city long name or null.
	 */
	@Override
	protected String doInBackground(String... lat) {
		try {
			Geocoder geocoder = new Geocoder(act, Locale.getDefault());
			// Requests one result at most; only the first address is consulted.
			List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
			if (addresses != null && addresses.size() > 0) {
				mGeoPosition.setCityLongName(addresses.get(0).getLocality());

				// Without a locality, postal code and country are left unset and the web lookup
				// takes over.
				if ( mGeoPosition.getCityLongName() != null
				) {
					mGeoPosition.setLatitude(mLatitude);
					mGeoPosition.setLongitude(mLongitude);
					mGeoPosition.setPostalCode(addresses.get(0).getPostalCode());
					mGeoPosition.setCountryCode(addresses.get(0).getCountryCode());
				}
			}
		} catch (Exception e) {
		}

		// An exception from the Geocoder also ends up here, because the empty catch leaves the
		// city unset. The fallback object replaces the field entirely, so Geocoder data is
		// discarded, and a failed lookup leaves the field null.
		if (mGeoPosition.getCityLongName() == null) {
			mGeoPosition = fetchCityNameUsingGoogleMap();
		}
		String result = null;
		if (mGeoPosition != null && mGeoPosition.getCityLongName() != null) {
			result = mGeoPosition.getCityLongName();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result covers the case where mGeoPosition ended null, so this order of checks
		// avoids reading a null field; a cancelled task never starts the weather status.
		if (!isCancelled() && result != null && mGeoPosition.getCityLongName() != null) {
			act.startMeteosStatus(mGeoPosition);
		}
		super.onPostExecute(result);
	}

	private GeoPosition fetchCityNameUsingGoogleMap() {
		GeoPosition cGeoPosition = null;
		// Default double formatting is used, e.g. 45.5 and 9.25 produce latlng=45.5,9.25; names
		// are asked for in French.
		String googleMapUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ mLatitude + "," + mLongitude + "&sensor=false&language=fr";
		try {
			ApiResult result = Api.getInstance().performGET(googleMapUrl);

			// Parsing only follows an OK status with content; every other outcome, including a
			// JSON error, returns null.
			if (result != null && result.getContent() != null
					&& result.getStatusCode().equals(Api.ApiResultValue.OK)) {

				cGeoPosition = parseJson(result.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cGeoPosition;
	}

	private GeoPosition parseJson(String content) throws JSONException {
		// Begins with the task coordinates and no names; if no component matches, the city name
		// stays null and onPostExecute does nothing.
		GeoPosition cGeoPosition = new GeoPosition(mLatitude, mLongitude);

		JSONObject json = new JSONObject(content);
		// If "results" is absent, get throws JSONException, which fetchCityNameUsingGoogleMap
		// catches.
		JSONArray results = (JSONArray) json.get("results");

		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			if (result.has("address_components")) {
				JSONArray addressComponents = result
						.getJSONArray("address_components");
				for (int j = 0; j < addressComponents.length(); j++) {
					JSONObject addressComponent = addressComponents
							.getJSONObject(j);
					if (result.has("types")) {
						JSONArray types = addressComponent
								.getJSONArray("types");
						for (int k = 0, cLen = types.length(); k < cLen; k++) {
							if ("administrative_area_level_3".equals(types
									.getString(k))
									|| "locality".equals(types.getString(k))
									|| "sublocality".equals(types.getString(k))) {
								// Only the first locality, sublocality or
								// administrative_area_level_3 component met sets the city. If
								// result 0 lists a sublocality and result 1 a locality, the
								// sublocality wins.
								if (cGeoPosition.getCityLongName() == null) {
									if (addressComponent.has("long_name") ) {
										cGeoPosition.setCityLongName(addressComponent.getString("long_name"));
									}
									if (addressComponent.has("short_name") ) {
										cGeoPosition.setCityShortName(addressComponent.getString("short_name"));
									}
								}
							} else if ("administrative_area_level_2".equals(types .getString(k)) ) {
								// The region is the short_name of administrative_area_level_2; as
								// with country, a later match overwrites an earlier one.
								if (addressComponent.has("short_name") ) {
									cGeoPosition.setRegion(addressComponent.getString("short_name"));
								}
							} else if ("country".equals(types .getString(k)) ) {
								// Each country component met overwrites the long name and the code
								// taken from short_name.
								if (addressComponent.has("long_name") ) {
									cGeoPosition.setCountryLongName(addressComponent.getString("long_name"));
								}
								if (addressComponent.has("short_name") ) {
									cGeoPosition.setCountryCode(addressComponent.getString("short_name"));
								}
							} else if ("postal_code".equals(types .getString(k)) ) {
								if (addressComponent.has("long_name") ) {
									// The last postal_code component met supplies the postal code.
									cGeoPosition.setPostalCode(addressComponent.getString("long_name"));
								}
							}
						}
					}
				}
			}
		}
		return cGeoPosition;
	}
}
