package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A photo gallery: item entries, each with bigIMG, smallIMG, didascalia and title.
 */
@Root(name = "fotogallery")
public class Fotogallery {

	@ElementList(entry = "item", inline = true, required = false)
	private List<NewsItem> items;

	public List<NewsItem> getItems() {
		return items;
	}

}
