/*
 * Fetches the current weather for a geo position and passes it to the meteo fragment. getUrl picks
 * the Italian or the other endpoint from the country code and appends the city code.
 * doInBackground parses the XML with MeteoForeground.parseMeteoForegroundXML and attaches the raw
 * content. Unless the task is cancelled, onPostExecute calls updateView with the result on success
 * and with null otherwise.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.fragment.ScreenMeteoFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.MeteoForeground;
import com.jalletec.portale.android.R;

import java.util.HashMap;
import java.util.Map;

public class HttpMeteoForegroundAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	
	@SuppressWarnings("unused")
	private static final String TAG = HttpMeteoForegroundAsyncTask.class.getName();
	
	/**
	 * Must be attached to an activity while the task runs, because getUrl reads resources through
	 * getActivity().
	 */
	private ScreenMeteoFragment mMeteoFragment;
	
	protected boolean mEmptyFeed;
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected MeteoForeground mForeground;
	private GeoPosition mGeoPosition;
	
	public HttpMeteoForegroundAsyncTask(ScreenMeteoFragment aMeteoFragment, GeoPosition aGeoPosition) {
		mMeteoFragment = aMeteoFragment;
		mGeoPosition = aGeoPosition;
	}
	
	protected void onPreExecute() {
		mRunning = true;
		mShowProgress = true;
		super.onPreExecute();
	}
	
	@Override
	protected ApiResult doInBackground(Void... params) {
		ApiResult _apiResult = null;
		_apiResult = Api.exec(getUrl(), getQueryParams());
		if (_apiResult != null && _apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
			if (!isCancelled()) {
				mEmptyFeed = ApiResult.testNonEmptyFeed(_apiResult.getContent()) ? false : true;
			}
			if (!isCancelled()) {
				mForeground = MeteoForeground.parseMeteoForegroundXML(_apiResult.getContent());
				mForeground.setContent(_apiResult.getContent());
			}
		}
		
		return _apiResult;
	}
	
	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (!isCancelled()) {
			if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
				mMeteoFragment.updateView(mForeground);
			} else {
				// null tells the fragment that the request failed or returned a non-OK status.
				mMeteoFragment.updateView(null);
			}
		}		
	}
	
	protected String getUrl() {
		String _url;
		_url = Configurator.getInstance().getUrlMeteoJalletecXX();
		
		// Italian region prefixes use the Italian endpoint
		String[] regionsPrefix = mMeteoFragment.getActivity().getResources().getStringArray(R.array.regions_ita_prefix);
		// The loop does not break; any exact, case-sensitive match with an entry of
		// regions_ita_prefix selects the Italian endpoint.
		for (int i=0; i<regionsPrefix.length; i++) {
			if (regionsPrefix[i].equals(mGeoPosition.getCountryCode())) {
				_url = Configurator.getInstance().getUrlMeteoJalletecIT();
			}
		}
	
		// This check ignores case, so "IT" and "it" both select the Italian endpoint even without
		// a prefix match.
		if (mGeoPosition.getCountryCode().equalsIgnoreCase("it")) {
			_url = Configurator.getInstance().getUrlMeteoJalletecIT();
		}
		
		// The city code is appended as is, without URL encoding.
		_url += mGeoPosition.getCityCode();
		
		return _url;
	}
	
	protected Map<String, String> getQueryParams() {
		return new HashMap<String, String>();
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void setRunning(boolean aRunning) {
		mRunning = aRunning;
	}

	/**
	 * Returns the city code, or null when no position or code is set.
	 */
	public String getInfo() {
		String  rInfo = null;
		if (mGeoPosition != null) {
			if (mGeoPosition.getCityCode() != null) {
				rInfo = mGeoPosition.getCityCode();
			}
		}
		return rInfo;
	}

}
