/*
 * Puts a labels cursor into the labels screen's expandable list. The first run creates the
 * adapter, stores it in the activity's labelAdapter and makes it the child click listener; later
 * runs only swap the cursor.
 */
package com.talbeTro.lite.labelList.main;

import com.talbeTro.lite.db.AbcCursorWrapper;
import com.talbeTro.lite.labelList.LabelsAdapter;

/**
 * Shows a new labels cursor in the labels screen's list.
 */
public class LabelsListUpdater implements Runnable {

	private final LabelListLabelsActivity activity;
	private final AbcCursorWrapper cursor;

	public LabelsListUpdater(LabelListLabelsActivity activity, AbcCursorWrapper cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		if (activity.labelAdapter == null) {
			activity.labelAdapter = new LabelsAdapter(activity, cursor);
			activity.expandableList.setAdapter(activity.labelAdapter);
			activity.expandableList.setOnChildClickListener(activity.labelAdapter);
		} else {
			// The old cursor is released from the activity's management before changeCursor closes
			// it.
			activity.stopManagingCursor(activity.labelAdapter.getCursor());
			activity.labelAdapter.changeCursor(cursor);
		}
	}
}
