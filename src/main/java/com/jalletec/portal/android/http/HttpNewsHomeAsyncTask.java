/*
 * Fetches the home news feed through the shared base task, supplying only the parser,
 * TimeLine.parseNewsHomeXML.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.TimeLine;

public class HttpNewsHomeAsyncTask extends HttpSearchBaseAsyncTask {

	public HttpNewsHomeAsyncTask(IPageFragment fragment, String aKey, String aUrl) {
		super(fragment, aKey, aUrl);
	}

	protected TimeLine getTimeLineInstance(String aContent) {
		return TimeLine.parseNewsHomeXML(aContent);
	}

}
