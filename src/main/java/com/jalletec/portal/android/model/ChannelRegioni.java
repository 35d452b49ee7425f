/*
 * Binds a channel element whose optional canale child is read as CanaleRegioni rather than Canale.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "channel")
public class ChannelRegioni {
	@Element(name ="canale", required = false)
	private CanaleRegioni canale;

	public CanaleRegioni getCanale() {
		return canale;
	}

	public void setCanale(CanaleRegioni canale) {
		this.canale = canale;
	}
}
