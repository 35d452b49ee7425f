package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The home and flash news feed: item entries straight under the root.
 */
@Root(name = "news")
public class NewsHome {

	@ElementList(entry = "item", inline = true, required = false)
	private List<NewsItem> doc;

	public List<NewsItem> getDoc() {
		return doc;
	}

}
