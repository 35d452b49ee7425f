/*
 * Maps a channel element, reading its author and author_home attributes into two strings and an
 * optional canale child into a Canale. Each is left null when absent.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "channel")
public class Channel {
	/* Optional attributes of the channel element */
	@Attribute(required = false)
	private String author;
	/**
	 * The attribute name author_home differs from the field name, so the explicit name is needed
	 * for it to bind.
	 */
	@Attribute(required = false, name = "author_home")
	private String authorHome;

	@Element(required = false)
	private Canale canale;
	
	/* Getters and Setters */
	
	public Canale getCanale() {
		return canale;
	}

	public void setCanale(Canale canale) {
		this.canale = canale;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorHome() {
		return authorHome;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorHome(String authorHome) {
		this.authorHome = authorHome;
	}
	
}
