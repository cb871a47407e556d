package com.talbeTro.lite.db;

import android.database.Cursor;

/**
 * Reads a cursor without a type column, such as DatabaseHelperBasic.getLabelCursor's, as items of
 * one type.
 */
public class AbcCursorWrapper extends AbcCursor {

	private final short type;

	public AbcCursorWrapper(Cursor cursor, short type) {
		super(cursor);
		this.type = type;
	}

	@Override
	public short getType() {
		return type;
	}
}
