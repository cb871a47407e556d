/*
 * Turns a click on a row into a launch. The row is looked up by its position in the list view,
 * read as an item, and handed to the ItemListener.
 */
package com.talbeTro.lite.labelList;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.db.AbcCursor;

/**
 * A click on a row of an item list launches the row's item.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

	private final ListView listView;
	private final ItemListener itemListener;

	public ItemClickListener(ListView listView, ItemListener itemListener, SharedPreferences preferences) {
		this.listView = listView;
		this.itemListener = itemListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the adapter's row object is an AbcCursor placed on the clicked row.
		itemListener.launch(((AbcCursor) listView.getItemAtPosition(position)).toItem());
	}
}
