/*
 * Search screen. onCreate reads the no-labels flag and an eight-slot array of item types from
 * preferences. If the activity was started by ACTION_SEARCH, onCreate also stores the query and
 * requeries. reloadItems either requeries the current cursor or runs a new query with the query,
 * filter, flag and types. The options popup builds its check boxes through the static factory
 * methods here, which read and change searchTypes.
 */
package com.talbeTro.lite.labelList.main;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.GenericMainActivity;
import com.talbeTro.lite.labelList.GenericMainListActivity;

public class LabelListSearchActivity extends GenericMainActivity {

	public LabelListSearchActivity() {
		super(LabelListType.SEARCH);
	}
	
	/**
	 * Each slot holds a type or -1 for "not selected"; a slot's default is its own index, so a
	 * fresh install searches types 0 to 3 and 7.
	 */
	short [] searchTypes;
	boolean noLabelsOnly;
	
	/**
	 * Set in onCreate; createCheckBox uses it, so no check box can be built before onCreate runs.
	 */
	private LayoutInflater inflater;
	
	/**
	 * The starting state comes from choosing between two layouts, not from setChecked; the
	 * listener is attached afterwards, so the starting state never fires it.
	 */
	final CheckBox createCheckBox(int text, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
		CheckBox checkBox;
		if (checked) checkBox = (CheckBox) inflater.inflate(R.layout.checkbox_search_options_checked, null);
		else checkBox =  (CheckBox) inflater.inflate(R.layout.checkbox_search_options, null);
		checkBox.setText(text);
		checkBox.setOnCheckedChangeListener(listener);
		return checkBox;
	}

	// a search type counts as selected unless its slot holds -1
	static CheckBox createSearchTypeCheckBox(LabelListSearchActivity activity, int text, int index) {
		return activity.createCheckBox(text, new SearchTypeCheckListener(activity, index), activity.searchTypes[index] != -1);
	}

	static CheckBox createNoLabelsCheckBox(LabelListSearchActivity activity, CompoundButton.OnCheckedChangeListener listener,
			boolean checked) {
		return activity.createCheckBox(R.string.Only_items_with_no_labels, listener, checked);
	}
	

	/**
	 * Stays null unless the activity was started with ACTION_SEARCH.
	 */
	private String query;
	private ListView resultList;

	private void queryItems(ListView resultList, Filter filter, boolean noLabels, short [] types) {
		AbcCursor itemsCursor = databaseHelper.getItems(this, query, false, preferences, filter, noLabels, types);
		startManagingCursor(itemsCursor);

		resultList.post(new SearchResultsUpdater(this, itemsCursor, resultList));
		
	}
    
	@Override
	protected final int getLayoutId() {
		return R.layout.search_layout;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return for request 180, even a cancelled one,
		// runs a full requery.
		if (requestCode == 180) {
			requeryCursor(true, false, null);
		}
	}
	
	@Override
	protected final void reloadItems(boolean dbOpen, Filter filter) {
		// On the first load there is no adapter yet, so a fresh query always runs.
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) resultList.getAdapter();
		
		if (adapter != null)  {
			Cursor oldCursor = adapter.getCursor();
			if (dbOpen) {
				// reuse the current cursor instead of running a new query
				resultList.post(new SearchResultsRequery(this, oldCursor, adapter));
				
			} else {
				// The activity stops tracking the old cursor before the new query replaces it.
				if (oldCursor != null) stopManagingCursor(oldCursor);
				queryItems(resultList, filter, noLabelsOnly, searchTypes);
			}
		} else queryItems(resultList, filter, noLabelsOnly, searchTypes);
	}
	
	
	@Override
	protected final void initViews() {

		resultList = (ListView) findViewById(android.R.id.list);

		GenericMainListActivity.setupListView(this, resultList, adapter, preferences);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = LayoutInflater.from(this);
		noLabelsOnly = preferences.getBoolean("SEARCH_ITEMS_NO_LABELS", false);
		
		// slots 4 to 6 hold -1 and are not searched
		searchTypes = new short [] { 
				(short) preferences.getInt("SEARCH_TYPES_0", 0),
				(short) preferences.getInt("SEARCH_TYPES_1", 1), 
				(short) preferences.getInt("SEARCH_TYPES_2", 2),
				(short) preferences.getInt("SEARCH_TYPES_3", 3),
				-1, -1, -1,
				(short) preferences.getInt("SEARCH_TYPES_7", 7),
		};
		
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);

			requeryCursor(true, false, null);

		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
		case R.id.menu_options:
			// The options popup is anchored to the first child of the action bar.
			new SearchOptionsPopup(this, getActionBarChild(0)).show();
			
			processed = true;
			break;

		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}
}
