/*
 * Fetches the day-by-day forecast for a city id and date and passes it to the city detail screen.
 * getUrl fills the id and date placeholders in the configured template. doInBackground runs the
 * request and turns the JSON into a MeteoForeground. onPostExecute delivers it when the task is
 * not cancelled and the status is OK. The parser never returns null: malformed JSON or a missing
 * day object yields an object with an empty forecast list and the raw content attached.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.activity.ScreenMeteoSearchCityDetailActivity;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.MeteoForeground;
import com.jalletec.portal.android.model.Previsione;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMeteoCityDetailAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	
	@SuppressWarnings("unused")
	private static final String TAG = HttpMeteoCityDetailAsyncTask.class.getName();
	
	private ScreenMeteoSearchCityDetailActivity mScreenMeteoActivity;
	
	protected boolean mEmptyFeed;
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected MeteoForeground mMeteoCity;
	private String mCityID;
	private String mDate;
	
	public HttpMeteoCityDetailAsyncTask(ScreenMeteoSearchCityDetailActivity screenMeteoActivity, String cityID, String aDate) {
		mScreenMeteoActivity = screenMeteoActivity;
		mCityID = cityID;
		mDate = aDate;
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
				mMeteoCity = parseMeteoDetailDateCityJSON(_apiResult.getContent());
				// parseMeteoDetailDateCityJSON always returns an object, so this call never meets
				// a null result.
				mMeteoCity.setContent(_apiResult.getContent());
			}
		}
		
		return _apiResult;
	}
	
	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (mScreenMeteoActivity != null) {
			if (!isCancelled()) {
				if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
					// updateCity gets the parsed forecast, whose list may be empty.
					mScreenMeteoActivity.updateCity(mMeteoCity);
				}
			}
		}
		
	}
	
	protected String getUrl() {
		String _url;
		_url = Configurator.getInstance().getUrlMeteoDetailDateQuery();
		// With mCityID "42", the segment id=%@ becomes id=42; data=%@ is filled the same way from
		// mDate. A template without that exact text is left unchanged.
		_url = _url.replace("id=%@", "id=" + mCityID);
		_url = _url.replace("data=%@", "data=" + mDate);
		
		return _url;
	}
	
	protected Map<String, String> getQueryParams() {
		return new HashMap<String, String>();
	}
	
	protected MeteoForeground parseMeteoDetailDateCityJSON(String aJSONMeteoCity) {
		MeteoForeground rMeteoForeground = new MeteoForeground();
		rMeteoForeground.setContent(aJSONMeteoCity);
		List<Previsione> rPrevisioni = new ArrayList<Previsione>();
    	JSONObject js = null;
    	JSONObject jsPrevisione = null;
		try {
			js = new JSONObject(aJSONMeteoCity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optJSONObject returns null if day is missing or is not an object, which leads straight
		// to an empty list.
		JSONObject element = js != null ? js.optJSONObject("day") : null;
		if (element != null) {
			Iterator<?> keys = element.keys();

			while(keys.hasNext()) {
				// JSONObject does not guarantee key order, which is why the forecasts are sorted
				// afterwards.
				String _item = (String)keys.next();
				try {
					// Entries whose value is not an object are skipped; a JSONException here drops
					// only that entry.
					if (element.get((_item)) instanceof JSONObject) {
						jsPrevisione = element.optJSONObject(_item);
						if (jsPrevisione != null) {
							Previsione _previsione = new Previsione();
							// optString yields an empty string for a missing key, so every
							// Previsione field is non-null.
							_previsione.setCielo(jsPrevisione.optString("id_tempo"));
							_previsione.setForecastDateTimestamp(jsPrevisione.optString("forecast_date_timestamp"));
							_previsione.setForecastDate(jsPrevisione.optString("forecast_date"));					
							_previsione.setDescription(jsPrevisione.optString("fenomeno"));
							_previsione.setTemperaturaMax(jsPrevisione.optString("temp"));
							_previsione.setTemperaturePerceive(jsPrevisione.optString("t_perc"));
							_previsione.setPressure(jsPrevisione.optString("press"));
							_previsione.setHumidity(jsPrevisione.optString("um_rel"));
							_previsione.setZero(jsPrevisione.optString("zerot"));
							_previsione.setQn(jsPrevisione.optString("qn"));
							_previsione.setVentoDirezione(jsPrevisione.optString("v_dir"));
							_previsione.setVentoVelocita(jsPrevisione.optString("v_int"));
							_previsione.setSunHours(jsPrevisione.optString("ore_s"));
							_previsione.setRainfall(jsPrevisione.optString("prec"));
							
							rPrevisioni.add(_previsione);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (rPrevisioni.size() > 0) {
				// order the forecasts chronologically by forecast date
				Collections.sort(rPrevisioni, new Comparator<Previsione>() {
	
					@Override
					public int compare(Previsione x, Previsione y) {
						// If either forecast_date fails to parse, compare returns -1 instead of a
						// date comparison.
						int ret = -1;
						try {
							// Dates must follow the pattern yyyy-MM-dd HH:mm:ss; a new formatter
							// is created on each call.
							Date cXDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(x.getForecastDate());
							Date cYDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(y.getForecastDate());
							
							ret = cXDate.compareTo(cYDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						return ret;
					}
				});
			}
		}
		// The list is set even when empty, so callers get an empty list rather than null.
		rMeteoForeground.setPrevisioni(rPrevisioni);

        return rMeteoForeground;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void setRunning(boolean aRunning) {
		mRunning = aRunning;
	}
	
	/**
	 * Label of the form id-date, for example "42-" followed by mDate.
	 */
	public String getInfo() {
		return mCityID + "-" + mDate;
	}
}
