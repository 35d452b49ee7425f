/*
 * Loader for view-pager posts that reads its stored entry through the news-home XML parser, like
 * the flash news loader.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public class ViewPagerPostListTaskLoader extends ScreenBaseListTaskLoader {

	public ViewPagerPostListTaskLoader(Context context, int id, String key) {
		super(context, id, key);
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {
		return TimeLine.parseNewsHomeXML(kv.getVal());
	}
}
