package com.talbeTro.lite.labelList.main;

import android.widget.CompoundButton;

/**
 * A search type's check box: a checked type is searched. The choice is kept in SEARCH_TYPES_n and
 * the search runs again.
 */
public class SearchTypeCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final LabelListSearchActivity activity;
	private final int index;

	public SearchTypeCheckListener(LabelListSearchActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		short type = isChecked ? (short) index : -1;
		activity.searchTypes[index] = type;
		activity.preferences.edit().putInt("SEARCH_TYPES_" + index, type).apply();
		activity.requeryCursor(false, true, null);
	}
}
