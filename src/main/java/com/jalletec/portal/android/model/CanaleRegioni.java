package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The canale element of the regional feed: item entries straight under it.
 */
@Root(name = "canale")
public class CanaleRegioni {

	@ElementList(entry = "item", inline = true, required = false)
	private List<NewsItemRegioni> items;

	public List<NewsItemRegioni> getItems() {
		return items;
	}

}
