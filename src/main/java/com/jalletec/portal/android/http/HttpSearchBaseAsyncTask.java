/*
 * Base task that downloads a TimeLine feed from a caller-supplied URL and shows it in a page
 * fragment; subclasses supply only the parser through getTimeLineInstance. doInBackground parses
 * into mTempTimeLine. onPostExecute promotes it to mTimeLine only when the status is OK, then
 * passes mTimeLine to the fragment if one exists. mRunning is set in onPreExecute and cleared at
 * the end of onPostExecute.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpSearchBaseAsyncTask extends AsyncTask<Void, Void, ApiResult> {
	protected static final String TAG = HttpSearchBaseAsyncTask.class.getName();
	protected final String LOG_TAG = "HTTP_TREAD";

	protected IPageFragment mFragment;
	
	protected boolean mEmptyFeed;
	protected boolean mRunning;
	protected boolean mShowProgress;
	protected TimeLine mTempTimeLine;
	protected TimeLine mTimeLine;
	protected Token mToken;
	protected String mUrl;
	protected String mKey;
	protected String mScreenId;
	
	public HttpSearchBaseAsyncTask(IPageFragment fragment, String aKey, String aUrl) {
		mKey = aKey;
		mUrl = aUrl;
		mFragment = fragment;
	}
	
	protected void onPreExecute() {
			mRunning = true;
		mShowProgress = true;
		super.onPreExecute();
	}
	
	protected Map<String, String> getQueryParams() {
		return new HashMap<String, String>();
	}
	
	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract TimeLine getTimeLineInstance(String aContent);
	
	@Override
	protected ApiResult doInBackground(Void... params) {
		ApiResult _apiResult = null;
		try {
			_apiResult = Api.exec(mUrl, getQueryParams());
			if (_apiResult != null && _apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
				if (!isCancelled()) {
					mEmptyFeed = ApiResult.testNonEmptyFeed(_apiResult.getContent()) ? false : true;
				}
				if (!isCancelled()) {
					mTempTimeLine = getTimeLineInstance(_apiResult.getContent());
					mTempTimeLine.setContent(_apiResult.getContent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _apiResult;
	}
	
	public boolean isRunning() {
		return mRunning;
	}

	protected void onPostExecute(ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (!isCancelled()) {
			if (apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {
				mTimeLine = mTempTimeLine;
			}
			if (mFragment != null) {
				// The fragment is not updated when no timeline was ever parsed.
				if (mTimeLine != null) {
					mFragment.updateView(mTimeLine, false);
				}
			}
		}
		// Cleared whatever the outcome, so isRunning reports completion.
		mRunning = false;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void setRunning(boolean state) {
		mRunning = state;
	}
}
