/*
 * A search task that returns the base class's mUrl as its URL and turns responses into a TimeLine
 * with TimeLine.parseFotogalleryXML.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.TimeLine;

public class HttpFotogalleryAsyncTask extends HttpSearchBaseAsyncTask {

	public HttpFotogalleryAsyncTask(IPageFragment fragment, String key, String url) {
		super(fragment, key, url);
	}

	protected String getUrl() {
		return mUrl;
	}

	@Override
	protected TimeLine getTimeLineInstance(String content) {
		return TimeLine.parseFotogalleryXML(content);
	}

}
