package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A category entry of the video feed: its name and the URL of its own video feed.
 */
@Root(name = "category")
public class VideoCategory {

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String feedURL;

	public String getName() {
		return name;
	}

	public String getFeedURL() {
		return feedURL;
	}

}
