/*
 * Loader whose stored entry is parsed with the news-home XML parser, the same parser the home and
 * view-pager post loaders use.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

public class ScreenFlashNewsListTaskLoader extends ScreenBaseListTaskLoader {

	public ScreenFlashNewsListTaskLoader(Context context, int id, String key) {
		super(context, id, key);
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {
		return TimeLine.parseNewsHomeXML(kv.getVal());
	}

}
