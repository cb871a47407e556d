/*
 * Lets the user edit which static labels one item belongs to. open records the item's id, type and
 * title and shows the dialog; create builds the list and its adapter, and prepare refills them
 * from getAppsLabelList. Each tick is written to the database at once, and dismissing asks a
 * Reloadable activity to requery. saveState and restoreState carry the item across recreation so
 * prepare can reload it.
 */
package com.talbeTro.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talbeTro.R;
import com.talbeTro.lite.db.AppLabelDao;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.dialogs.AppDialog;

import java.util.List;

/**
 * One item's static labels to tick: ticking a label puts the item in it, unticking takes it out.
 */
public class ItemLabelDialog extends AppDialog {

	private long itemId;
	private short itemType;
	private String title;
	private ListView list;
	private ArrayAdapter<ListItem> labels;

	public ItemLabelDialog(Activity activity, int id) {
		super(activity, id);
	}

	public void open(long id, short type, String title) {
		this.itemId = id;
		this.itemType = type;
		this.title = title;
		show();
	}

	@Override
	public Dialog create() {
		labels = new ArrayAdapter<ListItem>(activity, android.R.layout.simple_list_item_multiple_choice);
		list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(labels);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long rowId) {
				ListItem label = labels.getItem(position);
				// The ListView has already toggled the row, so this reads the new state.
				label.checked = list.isItemChecked(position);
				DatabaseHelperBasic db = BrileLixApplication.getDatabaseHelper(activity);
				if (label.checked) {
					AppLabelDao.insert(db.getDb(), itemId, itemType, label.id);
				} else {
					AppLabelDao.delete(db.getDb(), itemId, itemType, label.id);
				}
			}
		});
		// The blank but non-empty title makes the dialog include a title area, which prepare later
		// fills.
		Dialog dialog = new AlertDialog.Builder(activity)
			.setTitle(" ")
			.setView(list)
			.setPositiveButton(R.string.item_labels_done, null)
			.create();
		// the screen behind shows the item's new labels
		dialog.setOnDismissListener(d -> {
			if (activity instanceof Reloadable) {
				((Reloadable) activity).requeryCursor(false, false, null);
			}
		});
		return dialog;
	}

	@Override
	public void prepare(Dialog dialog) {
		dialog.setTitle(title);
		List<ListItem> items = BrileLixApplication.getDatabaseHelper(activity).getAppsLabelList(itemId, itemType);
		// Clearing first keeps rows of a previously shown item from lingering.
		labels.clear();
		labels.addAll(items);
		// Check marks are set by position, matching the order just added.
		for (int i = 0; i < items.size(); i++) {
			list.setItemChecked(i, items.get(i).checked);
		}
	}

	@Override
	public void saveState(Bundle state) {
		state.putLong("itemId", itemId);
		state.putShort("itemType", itemType);
		state.putString("title", title);
	}

	@Override
	public void restoreState(Bundle state) {
		itemId = state.getLong("itemId");
		itemType = state.getShort("itemType");
		title = state.getString("title");
	}
}
