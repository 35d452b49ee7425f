/*
 * Maps a theater element of the theatre feeds. It holds an id attribute, an optional details block
 * with contact data, town, province and a Gps position, and an optional list of Movie entries.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A theatre: its id attribute, its details and, in the theatre feed, the movies it shows.
 */
@Root(name = "theater")
public class Theater {

	public static class Details {
		@Element(required = false)
		private String name;

		@Element(required = false)
		private String phone;

		@Element(required = false)
		private String address;

		@Element(required = false)
		private String town;

		/**
		 * Province abbreviation, e.g. "CA".
		 */
		@Element(required = false)
		private String county;

		/**
		 * Read from a gps element whose latitude and longitude are attributes.
		 */
		@Element(required = false)
		private Gps gps;

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}

		public String getTown() {
			return town;
		}

		public String getCounty() {
			return county;
		}

		public Gps getGps() {
			return gps;
		}
	}

	/**
	 * Any of id, details and movies is null when its attribute or element is absent.
	 */
	@Attribute(required = false)
	private String id;

	@Element(required = false)
	private Details details;

	/**
	 * Not inline, so the movie entries sit inside a wrapping movies element. Unlike Movie.screens
	 * this list has no initial value and stays null when that element is missing.
	 */
	@ElementList(entry = "movie", required = false)
	private List<Movie> movies;

	public String getId() {
		return id;
	}

	public Details getDetails() {
		return details;
	}

	public List<Movie> getMovies() {
		return movies;
	}

}
