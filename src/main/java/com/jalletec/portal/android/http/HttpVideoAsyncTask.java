/*
 * Runs the HttpSearchBaseAsyncTask flow unchanged and only swaps how the fetched XML becomes a
 * TimeLine, using the video-home parser.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.TimeLine;

public class HttpVideoAsyncTask extends HttpSearchBaseAsyncTask{

    public HttpVideoAsyncTask(IPageFragment fragment, String aKey, String aUrl) {
        super(fragment, aKey, aUrl);
    }

    @Override
    protected TimeLine getTimeLineInstance(String XmlStr) {
        return TimeLine.parseVideoHomeXML(XmlStr);
    }
}
