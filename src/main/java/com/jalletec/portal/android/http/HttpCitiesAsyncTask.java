/*
 * Resolves a city name for a latitude/longitude pair in the background and, when one is found,
 * passes the filled GeoPosition to MainActivity.startMeteosStatus. doInBackground first asks the
 * platform Geocoder for one address and takes its locality. If that leaves no city name, whether
 * because the Geocoder returned none or threw, it calls the Google Maps geocoding web service
 * through fetchCityNameUsingGoogleMap and parseJson, which replace mGeoPosition with a new object.
 * The city long name becomes the task result, and onPostExecute reads the shared mGeoPosition
 * field that doInBackground left behind.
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

public class HttpCitiesAsyncTask extends AsyncTask<String, String, String> {
	private static final String TAG = HttpCitiesAsyncTask.class.getName();
	MainActivity act;
	double mLatitude;
	double mLongitude;
	/**
	 * Created from the constructor coordinates, may be replaced by the web fallback (or set to
	 * null when it fails), and is read on the UI thread in onPostExecute.
	 */
	protected GeoPosition mGeoPosition;

	public HttpCitiesAsyncTask(MainActivity act, double latitude,
			double longitude) {
		this.act = act;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		mGeoPosition = new GeoPosition(latitude, longitude);
	}

	/**
	 * The varargs argument is ignored because coordinates come from the constructor. Returns the
	 * city long name, or null when neither the Geocoder nor the web service produced one.
	 */
	@Override
	protected String doInBackground(String... lat) {
		try {
			Geocoder geocoder = new Geocoder(act, Locale.getDefault());
			// Asks for at most one match, and only that first address is used.
			List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
			if (addresses != null && addresses.size() > 0) {
				mGeoPosition.setCityLongName(addresses.get(0).getLocality());

				// Postal code and country are copied only when a locality exists; otherwise the
				// object keeps just its coordinates and the fallback below runs.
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

		// Also reached when the Geocoder threw, since the empty catch leaves the city name unset.
		// The fallback result replaces the field outright, so nothing the Geocoder set survives,
		// and a null return leaves the field null.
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
		// Result is non-null only when mGeoPosition was non-null at the end of doInBackground, so
		// checking result first keeps the field read from failing.
		if (!isCancelled() && result != null && mGeoPosition.getCityLongName() != null) {
			act.startMeteosStatus(mGeoPosition);
		}
		super.onPostExecute(result);
	}

	private GeoPosition fetchCityNameUsingGoogleMap() {
		GeoPosition cGeoPosition = null;
		// Coordinates use Java's default double text, e.g. 45.5 and 9.25 give latlng=45.5,9.25;
		// language=fr requests French names.
		String googleMapUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ mLatitude + "," + mLongitude + "&sensor=false&language=fr";
		try {
			ApiResult result = Api.getInstance().performGET(googleMapUrl);

			// Only an OK status with content is parsed; a null result, any other status or a
			// thrown exception yields null.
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
		// Starts with the task coordinates and no names, so a reply with no matching components
		// gives a position whose city name stays null.
		GeoPosition cGeoPosition = new GeoPosition(mLatitude, mLongitude);

		JSONObject json = new JSONObject(content);
		// A missing "results" key makes get throw JSONException, which the caller catches and
		// turns into null.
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
								// The first matching component met while walking results and
								// components in order sets the city. For example, if result 0
								// lists a sublocality and result 1 a locality, the sublocality
								// name is kept.
								if (cGeoPosition.getCityLongName() == null) {
									if (addressComponent.has("long_name") ) {
										cGeoPosition.setCityLongName(addressComponent.getString("long_name"));
									}
									if (addressComponent.has("short_name") ) {
										cGeoPosition.setCityShortName(addressComponent.getString("short_name"));
									}
								}
							} else if ( "country".equals(types .getString(k)) ) {
								// Country name and code are overwritten by each later country
								// component met.
								if (addressComponent.has("long_name") ) {
									cGeoPosition.setCountryLongName(addressComponent.getString("long_name"));
								}
								if (addressComponent.has("short_name") ) {
									cGeoPosition.setCountryCode(addressComponent.getString("short_name"));
								}
							} else if ("postal_code".equals(types .getString(k)) ) {
								// The postal code comes from long_name, and the last postal_code
								// component met wins.
								if (addressComponent.has("long_name") ) {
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
