package com.talbeTro.lite.labelList;

import com.talbeTro.lite.ItemType;
import com.talbeTro.lite.filter.Filter;

/**
 * Queries a list screen's items in the filter's order and shows them through a new adapter.
 */
public class CursorLoaderRunnable implements Runnable {

	private final GenericMainListActivity activity;
	private final ItemType itemKind;
	private final Filter filter;

	public CursorLoaderRunnable(GenericMainListActivity activity, ItemType itemKind, Filter filter) {
		this.activity = activity;
		this.itemKind = itemKind;
		this.filter = filter;
	}

	@Override
	public void run() {
		activity.listView.setAdapter(GenericMainListActivity.createAdapter(activity, itemKind,
			activity.databaseHelper, activity.preferences, activity.adapter, filter));
	}
}
