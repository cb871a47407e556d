/*
 * Middle list pane that lists either the items of a selected dynamic label or all items of one
 * type. selectDynamicLabel and selectType each set one of selectedLabel or selectedType, clear the
 * other, and call refreshList, which rebuilds the filter, queries, swaps the cursor into the
 * adapter and sets the title. Row clicks and requeries push the checked row's item to the detail
 * fragment. A sort order is saved on the label itself or in preferences under the type code, with
 * key 100 used for labels that have no filter of their own.
 */
package com.talbeTro.lite.labelList.tablet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.R;
import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.ItemsAdapter;
import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.model.Label;
import com.talbeTro.lite.utils.view.ViewDecorator;

public class ItemsListFragment extends ListWithTitleFragment implements Reloadable{

	private SharedPreferences preferences;
	
	private DatabaseHelperBasic databaseHelper;

	private Label selectedLabel;
	
	private Short selectedType;
	
	private ItemListener itemBinder;
	

	
	/**
	 * With selectFirst, row 0 is checked and the first item is loaded into the detail pane;
	 * without it, any checked row is cleared.
	 */
	private void refreshList(final boolean selectFirst) {
		final ListView listView = getListView();
		final ListAdapter adapter = listView.getAdapter();
		// The type query sorts by the filter of the type or label now selected.
		currentFilter=createFilter();
		final AbcCursor cursor=queryItemsCursor();
		
		// The activity manages the cursor; swapCursor stops that management for the replaced
		// cursor before closing it.
		getActivity().startManagingCursor(cursor);
		
		if(adapter instanceof SimpleCursorAdapter){
			swapCursor((SimpleCursorAdapter)adapter, cursor);
		}else{
			// An adapter is created only on the first call; later calls swap the cursor into the
			// existing adapter.
			setListAdapter(new ItemsAdapter(getActivity(), cursor, itemBinder, true));
		}
		
		if(selectFirst){
			// The row is checked even for an empty cursor; the detail pane is loaded only when
			// moveToFirst finds a row.
			listView.setItemChecked(0, true);
			final ItemDetailFragment itemDetail=(ItemDetailFragment) getFragmentManager().findFragmentById(R.id.itemDetail);
			if(cursor.moveToFirst()){
				itemDetail.loadItem(cursor.getType(), cursor.getId());
			}
		}else{
			final int selected=listView.getCheckedItemPosition();
			if(selected!=ListView.INVALID_POSITION){
				listView.setItemChecked(selected, false);
			}
		}
		
		// A label's name takes precedence; type codes 0, 1, 2 and 7 map to tab titles, and any
		// other type leaves the title unchanged.
		if(selectedLabel!=null){
			titleView.setText(selectedLabel.getName());
		}else if(selectedType.shortValue()==0){
			titleView.setText(R.string.tab_Apps);
		}else if(selectedType.shortValue()==1){
			titleView.setText(R.string.tab_Bookmarks);
		}else if(selectedType.shortValue()==2){
			titleView.setText(R.string.tab_Contacts);
		}else if(selectedType.shortValue()==7){
			titleView.setText(R.string.tab_Shortcuts);
		}
	}

	private AbcCursor queryItemsCursor() {
		// Label mode queries by label id and does not pass currentFilter; type mode passes it.
		if(selectedLabel!=null){
			return databaseHelper.getItems(getActivity(), selectedLabel.getId().longValue()
					, false
					, preferences);
		}else{
			return databaseHelper.getItemsCursor(getActivity(), selectedType.shortValue(),preferences,currentFilter);
		}
	}

	@Override
	protected final Filter createFilter() {
		// Label mode uses the label's own filter or else the shared key 100; type mode loads under
		// the type code, for example 2 gives Filter.load(preferences, 2); with neither selected
		// the result is null.
		return selectedLabel != null ? (selectedLabel.getFilter() != null ? selectedLabel
				.getFilter() : Filter.load(preferences, (short) 100))
				: (selectedType != null ? Filter.load(preferences,
						selectedType.shortValue()) : null);
	}

	public final void selectDynamicLabel(final long id) {
		this.selectedLabel=databaseHelper.loadDynamicLabel(id);
		this.selectedType=null;
		refreshList(false);
	}

	@Override
	protected final void applyFilter(final Filter filter, boolean checked) {
		final short[] types = filter.getSortOrder();
		// When checked, the filter is kept on the label; otherwise the label's filter is cleared
		// and the order is saved under the shared key 100. updateLabel persists the label in both
		// cases. If neither label nor type is selected, nothing is saved.
		if (this.selectedLabel != null) {
			if (checked) {
				this.selectedLabel.setFilter(filter);
			} else {
				this.selectedLabel.setFilter(null);
				Filter.save(types,
						preferences, (short) 100);
			}
			databaseHelper.updateLabel(this.selectedLabel);
			
		} else if (this.selectedType != null) {
			Filter.save(types,
					this.preferences, selectedType.shortValue());
		}
	}

	public final void selectType(final short type) {
		this.selectedLabel=null;
		this.selectedType=Short.valueOf(type);
		refreshList(true);
	}

	@Override
	protected final boolean isLabelMode() {
		return selectedLabel!=null;
	}

	@Override
	protected final boolean hasSortOrder() {
		// Called only where selectedLabel is set, so it is meaningful only in label mode.
		return selectedLabel.getFilter()!=null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper = BrileLixApplication.getDatabaseHelper(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Created once and reused by each adapter that refreshList builds.
		itemBinder=new ItemBinder(this,getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view=super.onCreateView(inflater, container, savedInstanceState);
		return ViewDecorator.decorate(view);
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, long id) {
		super.onListItemClick(l, v, position, id);

		final ItemDetailFragment itemDetail=(ItemDetailFragment)getFragmentManager().findFragmentById(R.id.itemDetail);
		// The cursor adapter returns its cursor moved to this row, so the type and id are read
		// from it directly.
		final AbcCursor item=(AbcCursor) getListAdapter().getItem(position);
		itemDetail.loadItem(item.getType(), item.getId());
		
	}

	@Override
	public void reloadLayout() {
		// not needed
	}

	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb
			, Filter filter) {
		// The base class adopts and applies filter before the new query.
		super.requeryCursor(reloadAllApps, closeDb, filter);

		final AbcCursor cursor=queryItemsCursor();
		
		getActivity().startManagingCursor(cursor);
		
		final ListView listView = getListView();
		
		// The cast relies on refreshList having already installed an ItemsAdapter.
		final ItemsAdapter adapter=(ItemsAdapter) listView.getAdapter();
		swapCursor(adapter, cursor);
		
		final int selected=listView.getCheckedItemPosition();
		// The bound check handles a shrunken list: if row 5 was checked but only 3 rows remain,
		// the detail pane is left alone.
		if(selected!=ListView.INVALID_POSITION && selected < adapter.getCount()){
			final ItemDetailFragment itemDetail=(ItemDetailFragment)getFragmentManager().findFragmentById(R.id.itemDetail);
			final AbcCursor item=(AbcCursor) adapter.getItem(selected);
			// Reloads only when the checked row now holds a different item, avoiding a redundant
			// reload of the same item.
			if(itemDetail.getItemType()!=item.getType()
					|| itemDetail.getItemId()!=item.getId()){
				itemDetail.loadItem(item.getType(), item.getId());
			}
		}
		
	}
	
}
