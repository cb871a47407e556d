package com.talbeTro.lite.labelList.tablet;

import android.view.View;

import com.talbeTro.lite.ListItem;
import com.talbeTro.lite.db.AppLabelDao;

/**
 * Takes the item shown in the detail pane out of the labels checked in the current-labels list,
 * then shows the change.
 */
public class MoveRightListener implements View.OnClickListener {

	private final ItemDetailFragment fragment;

	public MoveRightListener(ItemDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Refreshing the lists shows the selected label in the detail pane: the item is shown again.
		final short type = fragment.itemType;
		final long id = fragment.itemId;
		for (ListItem label : ItemDetailFragment.getCheckedItems(fragment.currentAdapter)) {
			AppLabelDao.delete(fragment.databaseHelper.getDb(), id, type, label.id);
		}
		fragment.requeryLists();
		fragment.loadItem(type, id);
	}
}
