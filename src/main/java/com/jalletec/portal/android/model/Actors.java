package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The actors element of a Cast: actor entries, one name each.
 */
public class Actors {

	@ElementList(entry = "actor", inline = true, required = false)
	private List<String> actor;

}
