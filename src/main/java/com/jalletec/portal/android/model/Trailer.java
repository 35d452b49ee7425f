package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A movie trailer: its title and the URL of the video.
 */
@Root(name = "trailer")
public class Trailer {

	@Element(required = false)
	private String title;

	@Element(required = false)
	private String link;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

}
