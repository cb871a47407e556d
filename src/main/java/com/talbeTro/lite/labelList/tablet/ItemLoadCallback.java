package com.talbeTro.lite.labelList.tablet;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeTro.R;

/**
 * Shows the detail that an item's type loads (ItemType.load) in the detail pane, between the first
 * and the last view of its buttons row.
 */
public class ItemLoadCallback {

	private final ItemDetailFragment fragment;

	private final LayoutInflater inflater;

	public ItemLoadCallback(ItemDetailFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
	}

	public void onLoaded(CharSequence detail) {
		final LinearLayout buttons = fragment.buttonsLayout;
		final TextView view = (TextView) inflater.inflate(R.layout.item_detail_extra, buttons, false);
		view.setText(detail);
		buttons.addView(view, buttons.getChildCount() - 1);
	}
}
