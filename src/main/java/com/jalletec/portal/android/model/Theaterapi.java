package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;

/**
 * Root of the three theatre feeds: the theatre list (area and theaters), one theatre with its
 * movies (theater) and one movie with its details (movie). Each feed fills only its own fields.
 */
@Root(name = "theaterapi")
public class Theaterapi {

	/**
	 * The town or province the theatre list is for, as the element text.
	 */
	public static class Area {
		@Text(required = false)
		private String value;

		public String getValue() {
			return value;
		}
	}

	@Element(required = false)
	private String content;

	@Element(required = false)
	private Area area;

	@ElementList(entry = "theater", required = false)
	private List<Theater> theaters;

	@Element(required = false)
	private Theater theater;

	@Element(required = false)
	private Movie movie;

	public Theaterapi() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Area getArea() {
		return area;
	}

	public List<Theater> getTheaters() {
		return theaters;
	}

	public Theater getTheater() {
		return theater;
	}

	public Movie getMovie() {
		return movie;
	}

	/**
	 * Returns null instead of throwing when the XML cannot be read; the exception is only printed.
	 */
	public static Theaterapi parseTheaterCityXML(String content) {
		Serializer serializer = new Persister();
		Theaterapi theaterapi = null;
		try {
			theaterapi = serializer.read(Theaterapi.class, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theaterapi;
	}

}
