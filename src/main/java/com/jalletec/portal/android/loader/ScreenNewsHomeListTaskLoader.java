/*
 * Loader for the news home screen that turns its stored entry into a TimeLine through the
 * news-home XML parser.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public class ScreenNewsHomeListTaskLoader extends ScreenBaseListTaskLoader {

	public ScreenNewsHomeListTaskLoader(Context context, int id, String key) {
		super(context, id, key);
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {
		return TimeLine.parseNewsHomeXML(kv.getVal());
	}

}
