/*
 * Shows labels in an expandable list that has a context menu. reloadItems wraps the filtered label
 * cursor in an AbcCursorWrapper tagged with type 3, passes it to the activity to manage and posts
 * a LabelsListUpdater to the list. The plus menu item opens the edit-label dialog; every other
 * menu item goes to the superclass.
 */
package com.talbeTro.lite.labelList.main;

import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.talbeTro.R;
import com.talbeTro.lite.EditLabelDialog;
import com.talbeTro.lite.db.AbcCursorWrapper;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.GenericMainActivity;
import com.talbeTro.lite.labelList.LabelsAdapter;

public class LabelListLabelsActivity extends GenericMainActivity {
	
	public LabelListLabelsActivity() {
		super(LabelListType.LABELS);
	}

	
	ExpandableListView expandableList;
	LabelsAdapter labelAdapter;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.expandable_list_with_toolbar;
	}
	
	
	@Override
	protected final void reloadItems(boolean dbOpen, Filter filter) {
		AbcCursorWrapper cursor = new AbcCursorWrapper(databaseHelper.getLabelCursor(filter), (short) 3);
		startManagingCursor(cursor);
		  
	    // The list comes from initViews, so initViews must have run before any reload.
	    expandableList.post(new LabelsListUpdater(this, cursor));
	}
	
	@Override
	protected final void initViews() {
		expandableList = (ExpandableListView) findViewById(android.R.id.list);
	    expandableList.setItemsCanFocus(true);
	    
	    // With the list registered, a long press on a row builds a context menu through the
	    // activity's context-menu callbacks.
	    registerForContextMenu(expandableList);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
		case R.id.menu_plus:
			EditLabelDialog.Companion.show(this);
			processed = true;
			break;

		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}
	
}
