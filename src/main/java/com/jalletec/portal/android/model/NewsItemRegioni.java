/*
 * Maps one item of the regional feed with the same element names as NewsItem. The difference is
 * that img3 may repeat and is gathered into a list. It is a separate class, not a NewsItem
 * subclass, so it has no linkMD5, authorID or md5 helper. It cannot be passed where a NewsItem is
 * expected.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Item of the regional feed: the NewsItem elements, but img3 may repeat, so it is a list.
 */
@Root(name = "item")
public class NewsItemRegioni {
	/**
	 * Fields are private with getters only, so instances get their values only from parsing.
	 */
	@Element(required = false)
	private String id;

	@Element(required = false)
	private String title;

	@Element(required = false)
	private String link;

	@Element(required = false)
	private String category;

	@Element(required = false)
	private String pubDate;

	@Element(required = false)
	private String pDate;

	@Element(required = false)
	private String img;

	/**
	 * Inline with entry img3, so every img3 child directly under item is collected in document
	 * order. With none present the field stays null, not an empty list.
	 */
	@ElementList(entry = "img3", inline = true, required = false)
	private List<String> img3;

	@Element(required = false)
	private String img4;

	@Element(required = false)
	private String testo;

	@Element(required = false)
	private String description;

	@Element(required = false)
	private String subtitle;

	@Element(required = false)
	private String text;

	@Element(required = false)
	private String views;

	@Element(required = false)
	private String video;

	@Element(required = false)
	private String videoOrig;

	@Element(required = false)
	private String thumb;

	@Element(required = false)
	private String agency;

	@Element(required = false)
	private String type;

	@Element(required = false)
	private String cover;

	@Element(required = false)
	private String all;

	@Element(required = false)
	private String didascalia;

	@Element(required = false)
	private String smallIMG;

	@Element(required = false)
	private String bigIMG;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getCategory() {
		return category;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getpDate() {
		return pDate;
	}

	public String getImg() {
		return img;
	}

	/**
	 * Returns the field itself, which may be null, so callers must check before iterating.
	 */
	public List<String> getImg3() {
		return img3;
	}

	public String getImg4() {
		return img4;
	}

	public String getTesto() {
		return testo;
	}

	public String getDescription() {
		return description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getText() {
		return text;
	}

	public String getViews() {
		return views;
	}

	public String getVideo() {
		return video;
	}

	public String getVideoOrig() {
		return videoOrig;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAgency() {
		return agency;
	}

	public String getType() {
		return type;
	}

	public String getCover() {
		return cover;
	}

	public String getAll() {
		return all;
	}

	public String getDidascalia() {
		return didascalia;
	}

	public String getSmallIMG() {
		return smallIMG;
	}

	public String getBigIMG() {
		return bigIMG;
	}
}
