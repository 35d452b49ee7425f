/*
 * Maps the video home XML, whose root element is doc, onto Simple XML annotated fields: a category
 * list, three optional item lists and an optional last_update attribute.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="doc")
public class VideoHome {
	
	/**
	 * Required by default, so a document without it makes Persister.read throw and
	 * parseVideoHomeXML keeps no results.
	 */
	@ElementList(entry="category")
	private List<VideoCategory> categories;
	
	/**
	 * When absent this stays null, and parseVideoHomeXML stores that null as its results, making
	 * count() 0.
	 */
	@ElementList(required=false)
	private List<NewsItem> inEvidenza;
	
	@ElementList(required=false)
	private List<NewsItem> vistiOra;
	
	@ElementList(required=false)
	private List<NewsItem> piuVisti;
	
	/**
	 * Stays 0 when the attribute is absent.
	 */
	@Attribute(name="last_update", required=false)
	private int lastUpdate;

	public List<VideoCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<VideoCategory> categories) {
		this.categories = categories;
	}

	public List<NewsItem> getInEvidenza() {
		return inEvidenza;
	}

	public void setInEvidenza(List<NewsItem> inEvidenza) {
		this.inEvidenza = inEvidenza;
	}

	public List<NewsItem> getVistiOra() {
		return vistiOra;
	}

	public void setVistiOra(List<NewsItem> vistiOra) {
		this.vistiOra = vistiOra;
	}

	public List<NewsItem> getPiuVisti() {
		return piuVisti;
	}

	public void setPiuVisti(List<NewsItem> piuVisti) {
		this.piuVisti = piuVisti;
	}

	public int getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(int lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
