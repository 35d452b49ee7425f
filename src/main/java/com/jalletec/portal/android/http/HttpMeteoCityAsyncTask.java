/*
 * Fetches the weather for a single city identified by a geo position and passes it to the meteo
 * fragment. getUrl chooses the endpoint by country code and appends the encoded long city name.
 * doInBackground runs the request and parses the XML into mMeteoCity, attaching the raw response.
 * onPostExecute delivers the result on the main thread only when the task was not cancelled and
 * the status is OK. HttpMeteoCitiesAsyncTask reuses the URL and parameter logic with a null
 * fragment, which is why onPostExecute checks the fragment first.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.fragment.ScreenMeteoFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.MeteoRootCity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HttpMeteoCityAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	
	@SuppressWarnings("unused")
	private static final String TAG = HttpMeteoCityAsyncTask.class.getName();
	
	private ScreenMeteoFragment mScreenMeteoFragment;
	
	protected boolean mEmptyFeed;
	/**
	 * Set true in onPreExecute; nothing in this class clears it, so callers reset it through
	 * setRunning.
	 */
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected MeteoRootCity mMeteoCity;
	protected GeoPosition mGeoPosition;
	
	public HttpMeteoCityAsyncTask(ScreenMeteoFragment screenMeteoFragment, GeoPosition aGeoPosition) {
		mScreenMeteoFragment = screenMeteoFragment;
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
			if (!isCancelled() && _apiResult.getContent() != null) {
				mMeteoCity = parseMeteoCityXML(_apiResult.getContent());
				if (mMeteoCity != null) {
					// The unparsed response is kept on the model alongside the parsed fields.
					mMeteoCity.setContent(_apiResult.getContent());
				} 
			}
		}
		
		return _apiResult;
	}
	
	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (mScreenMeteoFragment != null) {
			if (!isCancelled()) {
				if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
					// mMeteoCity is null when the XML could not be parsed, so updateCity can
					// receive null even on an OK status.
					mScreenMeteoFragment.updateCity(mMeteoCity);
				}
			}
		}
	}
	
	/**
	 * The code "it" in any case selects the IT query, any other code the XX query. The long name is
	 * UTF-8 URL-encoded and appended, so "Reggio Emilia" becomes "Reggio+Emilia".
	 */
	protected String getUrl() {
		String _url;
		_url = Configurator.getInstance().getUrlMeteoQueryIT();
		
		if (!mGeoPosition.getCountryCode().equalsIgnoreCase("it")) {
			_url = Configurator.getInstance().getUrlMeteoQueryXX();
		}
		
		
		try {
			_url += URLEncoder.encode(mGeoPosition.getCityLongName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return _url;
	}
	
	protected Map<String, String> getQueryParams() {
		// All parameters travel in the URL itself, so the map is empty.
		return new HashMap<String, String>();
	}
	
	protected MeteoRootCity parseMeteoCityXML(String aXMLMeteoCity) {
		MeteoRootCity rMeteoCity = null;
        if (aXMLMeteoCity != null) {
        	Serializer serializer = new Persister();
	        try {	
				rMeteoCity = serializer.read(MeteoRootCity.class, aXMLMeteoCity);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return rMeteoCity;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void setRunning(boolean aRunning) {
		mRunning = aRunning;
	}
	
	public String getInfo() {
		String  rInfo = null;
		if (mGeoPosition != null) {
			if (mGeoPosition.getCityLongName() != null) {
				rInfo = mGeoPosition.getCityLongName();
			}
		}
		return rInfo;
	}
}
