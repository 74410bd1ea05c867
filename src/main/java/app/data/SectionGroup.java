/*
 * Mutable holder pairing a title with a raw item list, both null until set.
 */
package app.data;

import java.util.List;

public class SectionGroup {

	String title;
	List items;

	public List getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public void setItems(List value) {
		this.items = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}
}
