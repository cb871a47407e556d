/*
 * Base class for the two list panes: it wraps the list view from PersistentListFragment inside a
 * title layout with a sort button and holds the current filter. Subclasses supply how a filter is
 * created and persisted and whether they are in label mode. requeryCursor adopts a non-null filter
 * before subclasses run their own queries.
 */
package com.talbeTro.lite.labelList.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talbeTro.R;
import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.utils.PersistentListFragment;

public abstract class ListWithTitleFragment extends PersistentListFragment
	implements Reloadable {

	protected Filter currentFilter;
	
	protected TextView titleView;
	
	private View sortButton;

	CheckBox checkBox;

	protected abstract Filter createFilter();

	protected abstract void applyFilter(Filter filter, boolean checked);

	protected abstract boolean isLabelMode();

	protected abstract boolean hasSortOrder();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single choice keeps one checked row, which the subclasses read through
		// getCheckedItemPosition.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View listFragment=super.onCreateView(inflater, container, savedInstanceState);
		
		View listTitle = inflater.inflate(R.layout.list_title, container, false);
		
		sortButton = listTitle.findViewById(R.id.sort);
		titleView = (TextView) listTitle.findViewById(R.id.title);
		// Called during view creation, before any selection; ItemsListFragment returns null here
		// until a type or label is chosen.
		currentFilter = createFilter();
		sortButton.setOnClickListener(new SortClickListener(this));		
		FrameLayout wrap=(FrameLayout) listTitle.findViewById(R.id.list_wrap);
		
		// The list view is placed inside list_wrap, and the title layout is returned as the
		// fragment's root view.
		wrap.addView(listFragment);
		
		return listTitle;
	}
	
	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb,
			Filter filter) {
		// A null filter keeps the current filter and saves nothing; the checked flag passed on is
		// false when checkBox is null.
		if(filter!=null){
			currentFilter=filter;
			applyFilter(filter,checkBox != null ? checkBox.isChecked()
					:false);
		}
	}

	/**
	 * Shows the new cursor and closes the one it replaces, which the activity no longer manages.
	 */
	protected final void swapCursor(SimpleCursorAdapter adapter, Cursor cursor) {
		final Cursor old = adapter.swapCursor(cursor);
		// The old cursor is null on the first swap, so there is nothing to release.
		if (old != null) {
			getActivity().stopManagingCursor(old);
			old.close();
		}
	}

	
}
