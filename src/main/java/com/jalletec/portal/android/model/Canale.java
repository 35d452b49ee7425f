package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The canale element of a section feed: item entries straight under it.
 */
@Root(name = "canale")
public class Canale {

	@ElementList(entry = "item", inline = true, required = false)
	private List<NewsItem> items;

	public List<NewsItem> getItems() {
		return items;
	}

}
