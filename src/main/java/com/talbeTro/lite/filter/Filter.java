package com.talbeTro.lite.filter;

import android.content.SharedPreferences;

import com.talbeTro.lite.sort.SortState;

import java.util.Arrays;

/**
 * A sort order: sort keys (SortState.NAME, STARRED, TYPE) by priority. It is stored in the
 * preferences under a key of its own, such as a list mode's ordinal or an item type code.
 */
public class Filter {

	/** Starred items first, then by name. */
	public static final Filter DEFAULT = new Filter(new short[] {SortState.STARRED, SortState.NAME});

	private final short[] sortOrder;

	public Filter(short[] sortOrder) {
		this.sortOrder = sortOrder;
	}

	public short[] getSortOrder() {
		return sortOrder;
	}

	/** This order with key first, moved or added; the other keys keep their order after it. */
	public Filter withFirst(short key) {
		short[] order = new short[sortOrder.length + 1];
		order[0] = key;
		int length = 1;
		for (short k : sortOrder) {
			if (k != key) {
				order[length++] = k;
			}
		}
		return new Filter(Arrays.copyOf(order, length));
	}

	/** The saved order under key, or an empty one when none was saved. */
	public static Filter load(SharedPreferences prefs, short key) {
		return new Filter(SortState.parse(prefs.getString("filter_" + key, "")));
	}

	public static void save(short[] sortOrder, SharedPreferences prefs, short key) {
		prefs.edit().putString("filter_" + key, SortState.join(sortOrder)).apply();
	}
}
