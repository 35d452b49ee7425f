package com.jalletec.portal.android.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A movie: in the theatre feed with its screens, in the movie feed with its details. length is
 * the running time in minutes, as digits.
 */
@Root(name = "movie")
public class Movie {

	public static class Details {
		@ElementList(entry = "trailer", required = false)
		private List<Trailer> trailers;

		public List<Trailer> getTrailers() {
			return trailers;
		}
	}

	@Attribute(required = false)
	private String id;

	@Element(required = false)
	private String name;

	@Element(required = false)
	private String image;

	@Element(required = false)
	private String length;

	// Empty, not null, when the movie has no screens element.
	@ElementList(entry = "screen", required = false)
	private List<Screen> screens = new ArrayList<Screen>();

	@Element(required = false)
	private Details details;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getLength() {
		return length;
	}

	public List<Screen> getScreens() {
		return screens;
	}

	public Details getDetails() {
		return details;
	}

}
