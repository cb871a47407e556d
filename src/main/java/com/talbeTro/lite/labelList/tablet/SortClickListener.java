package com.talbeTro.lite.labelList.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.talbeTro.R;
import com.talbeTro.lite.filter.Filter;

/**
 * The sort button of a list pane: a choice of the sort key to put first, the other keys keeping
 * their order after it. In label mode a check box says whether the label keeps the sort as its own.
 */
public class SortClickListener implements View.OnClickListener {

	private final ListWithTitleFragment fragment;

	public SortClickListener(ListWithTitleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Context context = v.getContext();
		final short[] current = fragment.currentFilter != null && fragment.currentFilter.getSortOrder().length > 0
			? fragment.currentFilter.getSortOrder() : Filter.DEFAULT.getSortOrder();
		CheckBox box = null;
		if (fragment.isLabelMode()) {
			box = new CheckBox(context);
			box.setText(R.string.keep_label_sort);
			box.setChecked(fragment.hasSortOrder());
		}
		fragment.checkBox = box;
		// Listed in key order: the position chosen is the key.
		final String[] names = {context.getString(R.string.sort_name), context.getString(R.string.sort_starred),
			context.getString(R.string.sort_type)};
		new AlertDialog.Builder(context)
			.setTitle(R.string.sort_by)
			.setView(box)
			.setSingleChoiceItems(names, current[0], (dialog, which) -> {
				dialog.dismiss();
				fragment.requeryCursor(false, true, new Filter(current).withFirst((short) which));
			})
			.show();
	}
}
