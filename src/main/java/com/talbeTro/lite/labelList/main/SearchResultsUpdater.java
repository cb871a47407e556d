/*
 * Puts a search result cursor into a ListView. The first run wraps it in an ItemsAdapter bound
 * through the activity's adapter; later runs swap the cursor into the list's existing adapter.
 */
package com.talbeTro.lite.labelList.main;

import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.lite.ItemsAdapter;
import com.talbeTro.lite.db.AbcCursor;

/**
 * Shows a new search result in the search screen's list.
 */
public class SearchResultsUpdater implements Runnable {

	private final LabelListSearchActivity activity;
	private final AbcCursor cursor;
	private final ListView list;

	public SearchResultsUpdater(LabelListSearchActivity activity, AbcCursor cursor, ListView list) {
		this.activity = activity;
		this.cursor = cursor;
		this.list = list;
	}

	@Override
	public void run() {
		// The cast requires the list's adapter to be a SimpleCursorAdapter.
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) list.getAdapter();
		if (adapter == null) {
			list.setAdapter(new ItemsAdapter(activity, cursor, activity.adapter, true));
		} else {
			// changeCursor closes the previous result cursor.
			adapter.changeCursor(cursor);
		}
	}
}
