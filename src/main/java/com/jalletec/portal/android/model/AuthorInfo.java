package com.jalletec.portal.android.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * The author_info element of a rubrica. Only text (HTML) and img come from the XML; name,
 * author_home and author are copied in from the rubrica by TimeLine.parseSectionRubricheXML.
 */
public class AuthorInfo implements Serializable {

	@Element(required = false)
	private String text;

	@Element(required = false)
	private String img;

	private String name;

	private String author_home;

	private String author;

	public String getText() {
		return text;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor_home() {
		return author_home;
	}

	public void setAuthor_home(String author_home) {
		this.author_home = author_home;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
