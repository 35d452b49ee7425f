/*
 * Loader for the video screen that parses its stored entry with the video-home XML parser, as the
 * view-pager video loader does.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public class ScreenVideoListTaskLoader extends ScreenBaseListTaskLoader {

	public ScreenVideoListTaskLoader(Context context, int id, String key) {
		super(context, id, key);
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {
		return TimeLine.parseVideoHomeXML(kv.getVal());
	}
}
