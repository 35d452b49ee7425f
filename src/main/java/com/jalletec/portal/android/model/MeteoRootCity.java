package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The city lookup answer. The query URL is the one of the city search (MeteoRootListCity), which
 * may list several cities, so they are read as a list and getCity gives the first. An answer with
 * no city does not read, so the lookup gives null as its callers expect.
 */
@Root(name = "root")
public class MeteoRootCity {

	@ElementList(entry = "city", inline = true)
	private List<MeteoCity> cities;

	@Element(required = false)
	private String content;

	public MeteoRootCity() {
	}

	public MeteoCity getCity() {
		return cities.get(0);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

}
