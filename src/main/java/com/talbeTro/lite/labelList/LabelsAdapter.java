/*
 * Serves an expandable list from a group cursor, with item_row as the layout at both levels.
 * CursorTreeAdapter asks getChildrenCursor for each group's children, and the two new...View
 * methods inflate the rows. Binding and click handling go to the activity's adapter, so these rows
 * look and act like those of the flat lists. A group differs from a child only by its left indent
 * and by the false flag it passes to bindView.
 */
package com.talbeTro.lite.labelList;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;

/**
 * Groups that each expand to the items they hold: labels to their items, contacts to their phone
 * numbers and email addresses. Rows are bound by the screen's ItemListener; a child's click
 * launches it.
 */
public class LabelsAdapter extends CursorTreeAdapter implements ExpandableListView.OnChildClickListener {

	private final GenericMainActivity activity;

	public LabelsAdapter(GenericMainActivity activity, AbcCursor groups) {
		// autoRequery is false, so content changes do not requery the cursor here; the updaters
		// swap in new cursors with changeCursor instead.
		super(groups, activity, false);
		this.activity = activity;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		AbcCursor group = (AbcCursor) groupCursor;
		// A group of type 3 reads the items held under its id, using the activity's preferences; a
		// group of any other type has its id passed to getContactItemsCursor.
		if (group.getType() == 3) {
			return activity.databaseHelper.getItems(activity, group.getId(), false, activity.preferences);
		}
		return activity.databaseHelper.getContactItemsCursor(group.getId());
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
		// Only the left side gets padding; the other three sides are set to 0, replacing any
		// padding the layout declares.
		row.setPadding(context.getResources().getDimensionPixelSize(R.dimen.group_indent), 0, 0, 0);
		return row;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		activity.adapter.bindView(view, (AbcCursor) cursor, false);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		activity.adapter.bindView(view, (AbcCursor) cursor, true);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		activity.adapter.launch(((AbcCursor) getChild(groupPosition, childPosition)).toItem());
		// Returning true marks the click as handled.
		return true;
	}
}
