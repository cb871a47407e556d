/*
 * Shows the CONTACTS type in an expandable list with focusable items and fast scrolling. initViews
 * must run before reloadItems, because reloadItems posts to the list that initViews looks up.
 */
package com.talbeTro.lite.labelList.main;

import android.widget.ExpandableListView;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.GenericMainActivity;

public class LabelListContactsActivity extends GenericMainActivity {

	public LabelListContactsActivity() {
		super(LabelListType.CONTACTS);
	}
	
	ExpandableListView expandableList;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.expandable_list_with_toolbar;
	}
	
	@Override
	protected final void reloadItems(boolean dbOpen, Filter filter) {
		AbcCursor cursor = databaseHelper.getItemsCursor(this, (short) 2, preferences, filter);
		startManagingCursor(cursor);
		startManagingCursor(cursor);

		// Posting defers the adapter update to the list's UI thread queue, after the current
		// message finishes.
		expandableList.post(new ContactsListUpdater(this, cursor));
	}
	
	@Override
	protected final void initViews() {
		expandableList = (ExpandableListView) findViewById(android.R.id.list);
		expandableList.setItemsCanFocus(true);
		expandableList.setFastScrollEnabled(true);
	}
	
}
