package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The city lookup answer. The query URL is the one of the city search (MeteoRootListCity), which
 * may list several cities, so they are read as a list and getCity gives the first.
 */
@Root(name = "root")
public class MeteoRootCity {

	@ElementList(entry = "city", inline = true, required = false)
	private List<MeteoCity> cities;

	@Element(required = false)
	private String content;

	public MeteoRootCity() {
	}

	/**
	 * Null when the answer holds no city.
	 */
	public MeteoCity getCity() {
		return cities != null && cities.size() > 0 ? cities.get(0) : null;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

}
