/*
 * Loads the list of cities matching a geo position and hands it to the city search screen. It
 * reuses the parent's getUrl, query parameters and onPreExecute, but passes a null fragment to the
 * parent, so the parent's onPostExecute delivers nothing. doInBackground parses the XML response
 * into mMeteoCityList off the main thread. onPostExecute then sends that list to the activity when
 * the status is OK, or calls updateCity(null) otherwise, unless the task was cancelled.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.activity.ScreenMeteoSearchCityActivity;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoRootListCity;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HttpMeteoCitiesAsyncTask extends HttpMeteoCityAsyncTask {
	
	@SuppressWarnings("unused")
	private static final String TAG = HttpMeteoCitiesAsyncTask.class.getName();
	private ScreenMeteoSearchCityActivity mScreenMeteoSearchCityActivity;
	private MeteoRootListCity mMeteoCityList;
	
	public HttpMeteoCitiesAsyncTask(ScreenMeteoSearchCityActivity screenMeteoSearchActivity, GeoPosition aGeoPosition) {
		super(null, aGeoPosition);
		mScreenMeteoSearchCityActivity = screenMeteoSearchActivity;
		mGeoPosition = aGeoPosition;
	}
	
	@Override
	protected ApiResult doInBackground(Void... params) {
		ApiResult _apiResult = null;
		_apiResult = Api.exec(getUrl(), getQueryParams());
		if (_apiResult != null && _apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
			if (!isCancelled()) {
				// mEmptyFeed is the negation of testNonEmptyFeed, so it is true when the response
				// carries no feed data.
				mEmptyFeed = ApiResult.testNonEmptyFeed(_apiResult.getContent()) ? false : true;
			}
			if (!isCancelled() && _apiResult.getContent() != null) {
				mMeteoCityList = parseMeteoCityListXML(_apiResult.getContent());
			}
		}
		
		return _apiResult;
	}
	
	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (!isCancelled()) {
			if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
				// mMeteoCityList is null here when parsing failed even though the request itself
				// returned OK.
				mScreenMeteoSearchCityActivity.updateCityList(mMeteoCityList);
			} else {
				mScreenMeteoSearchCityActivity.updateCity(null);
			}
		}		
	}
	
	protected MeteoRootListCity parseMeteoCityListXML(String aXMLMeteoCity) {
		MeteoRootListCity rCity = null;
        if (aXMLMeteoCity != null) {
        	Serializer serializer = new Persister();
	        try {	
	        	rCity = serializer.read(MeteoRootListCity.class, aXMLMeteoCity);
				
				List<MeteoCity> cities = rCity.getCities();
				// strip escaping backslashes from the city names
				for (MeteoCity meteoCity : cities) {
					meteoCity.setValue(meteoCity.getValue().replace("\\", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return rCity;
	}
	

}
