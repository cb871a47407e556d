/*
 * Left pane listing labels, queried as items of type code 3. On resume and on requery it refreshes
 * the list, keeps the checked row or defaults to the first row, and selectLabel then shows that
 * label's items in the items pane and the label itself in the detail pane. While hidden, a refresh
 * is forwarded to the items list instead. The intent extras "type" and "id" let the first
 * selection open a specific item instead of the label.
 */
package com.talbeTro.lite.labelList.tablet;

import android.content.Intent;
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
import com.talbeTro.lite.updatereceiver.AlarmScheduler;
import com.talbeTro.lite.utils.view.ViewDecorator;

public class LabelListFragment extends ListWithTitleFragment implements Reloadable{

	private SharedPreferences preferences;
	
	private DatabaseHelperBasic databaseHelper;
	
	private ItemListener labelBinder;
	
	private void refreshLabels() {
		if(!isHidden()){
			final ListAdapter adapter = getListView().getAdapter();
				final AbcCursor cursor=databaseHelper.getItemsCursor(getActivity()
						,(short) 3,preferences, currentFilter);
				getActivity().startManagingCursor(cursor);
				if(adapter instanceof SimpleCursorAdapter){
					swapCursor((SimpleCursorAdapter)adapter, cursor);
				}else{
					setListAdapter(new ItemsAdapter(getActivity(),cursor, labelBinder,true));
				}
				int selected=getListView().getCheckedItemPosition();
				// With no label yet there is nothing to select.
				if(cursor.getCount()==0){
					return;
				}
				// No row is checked yet, so the first row is checked and selected.
				if(selected==ListView.INVALID_POSITION){
					getListView().setItemChecked(0, true);
					selected=0;
				}
				
				// The adapter's row id is used as the label id.
				selectLabel(getListAdapter().getItemId(selected));
				
		}else{
			ItemsListFragment itemsList=(ItemsListFragment) getFragmentManager().findFragmentById(R.id.items);
			itemsList.requeryCursor(false, true, null);
		}
	}

	@Override
	protected final Filter createFilter() {
		return Filter.load(preferences, (short) 3);
	}

	public final void selectLabel(final long id) {

		// The items pane is switched to the label before the detail pane is loaded.
		final ItemsListFragment itemsList=(ItemsListFragment) getFragmentManager().findFragmentById(R.id.items);
		itemsList.selectDynamicLabel(id);
		
		final Intent activityIntent=getActivity().getIntent();
		
		final ItemDetailFragment itemDetail=(ItemDetailFragment)getFragmentManager().findFragmentById(R.id.itemDetail);
		
		final short type=activityIntent.getShortExtra("type", (short)-1);
		final long itemId=activityIntent.getLongExtra("id", -1L);

		// An item requested through the intent wins over the label; otherwise the detail pane
		// shows the label itself.
		if(type!=-1 && itemId!=-1L){
			
			// Only the type extra is reset, which is enough to make later calls take the else
			// branch, so the intent item is opened once.
			activityIntent.putExtra("type", (short)-1);
		
			// The item id is narrowed to int for the alarm.
			AlarmScheduler.scheduleAlarm(getActivity(), (int)itemId);
			
			itemDetail.loadItem(type,itemId);
		}else{
			itemDetail.loadItem((short) 3, id);
		}
	}
	
	

	@Override
	protected final void applyFilter(final Filter filter, boolean checked) {
		// The checked flag is ignored; the sort order is always saved under type code 3.
		Filter.save(filter.getSortOrder(), preferences, (short) 3);
	}

	@Override
	protected final boolean isLabelMode() {
		return false;
	}

	@Override
	protected final boolean hasSortOrder() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper = BrileLixApplication.getDatabaseHelper(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		labelBinder = new LabelBinder(this, getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view=super.onCreateView(inflater, container, savedInstanceState);
		// titleView exists because the base onCreateView has just inflated the title layout.
		titleView.setText(R.string.tab_Labels);
		return ViewDecorator.decorate(view);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectLabel(id);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-queries the labels and reselects a label.
		refreshLabels();
	}

	@Override
	public void reloadLayout() {
		//not needed
	}

	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb,
			Filter filter) {
		super.requeryCursor(reloadAllApps, closeDb, filter);
		refreshLabels();
	}

	
}
