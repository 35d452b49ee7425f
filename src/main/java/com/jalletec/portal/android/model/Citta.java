package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;

/**
 * The Citta element of the forecast: the city name, capitalised like the other forecast elements.
 */
public class Citta {

	@Element(name = "Nome", required = false)
	private String nome;

	public String getNome() {
		return nome;
	}

}
