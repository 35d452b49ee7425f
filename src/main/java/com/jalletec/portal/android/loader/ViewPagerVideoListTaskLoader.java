/*
 * Loader for view-pager videos that parses its stored entry with the video-home XML parser,
 * matching the video screen loader.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public class ViewPagerVideoListTaskLoader extends ScreenBaseListTaskLoader {

	public ViewPagerVideoListTaskLoader(Context context, int id, String key) {
		super(context, id, key);
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {
		return TimeLine.parseVideoHomeXML(kv.getVal());
	}
}
