package com.talbeTro.lite.labelList.main;

import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.labelList.LabelsAdapter;

/**
 * Shows a new contacts cursor in the contacts screen's list; each contact expands to its numbers
 * and emails.
 */
public class ContactsListUpdater implements Runnable {

	private final LabelListContactsActivity activity;
	private final AbcCursor cursor;

	public ContactsListUpdater(LabelListContactsActivity activity, AbcCursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		LabelsAdapter adapter = (LabelsAdapter) activity.expandableList.getExpandableListAdapter();
		if (adapter == null) {
			adapter = new LabelsAdapter(activity, cursor);
			activity.expandableList.setAdapter(adapter);
			activity.expandableList.setOnChildClickListener(adapter);
		} else {
			activity.stopManagingCursor(adapter.getCursor());
			adapter.changeCursor(cursor);
		}
	}
}
