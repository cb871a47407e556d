/*
 * Wraps a cursor of item rows. of() copies a list of items into an in-memory cursor, and toItem
 * turns the current row back into an item.
 */
package com.talbeTro.lite.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;

import java.util.List;

/**
 * A cursor of items with the columns of COLUMNS, read one row at a time as an item.
 */
public class AbcCursor extends CursorWrapper {

	/**
	 * of() writes each row's values in this order.
	 */
	public static final String[] COLUMNS = {"_id", "type", "label", "starred", "data", "contact_type"};

	public AbcCursor(Cursor cursor) {
		super(cursor);
	}

	public static AbcCursor of(List<BaseItem> items) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS, items.size());
		for (BaseItem item : items) {
			// Starred is stored as 1 or 0, and contact_type as 0 for items that are not contact
			// numbers or emails.
			cursor.addRow(new Object[] {item.getId(), item.getType(), item.getLabel(),
				item.isStarred() ? 1 : 0, item.getData(),
				item instanceof AbcContactDirectItem ? ((AbcContactDirectItem) item).getContactType() : 0});
		}
		return new AbcCursor(cursor);
	}

	/**
	 * toItem reads the type through this method, so a subclass can supply a fixed type for cursors
	 * without a type column.
	 */
	public short getType() {
		return getShort(getColumnIndexOrThrow("type"));
	}

	public long getId() {
		return getLong(getColumnIndexOrThrow("_id"));
	}

	public String getLabel() {
		return getString(getColumnIndexOrThrow("label"));
	}

	public boolean isStarred() {
		return getInt(getColumnIndexOrThrow("starred")) != 0;
	}

	public String getData() {
		// Unlike the other getters, a missing data column gives null instead of throwing.
		int index = getColumnIndex("data");
		return index == -1 ? null : getString(index);
	}

	/** The item of the current row. */
	public BaseItem toItem() {
		short type = getType();
		// Types 4 to 6 are phone numbers and emails; a row of type 6 becomes an
		// AbcContactDirectItem that also carries its contact_type.
		if (type >= 4 && type <= 6) {
			return new AbcContactDirectItem(getId(), type, getLabel(), isStarred(), getData(),
				getInt(getColumnIndexOrThrow("contact_type")));
		}
		return new BaseItem(getId(), type, getLabel(), isStarred(), getData());
	}
}
