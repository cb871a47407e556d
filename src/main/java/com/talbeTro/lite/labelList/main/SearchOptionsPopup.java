/*
 * Each show() builds a new vertical column of check boxes in code and shows it in a popup under
 * the anchor. The type boxes come from createSearchTypeCheckBox, each with its own type index. The
 * no-labels box has its own listener, which sets the activity's noLabelsOnly field, stores the
 * value and asks for a requery. Its initial state comes from noLabelsOnly.
 */
package com.talbeTro.lite.labelList.main;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talbeTro.R;
import com.talbeTro.lite.BrileLixApplication;

/**
 * The search options under an anchor: a check box per searched type and one for items with no
 * labels only (kept in SEARCH_ITEMS_NO_LABELS). Each change runs the search again.
 */
public class SearchOptionsPopup {

	private final LabelListSearchActivity activity;
	private final View anchor;

	public SearchOptionsPopup(LabelListSearchActivity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
	}

	public void show() {
		LinearLayout options = new LinearLayout(activity);
		options.setOrientation(LinearLayout.VERTICAL);
		options.addView(LabelListSearchActivity.createSearchTypeCheckBox(activity, R.string.title_apps, 0));
		// Without bookmarks there is no box for index 1, so that type cannot be toggled from this
		// popup.
		if (BrileLixApplication.bookmarksAvailable()) {
			options.addView(LabelListSearchActivity.createSearchTypeCheckBox(activity, R.string.title_bookmarks, 1));
		}
		options.addView(LabelListSearchActivity.createSearchTypeCheckBox(activity, R.string.title_contacts, 2));
		options.addView(LabelListSearchActivity.createSearchTypeCheckBox(activity, R.string.title_labels, 3));
		options.addView(LabelListSearchActivity.createSearchTypeCheckBox(activity, R.string.title_shortcuts, 7));
		options.addView(LabelListSearchActivity.createNoLabelsCheckBox(activity,
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					activity.noLabelsOnly = isChecked;
					activity.preferences.edit().putBoolean("SEARCH_ITEMS_NO_LABELS", isChecked).apply();
					// No filter is passed, so only the changed search settings drive the new
					// query.
					activity.requeryCursor(false, true, null);
				}
			}, activity.noLabelsOnly));
		PopupWindow popup = new PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a background drawable lets the window draw it and, on older platforms, is what
		// allows a touch outside to dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_background)));
		popup.showAsDropDown(anchor);
	}
}
