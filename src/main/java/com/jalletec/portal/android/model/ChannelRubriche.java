/*
 * Binds a channel element whose repeated canale children sit directly inside it, because the list
 * is inline, and collects them into a list of CanaleRubriche.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel")
public class ChannelRubriche {
	@ElementList(entry = "canale", inline=true, required=false)    
	private List<CanaleRubriche> canali;

	public List<CanaleRubriche> getCanali() {
		return canali;
	}

	public void setCanali(List<CanaleRubriche> canali) {
		this.canali = canali;
	}

}
