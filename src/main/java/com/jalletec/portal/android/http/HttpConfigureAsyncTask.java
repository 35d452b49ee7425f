/*
 * Fetches the Android configuration feed from a fixed URL, parses it into the Configurator
 * singleton, and calls postConfiguration on the UI thread when the task completes. Parsing is
 * skipped for a non-OK status, an empty feed or cancellation. postConfiguration runs after every
 * completed, non-cancelled execution, even when nothing was parsed.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;

import java.util.HashMap;
import java.util.Map;

public class HttpConfigureAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	private static final String TAG = HttpConfigureAsyncTask.class.getName();
	
	private Configurator mConfiguration = Configurator.getInstance();
	
	/**
	 * Set by onPreExecute and cleared at the end of onPostExecute, so it reports an execution in
	 * progress.
	 */
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected boolean mEmptyFeed;
	
	@Override
	protected void onPreExecute() {
		mRunning = true;
		mShowProgress = true;
		super.onPreExecute();
	}
	
	@Override
	protected ApiResult doInBackground(Void... params) {
		String url = "https://feeds.portal.example/mobile_apps/config/android.php";
		ApiResult result = Api.getInstance().performGET(url);
		// Only an OK response is examined; the raw result, possibly null, is returned either way.
		if (result != null && result.getStatusCode().equals(Api.ApiResultValue.OK)) {
			if (!isCancelled()) {
				mEmptyFeed = !ApiResult.testNonEmptyFeed( result.getContent() );
			}
			// Checked again so that a cancel arriving after the empty test still prevents parsing.
			if (!mEmptyFeed && !isCancelled() ) {
				mConfiguration.parse(result.getContent());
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
		// Runs even when the download failed, so any follow-up setup does not wait on a fresh
		// configuration.
		mConfiguration.postConfiguration();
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
