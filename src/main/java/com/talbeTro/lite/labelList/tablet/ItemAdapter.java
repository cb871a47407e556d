package com.talbeTro.lite.labelList.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.ListItem;

import java.util.ArrayList;

/**
 * Labels as check box rows; a row's box is its ListItem's checked flag. The move button is enabled
 * while at least one row is checked.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {

	private final Button moveButton;

	public ItemAdapter(FragmentActivity activity, ArrayList<ListItem> items, Button moveButton) {
		super(activity, R.layout.label_check_row, items);
		this.moveButton = moveButton;
		updateMoveButton();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CheckBox box = (CheckBox) super.getView(position, convertView, parent);
		final ListItem item = getItem(position);
		box.setOnCheckedChangeListener(null);
		box.setChecked(item.checked);
		box.setOnCheckedChangeListener((button, isChecked) -> {
			item.checked = isChecked;
			updateMoveButton();
		});
		return box;
	}

	private void updateMoveButton() {
		moveButton.setEnabled(!ItemDetailFragment.getCheckedItems(this).isEmpty());
	}
}
