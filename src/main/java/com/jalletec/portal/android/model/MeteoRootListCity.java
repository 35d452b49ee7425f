/*
 * Maps a "root" document made of repeated city children into a list of MeteoCity.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "root")
public class MeteoRootListCity {

	/**
	 * Optional, so the list stays null when there are no city entries.
	 */
	@ElementList(entry = "city", inline = true, required = false)
	private List<MeteoCity> cities;

	public List<MeteoCity> getCities() {
		return cities;
	}

	public void setCities(List<MeteoCity> cities) {
		this.cities = cities;
	}
	
	
	
}
