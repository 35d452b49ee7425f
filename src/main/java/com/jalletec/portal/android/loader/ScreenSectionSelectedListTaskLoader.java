/*
 * Loader for a chosen section, whose parser depends on the category given to the constructor.
 */
package com.jalletec.portal.android.loader;

import android.content.Context;

import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;

public class ScreenSectionSelectedListTaskLoader extends ScreenBaseListTaskLoader {
	
	private String mCategory;

	public ScreenSectionSelectedListTaskLoader(Context context, int id, String key, String category) {
		super(context, id, key);
		mCategory = category;
	}

	@Override
	protected TimeLine parseTimeline(KV kv) {

		TimeLine cTimeLine = null;

		// A null entry yields a null timeline.
		if (kv != null) {

			// Index 6 of Utils.SECTIONS_TITLE selects the news-home parser, 5 the regioni parser
			// and 4 the rubriche parser; any other category uses the generic section parser. A
			// null category throws here.
			if (mCategory.equals(Utils.SECTIONS_TITLE[6])) {
				cTimeLine = TimeLine.parseNewsHomeXML(kv.getVal());
			}
			else 
				if (mCategory.equals(Utils.SECTIONS_TITLE[5])) {
				cTimeLine = TimeLine.parseSectionRegioniXML(kv.getVal());
			}
			else if (mCategory.equals(Utils.SECTIONS_TITLE[4])) {
				cTimeLine = TimeLine.parseSectionRubricheXML(kv.getVal());
			}
			else {
				cTimeLine = TimeLine.parseSectionXML(kv.getVal());
			}
		}

		return cTimeLine;
	}

}
