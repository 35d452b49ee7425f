/*
 * Maps a "root" XML document into a list of Previsione entries, an optional content string and an
 * optional Citta element. parseMeteoForegroundXML is the entry point that turns raw XML text into
 * this object through Simple XML.
 */
package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "root")
public class MeteoForeground {

	/**
	 * inline means each Previsione element sits directly under root, with no wrapping list
	 * element. Unlike the other two fields, this one is not marked optional.
	 */
	@ElementList(entry = "Previsione", inline = true)
	private List<Previsione> previsioni;

	@Element(required = false)
	private String content;

	@Element(name = "Citta", required = false)
	private Citta citta;

	public List<Previsione> getPrevisioni() {
		return previsioni;
	}

	public void setPrevisioni(List<Previsione> previsioni) {
		this.previsioni = previsioni;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public Citta getCitta() {
		return citta;
	}

	public void setCitta(Citta citta) {
		this.citta = citta;
	}

	/**
	 * Any parse error is only printed, and null is returned, so callers must check for null.
	 */
	public static MeteoForeground parseMeteoForegroundXML(String content) {
		Serializer serializer = new Persister();
		MeteoForeground meteoForegroundXML = null;
		try {
			meteoForegroundXML = serializer.read(MeteoForeground.class, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return meteoForegroundXML;
	}

}
