/*
 * Picks the TimeLine parser for a section feed by its URL. The getUrlChannel13 URL uses the home
 * news parser and the getUrlChannel12 URL uses the rubriche parser. Any other URL containing
 * "regioni" uses the regions parser, and everything else uses the generic section parser.
 */
package com.jalletec.portal.android.http;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.TimeLine;

public class HttpSectionSelectedAsyncTask extends HttpSearchBaseAsyncTask {

	
	
	public HttpSectionSelectedAsyncTask(IPageFragment fragment, String aKey,
			String aUrl) {
		super(fragment, aKey, aUrl);
	}

	protected TimeLine getTimeLineInstance(String aContent) {
		TimeLine cTimeLine;
		if (mUrl.equals(Configurator.getInstance().getUrlChannel13()) ) {
			cTimeLine = TimeLine.parseNewsHomeXML(aContent);
		} else if (mUrl.equals(Configurator.getInstance().getUrlChannel12())) {
			cTimeLine = TimeLine.parseSectionRubricheXML(aContent);
		} else {
			if (mUrl.contains("regioni")) {
				cTimeLine = TimeLine.parseSectionRegioniXML(aContent);
			} else {
				cTimeLine = TimeLine.parseSectionXML(aContent);
			}
		}
		return cTimeLine;
	}
}
