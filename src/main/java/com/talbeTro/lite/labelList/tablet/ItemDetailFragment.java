/*
 * Shows the detail pane for one item in the tablet layout: its name, icon, star checkbox and two
 * lists that split all labels into those the item has and those it lacks. loadItem records the
 * requested type and id, reads the item through the database helper, fills both label adapters,
 * clears old extra views and then hands a callback to the item type's loader for type-specific
 * content. Toggling the star writes to the database, requeries whichever list pane is visible,
 * then loads the same item again. onCreate must have set databaseHelper and onCreateView must have
 * bound the views before loadItem is called.
 */
package com.talbeTro.lite.labelList.tablet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeTro.R;
import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.StarredTypes;
import com.talbeTro.lite.ItemFactory;
import com.talbeTro.lite.ItemType;
import com.talbeTro.lite.ListItem;
import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.DatabaseHelperBasic;

import java.util.ArrayList;

public class ItemDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, Reloadable{

	SharedPreferences preferences;
	
	DatabaseHelperBasic databaseHelper;
	
	private TextView nameView;
	private ImageView imageView;
	private ListView otherLabelsList;
	private ListView currentLabelsList;
	Button moveLeftButton;
	Button moveRightButton;

	private CheckBox starCheck;
	
	ArrayAdapter otherAdapter;
	ArrayAdapter currentAdapter;
	
	short itemType;
	long itemId;

	LinearLayout buttonsLayout;
	int layoutVersion;
	
	// collects the items of the adapter that are currently checked
	static ArrayList<ListItem> getCheckedItems(ArrayAdapter adapter){
		ArrayList<ListItem> checkedItems = new ArrayList<ListItem>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter entry is cast to ListItem, so an adapter holding other types throws
			// ClassCastException; the result keeps adapter order and is empty, not null, when
			// nothing is checked.
			ListItem item = (ListItem) adapter.getItem(i);
			if (item.checked) {
				checkedItems.add(item);
			}
		}
		return checkedItems;
	}
	
	/**
	 * Refreshes only the visible list pane: the label list if it is showing, otherwise the items
	 * list. Both fragments are looked up by id and are expected to exist in the layout.
	 */
	protected final void requeryLists(){
		LabelListFragment labelFrag=(LabelListFragment)getFragmentManager().findFragmentById(R.id.labels);
		if(!labelFrag.isHidden()){
			labelFrag.requeryCursor(false, true, null);
		}else{
			ItemsListFragment itemsListFrag=(ItemsListFragment)getFragmentManager().findFragmentById(R.id.items);
			itemsListFrag.requeryCursor(false, true, null);

		}
	}
	
	public final void loadItem(final short type, final long id) {
		
		// Stored before the query so getItemType and getItemId report the requested item even when
		// the cursor is null or has no row.
		this.itemType=type;
		this.itemId=id;
		
		AbcCursor cursor = databaseHelper.getItemCursor(getActivity(),type, id);
		
		if(cursor!=null) {

			try {
				if(cursor.moveToNext()) {

					// supportsStar is indexed directly by the type code, so type must be a valid
					// index into that array.
					if (StarredTypes.supportsStar[type]){
						
						starCheck.setVisibility(View.VISIBLE);
						
						// The listener is detached while the stored state is applied; otherwise
						// setChecked would call onCheckedChanged, which writes to the database and
						// calls loadItem again.
						starCheck.setOnCheckedChangeListener(null);
						starCheck.setChecked(cursor.isStarred());
						starCheck.setOnCheckedChangeListener(this);
					}else{
						starCheck.setVisibility(View.GONE);
					}
						
					ArrayList<ListItem> allLabels = databaseHelper.getAppsLabelList(id, type);
					
					ArrayList<ListItem> currentLabels = new ArrayList<ListItem>();
					ArrayList<ListItem> otherLabels = new ArrayList<ListItem>();

					// A checked flag from getAppsLabelList marks a label attached to the item; it
					// is cleared because the same flag then tracks the user's selection inside the
					// adapter. Example: A(checked), B gives current=[A, unchecked] and other=[B].
					for (ListItem label : allLabels) {
						if (label.checked) {
							label.checked=false;
							currentLabels.add(label);
						} else {
							otherLabels.add(label);
						}
					}

					// Each adapter gets the button paired with its list: the right button for the
					// current labels and the left button for the others.
					currentAdapter = new ItemAdapter(getActivity()
							, currentLabels
							, moveRightButton
					);
					currentLabelsList.setAdapter(currentAdapter);
					otherAdapter = new ItemAdapter(getActivity()
							, otherLabels
							, moveLeftButton);
					otherLabelsList.setAdapter(otherAdapter);

					imageView.setImageDrawable(ItemFactory.getDrawable(getActivity(), cursor));
					nameView.setText(cursor.getLabel());
				}

			} finally {
				// Runs even if a view update throws, so the cursor is closed on every path.
				cursor.close();
			}
			
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			// Removes children from index 1 until two remain, keeping the first and last. Example:
			// five children means index 1 is removed three times, leaving the original children 0
			// and 4.
			while(buttonsLayout.getChildCount()>2){
				buttonsLayout.removeViewAt(1);
			}
			
			layoutVersion=1;
			
			final ItemLoadCallback callback =new ItemLoadCallback(this, inflater);
			
			// Runs whenever the cursor is non-null, even when it held no row.
			ItemType.getType(type).load(callback, databaseHelper, id);
			
		}
	}

	public final short getItemType() {
		return itemType;
	}

	public final long getItemId() {
		return itemId;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The list is refreshed after the write so that it shows the new star state. Refreshing the
		// lists shows the selected label in the detail pane: the item is shown again.
		final short type = itemType;
		final long id = itemId;
		databaseHelper.updateStarred(getActivity(), type, id, isChecked);
		// The list requery comes first; an items-list requery may itself call loadItem if its
		// checked row points at a different item.
		requeryLists();
		loadItem(type, id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper and preferences are fetched here, before any view exists, and are shared by
		// every later call.
		databaseHelper = BrileLixApplication.getDatabaseHelper(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater
			, final ViewGroup container, Bundle savedInstanceState) {
		
		View itemDetail = inflater.inflate(R.layout.item_detail, container, false);
		
		nameView = (TextView) itemDetail.findViewById(R.id.name);
		imageView = (ImageView) itemDetail.findViewById(R.id.image);
		currentLabelsList = (ListView) itemDetail
				.findViewById(R.id.current_labels);
		otherLabelsList = (ListView) itemDetail
				.findViewById(R.id.other_labels);
		moveLeftButton = (Button) itemDetail.findViewById(R.id.move_left);
		moveRightButton = (Button) itemDetail.findViewById(R.id.move_right);
		buttonsLayout = (LinearLayout) itemDetail.findViewById(R.id.buttons_layout);
		
		starCheck=(CheckBox) itemDetail.findViewById(R.id.starCheck);
		
		// Both move listeners hold this fragment rather than a fixed item, so they act on whatever
		// item is loaded at click time.
		moveRightButton.setOnClickListener(new MoveRightListener(this));
		moveLeftButton.setOnClickListener(new MoveLeftListener(this));
		
		return itemDetail;
	}

	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb,
			Filter filter) {
		
		// The arguments are ignored; a requery here only refreshes the visible list pane.
		requeryLists();			
		
	}

	@Override
	public void reloadLayout() {
	}
}
