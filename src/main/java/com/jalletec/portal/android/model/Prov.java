package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A province: its town name (city) and its abbreviation (sign), e.g. "Cagliari" and "CA".
 */
@Root(name = "prov")
public class Prov {

	@Attribute(required = false)
	private String city;

	@Attribute(required = false)
	private String sign;

	public Prov() {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
