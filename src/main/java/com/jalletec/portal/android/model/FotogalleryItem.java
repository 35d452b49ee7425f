/*
 * Maps one gallery entry from XML with Simple XML: three optional string elements are bound to
 * public fields, and getImageBig, getImageSmall and getText return the same values as getBigIMG,
 * getSmallIMG and getDidascalia.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * required = false on each element lets a document leave out any of them; a missing element leaves
 * its field null.
 */
@Root(name = "rss")
public class FotogalleryItem {

	@Element(required = false)
	public String didascalia;

	@Element(required = false)
	public String smallIMG;

	@Element(required = false)
	public String bigIMG;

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

	public String getImageBig() {
		return bigIMG;
	}

	public String getImageSmall() {
		return smallIMG;
	}

	public String getText() {
		return didascalia;
	}

}
