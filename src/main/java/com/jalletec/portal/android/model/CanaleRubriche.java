package com.jalletec.portal.android.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One rubrica of the rubriche feed. Its items element holds the author's name, home key and
 * info next to the author's item entries.
 */
@Root(name = "canale")
public class CanaleRubriche {

	public static class Items {
		@Element(required = false)
		private String name;

		@Element(required = false)
		private String author_home;

		@Element(required = false)
		private String author;

		@Element(required = false)
		private AuthorInfo author_info;

		@ElementList(entry = "item", inline = true, required = false)
		private List<NewsItem> items;

		public String getName() {
			return name;
		}

		public String getAuthor_home() {
			return author_home;
		}

		public String getAuthor() {
			return author;
		}

		public AuthorInfo getAuthor_info() {
			return author_info;
		}

		public List<NewsItem> getItems() {
			return items;
		}
	}

	@Element(required = false)
	private Items items;

	public Items getItems() {
		return items;
	}

}
