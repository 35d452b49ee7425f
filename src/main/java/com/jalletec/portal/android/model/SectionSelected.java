/*
 * Maps a "doc" XML root whose attributes id, creation_date, wt and istanza become strings. Its
 * optional channel child is parsed into Channel. Every part is optional, so any of them may be
 * null after reading.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "doc")
public class SectionSelected {

    @Attribute(name="id", required=false)
    private String mId;

    /**
     * The creation_date attribute is stored under lastUpdate as a raw string.
     */
    @Attribute(name="creation_date", required=false)
    private String lastUpdate;

    @Attribute(name="wt", required = false)
    private String wt;

    /**
     * The XML element name comes from the field name, channel.
     */
    @Element(required = false)
    private Channel channel;
    
    @Attribute(name="istanza", required = false)
    private String istanza;

    public SectionSelected() {
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getId() {
        return mId;
    }
    
    public String getIstanza() {
		return istanza;
	}

    public void setId(String id) {
        this.mId = id;
    }
    
    public void setIstanza(String istanza) {
		this.istanza = istanza;
	}
    
}
