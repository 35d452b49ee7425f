/*
 * Loads a TimeLine saved under one key in the application's key-value store, and subclasses decide
 * how the stored value is parsed. onStartLoading looks the key up at once and delivers any result
 * it finds. Only when nothing was found does it force a background load, which repeats the same
 * lookup.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.dao.DBHelper;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public abstract class ScreenBaseListTaskLoader extends AsyncTaskLoader<TimeLine> {
	
	protected TimeLine mTimeLine;
	protected int mId;
	protected String mKey;
	protected static final String TAG = "Jalletec";

	public ScreenBaseListTaskLoader(Context context, int id, String key) {
		super(context);
		mKey = key;
		mId = id;
	}

	@Override
	public TimeLine loadInBackground() {
		getStoredTimeline();
		return mTimeLine;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		getStoredTimeline();

		if (mTimeLine != null) {
			deliverResult(mTimeLine);
		}
		else {
			forceLoad();
		}
	}
	
	/**
	 * A missing entry leaves mTimeLine as it was rather than clearing it.
	 */
	protected void getStoredTimeline() {
		DBHelper dbHelper = JalletecApplication.getDBHelper();

		KV kv = dbHelper.getKV(mKey);
		if (kv != null) {
			mTimeLine = parseTimeline(kv);
		}
	}
	
	abstract protected TimeLine parseTimeline(KV kv);

}
