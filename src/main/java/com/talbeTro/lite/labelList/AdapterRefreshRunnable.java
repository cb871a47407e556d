package com.talbeTro.lite.labelList;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.filter.Filter;

/**
 * Refreshes a list screen's adapter: the items of the screen's type are read again, in its sort
 * order, and replace the shown cursor.
 */
public class AdapterRefreshRunnable implements Runnable {

	private final GenericMainListActivity activity;
	private final Cursor cursor;
	private final SimpleCursorAdapter adapter;

	public AdapterRefreshRunnable(GenericMainListActivity activity, Cursor cursor, SimpleCursorAdapter adapter) {
		this.activity = activity;
		this.cursor = cursor;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		AbcCursor fresh = activity.databaseHelper.getItemsCursor(activity,
			(short) activity.mode.getItemKind().ordinal(), activity.preferences, new Filter(activity.sortOrder));
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
		}
		activity.startManagingCursor(fresh);
		adapter.changeCursor(fresh);
	}
}
