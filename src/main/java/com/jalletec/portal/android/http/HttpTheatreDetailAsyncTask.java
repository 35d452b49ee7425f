/*
 * Fetches details for one theatre id and passes them to the theatre screen. getUrl fills the id
 * placeholder in the configured template. doInBackground parses the XML response into a Theaterapi
 * carrying the raw content. Unless the task is cancelled, onPostExecute calls updateView with that
 * object on success or with null otherwise.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.activity.ScreenTheatreActivity;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.Theaterapi;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HttpTheatreDetailAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	
	@SuppressWarnings("unused")
	private static final String TAG = HttpTheatreDetailAsyncTask.class.getName();	
	private ScreenTheatreActivity mAct;
	private String mTheaterID;
	
	protected boolean mEmptyFeed;
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected Theaterapi mTheaterApi;
	
	public HttpTheatreDetailAsyncTask(ScreenTheatreActivity screenSearchTheatreActivity, String theaterID) {
		mAct = screenSearchTheatreActivity;
		mTheaterID = theaterID;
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
				mTheaterApi = parseTheaterCityXML(_apiResult.getContent());
			}
		}
		
		return _apiResult;
	}
	
	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (!isCancelled()) {
			if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
				// mTheaterApi is null here when parsing failed despite an OK status.
				mAct.updateView(mTheaterApi);
			} else {
				mAct.updateView(null);
			}
		}
		
	}
	
	protected String getUrl() {
		String _url;
		_url = Configurator.getInstance().getUrlTrovacinemaFilm();
		if (_url != null) {
			// With mTheaterID "42", the segment id=%@ becomes id=42.
			_url = _url.replace("id=%@", "id=" + mTheaterID);
		} else {
			// An unconfigured template yields an empty URL rather than null.
			_url = "";
		}
		return _url;
	}
	
	protected Map<String, String> getQueryParams() {
		return new HashMap<String, String>();
	}
	
	protected Theaterapi parseTheaterCityXML(String aXMLTheater) {
		Serializer serializer = new Persister();
		Theaterapi rTeaterApi = null;
        try {	
        	// Null or malformed content makes read throw; the exception is logged and null is
        	// returned.
        	rTeaterApi = serializer.read(Theaterapi.class, aXMLTheater);
        	// setContent runs only after a successful read, so the raw XML is attached to every
        	// non-null result.
        	rTeaterApi.setContent(aXMLTheater);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return rTeaterApi;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void setRunning(boolean aRunning) {
		mRunning = aRunning;
	}
	
	/**
	 * Returns the theatre id, or null when none was given.
	 */
	public String getInfo() {
		String  rInfo = null;
		if (mTheaterID != null) {
			if (mTheaterID != null) {
				rInfo = mTheaterID;
			}
		}
		return rInfo;
	}
}
