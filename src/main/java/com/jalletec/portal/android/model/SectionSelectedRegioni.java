/*
 * Maps a "doc" XML root with creation_date and wt attributes and an optional channel element
 * parsed as ChannelRegioni. It reads no id or istanza attribute.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "doc")
public class SectionSelectedRegioni {

    @Attribute(name="creation_date", required=false)
    private String lastUpdate;

    @Attribute(name="wt", required = false)
    private String wt;

    /**
     * The name is given explicitly, so renaming the field does not change the element read.
     */
    @Element(name = "channel",  required = false)
    private ChannelRegioni channel;

    public SectionSelectedRegioni() {
    }

    public ChannelRegioni getChannel() {
        return channel;
    }

    public void setChannel(ChannelRegioni channel) {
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

}
