/*
 * Maps one item element of the news, video and gallery feeds, read by Simple XML, and offers an
 * md5 helper for hashing text such as links. Utils builds pages from these fields: newsToWeb takes
 * the first non-blank of testo, text and description for the body, and img4 before img3 for the
 * picture. videoToWeb takes description, testo, then text, and thumb before img3.
 */
package com.jalletec.portal.android.model;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One news, video or gallery item. Every element is optional and named after its field, so one
 * class reads the items of all the news feeds. linkMD5 and authorID are set by the parsers.
 */
@Root(name = "item")
public class NewsItem {
	/**
	 * Simple binds each element to the field of the same name. An absent element leaves the field
	 * null. The fields are public as well as having accessors.
	 */
	@Element(required = false)
	public String id;

	@Element(required = false)
	public String title;

	@Element(required = false)
	public String link;

	@Element(required = false)
	public String category;

	@Element(required = false)
	public String pubDate;

	/**
	 * Read from its own element; pubDate and pDate never fill each other.
	 */
	@Element(required = false)
	public String pDate;

	@Element(required = false)
	public String img;

	@Element(required = false)
	public String img3;

	@Element(required = false)
	public String img4;

	@Element(required = false)
	public String testo;

	@Element(required = false)
	public String description;

	@Element(required = false)
	public String subtitle;

	@Element(required = false)
	public String text;

	@Element(required = false)
	public String views;

	@Element(required = false)
	public String video;

	@Element(required = false)
	public String videoOrig;

	@Element(required = false)
	public String thumb;

	@Element(required = false)
	public String agency;

	@Element(required = false)
	public String type;

	@Element(required = false)
	public String cover;

	@Element(required = false)
	public String all;

	@Element(required = false)
	public String didascalia;

	@Element(required = false)
	public String smallIMG;

	@Element(required = false)
	public String bigIMG;

	/**
	 * Not annotated, so Simple neither reads nor requires it; it stays null until setLinkMD5 is
	 * called.
	 */
	public String linkMD5;

	public String authorID;

	/**
	 * Simple XML builds instances through this no-argument constructor.
	 */
	public NewsItem() {
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes, 32 characters; null for null input.
	 */
	public static String md5(String s) {
		if (s == null) return null;
		try {
			// Both the digest lookup and getBytes("UTF-8") declare checked exceptions, and those
			// are caught below, giving null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the 16 bytes as a positive number. "%032x" left-pads
			// with zeros: a digest whose first byte is 0x0a would print as "a..." with 31 digits
			// on its own, but comes out as "0a..." with 32.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getpDate() {
		return pDate;
	}

	public void setpDate(String pDate) {
		this.pDate = pDate;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoOrig() {
		return videoOrig;
	}

	public void setVideoOrig(String videoOrig) {
		this.videoOrig = videoOrig;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAll() {
		return all;
	}

	public void setAll(String all) {
		this.all = all;
	}

	public String getDidascalia() {
		return didascalia;
	}

	public void setDidascalia(String didascalia) {
		this.didascalia = didascalia;
	}

	public String getSmallIMG() {
		return smallIMG;
	}

	public void setSmallIMG(String smallIMG) {
		this.smallIMG = smallIMG;
	}

	public String getBigIMG() {
		return bigIMG;
	}

	public void setBigIMG(String bigIMG) {
		this.bigIMG = bigIMG;
	}

	public String getLinkMD5() {
		return linkMD5;
	}

	public void setLinkMD5(String linkMD5) {
		this.linkMD5 = linkMD5;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	/**
	 * Aliases of getBigIMG() and getSmallIMG(), as in FotogalleryItem.
	 */
	public String getImageBig() {
		return bigIMG;
	}

	public String getImageSmall() {
		return smallIMG;
	}

}
