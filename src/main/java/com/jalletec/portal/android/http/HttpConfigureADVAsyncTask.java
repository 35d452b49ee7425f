/*
 * Downloads the ADV rules from the URL given by the Configurator singleton, has the Configurator
 * parse them, then notifies the ADVService listener. Parsing is skipped for a non-OK status, an
 * empty feed or a cancelled task. onPostExecute notifies the listener whatever the download
 * outcome and then clears mRunning, which onPreExecute set. After cancel, AsyncTask calls
 * onCancelled rather than onPostExecute, so a cancelled task neither notifies nor clears the flag.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.service.ADVService;

import java.util.HashMap;
import java.util.Map;

public class HttpConfigureADVAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	private static final String TAG = HttpConfigureADVAsyncTask.class.getName();
	
	private Configurator mConfiguration = Configurator.getInstance();
	
	/**
	 * True from onPreExecute until onPostExecute ends; setRunning can change it from outside.
	 */
	protected boolean mRunning;
	protected boolean mShowProgress;
	/**
	 * Stays false unless an OK response was tested and found empty.
	 */
	protected boolean mEmptyFeed;
	private  ADVService.ADVServiceListener mListner;
	
	public HttpConfigureADVAsyncTask(ADVService.ADVServiceListener listner) {
		mListner = listner;
	}

	@Override
	protected void onPreExecute() {
		mRunning = true;
		mShowProgress = true;
		super.onPreExecute();
	}
	
	@Override
	protected ApiResult doInBackground(Void... params) {
		String url = mConfiguration.getUrlAdvRules();
		ApiResult result = Api.getInstance().performGET(url);
		// The result is returned whatever its status, including null.
		if (result != null && result.getStatusCode().equals(Api.ApiResultValue.OK)) {
			if (!isCancelled()) {
				mEmptyFeed = !ApiResult.testNonEmptyFeed( result.getContent() );
			}
			// Cancellation is checked again just before parsing.
			if (!mEmptyFeed && !isCancelled() ) {
				mConfiguration.parseADV(result.getContent());
			}
		}
		return result;
	}
	
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		super.onPostExecute(result);
		// Called even when the request failed or the feed was empty, so the listener is told to
		// start without newly parsed rules.
		mListner.onStartAdvService();
		mRunning = false;
	}
	
	public void setRunning(boolean running) {
		mRunning = running;
	}
	
	protected Map<String, String> getQueryParams() {
		return new HashMap<String, String>();
	}
	
	protected String getUrl() {
		return "https://feeds.portal.example/mobile_apps/config/android.php";
	}
}
