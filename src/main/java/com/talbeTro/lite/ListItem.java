package com.talbeTro.lite;

/**
 * A label in a list of check boxes; checked says whether the item is in it.
 */
public class ListItem {
	public final long id;
	public final String name;
	public boolean checked;

	public ListItem(long id, String name, boolean checked) {
		this.id = id;
		this.name = name;
		this.checked = checked;
	}

	@Override
	public String toString() {
		return name;
	}
}
