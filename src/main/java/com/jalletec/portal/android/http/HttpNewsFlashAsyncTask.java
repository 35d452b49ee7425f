/*
 * Fetches a news flash feed through the shared base task; the response is parsed with the same
 * home news XML parser as the home feed.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.TimeLine;

public class HttpNewsFlashAsyncTask extends HttpSearchBaseAsyncTask {

	public HttpNewsFlashAsyncTask(IPageFragment fragment, String aKey, String aUrl) {
		super(fragment, aKey, aUrl);
	}

	protected TimeLine getTimeLineInstance(String aContent) {
		return TimeLine.parseNewsHomeXML(aContent);
	}

}
