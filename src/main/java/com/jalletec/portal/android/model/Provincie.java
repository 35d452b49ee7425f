package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The province list of res/raw/prov_it.xml: prov entries straight under the root.
 */
@Root(name = "provincie")
public class Provincie {

	@ElementList(entry = "prov", inline = true, required = false)
	private List<Prov> prov;

	public List<Prov> getProv() {
		return prov;
	}

}
