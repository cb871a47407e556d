package com.talbeTro.lite.labelList.main;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the shown search result without searching again: the same items, read anew (names,
 * stars), in the same order; items gone meanwhile drop out.
 */
public class SearchResultsRequery implements Runnable {

	private final LabelListSearchActivity activity;
	private final Cursor cursor;
	private final SimpleCursorAdapter adapter;

	public SearchResultsRequery(LabelListSearchActivity activity, Cursor cursor, SimpleCursorAdapter adapter) {
		this.activity = activity;
		this.cursor = cursor;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		AbcCursor shown = (AbcCursor) cursor;
		List<BaseItem> items = new ArrayList<BaseItem>();
		for (int i = 0; shown.moveToPosition(i); i++) {
			BaseItem item = activity.databaseHelper.getItemCursor(shown.getType(), shown.getId());
			if (item != null) {
				items.add(item);
			}
		}
		AbcCursor fresh = AbcCursor.of(items);
		activity.stopManagingCursor(cursor);
		activity.startManagingCursor(fresh);
		adapter.changeCursor(fresh);
	}
}
