package com.talbeTro.lite;

/**
 * One entry of a label, as the drawer moves it around.
 */
public class ItemInfo {
	public final long id;
	public final short type;

	public ItemInfo(long id, short type) {
		this.id = id;
		this.type = type;
	}
}
