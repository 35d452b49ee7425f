/*
 * Post pager for video lists: it reads a "category" extra on top of the inherited extras and
 * supplies a video list loader built from this activity and the inherited query.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.jalletec.portal.android.loader.ViewPagerVideoListTaskLoader;
import com.jalletec.portal.android.model.TimeLine;

public class ViewPagerVideoPostActivity extends ViewPagerPostActivity {

	protected String mCategory; 
		
	@Override
	protected void getExtras(Intent i) {
		super.getExtras(i);
		mCategory = i.getStringExtra("category");
	}
	
	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {
		return new ViewPagerVideoListTaskLoader(this, 0, mQuery);
	}
}
