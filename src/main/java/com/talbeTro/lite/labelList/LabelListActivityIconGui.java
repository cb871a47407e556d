/*
 * Fragment that shows one icon cell per list type (labels, search, apps, bookmarks, contacts,
 * shortcuts) and a strip of action items. onCreateView reads the black-theme preference into a
 * field and adds six action items to the tracks layout. onResume then binds each cell's click
 * handler, title and icon, and reads that field to recolour the text. Requery requests, from a
 * successful activity result or from reloadLayout, all go through requeryCursor. requeryCursor
 * hands the filter on to the hosting activity, which must implement UpdatableContext.
 */
package com.talbeTro.lite.labelList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbeTro.R;
import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.UpdatableContext;
import com.talbeTro.lite.requests.RequestCodes;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.main.LabelListType;

/**
 * Shows the list types as icon cells together with a row of action items.
 */
public class LabelListActivityIconGui extends Fragment implements Reloadable {

	/**
	 * Read from the "useBlackTheme" preference (default false) in onCreateView; bindCell reads it
	 * later to switch cell text to white.
	 */
	private boolean blackTheme;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result never triggers a requery, and neither does a request code
		// that RequestCodes.needsRequery rejects.
		if (resultCode == Activity.RESULT_OK && RequestCodes.needsRequery(requestCode)) {
			requeryCursor(true, true, null);
		}
	}

	/**
	 * Builds one vertical action item; a click goes to an ActionItemClickListener holding this
	 * fragment and the given id, so the id decides which action runs.
	 */
	private View createActionItem(LayoutInflater inflater, int text, int image, int id) {
		LinearLayout action;
		action = (LinearLayout) inflater.inflate(R.layout.action_item_vert, null);

		ImageView img = (ImageView) action.findViewById(R.id.icon);
		TextView title = (TextView) action.findViewById(R.id.title);

		// Resource id 0 means "no icon": the icon view is removed from the layout instead of being
		// left empty.
		if (image != 0)
			img.setImageResource(image);
		else
			img.setVisibility(View.GONE);

		title.setText(text);

		action.setOnClickListener(new ActionItemClickListener(this, id));

		return action;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.label_list_icon_layout, null);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		blackTheme = sharedPrefs.getBoolean("useBlackTheme", false);
		if (blackTheme) {
			v.findViewById(R.id.main_layout).setBackgroundColor(Color.BLACK);
		}

		LinearLayout actions = (LinearLayout) v.findViewById(R.id.tracks);

		// Insertion starts at index 1, so any child already at index 0 of the tracks layout stays
		// first; index++ places the six items at positions 1 to 6 in the order written.
		int index = 1;

		actions.addView(createActionItem(inflater, R.string.New_label, R.drawable.edit_add, R.id.new_label), index++);
		actions.addView(createActionItem(inflater, R.string.reload_apps, R.drawable.reload, R.id.reload_apps), index++);
		actions.addView(createActionItem(inflater, R.string.preferences_short, R.drawable.advancedsettings, R.id.preferneces), index++);
		actions.addView(createActionItem(inflater, R.string.about, R.drawable.info, R.id.about), index++);
		actions.addView(createActionItem(inflater, R.string.import_menu, R.drawable.fileimport, R.id.import_menu), index++);
		actions.addView(createActionItem(inflater, R.string.export_menu, R.drawable.fileexport, R.id.export_menu), index++);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		Activity activity = getActivity();
		bindCell(activity, R.id.cell_1, R.id.cell_image_1, R.id.cell_text_1, LabelListType.LABELS);
		bindCell(activity, R.id.cell_2, R.id.cell_image_2, R.id.cell_text_2, LabelListType.SEARCH);

		bindCell(activity, R.id.cell_3, R.id.cell_image_3, R.id.cell_text_3, LabelListType.APPS);
		bindCell(activity, R.id.cell_4, R.id.cell_image_4, R.id.cell_text_4, LabelListType.BOOKMARKS);
		bindCell(activity, R.id.cell_5, R.id.cell_image_5, R.id.cell_text_5, LabelListType.CONTACTS);
		bindCell(activity, R.id.cell_6, R.id.cell_image_6, R.id.cell_text_6, LabelListType.SHORTCUTS);
	}

	private void bindCell(Activity activity, int cell, int image, int text, LabelListType labelListType) {
		// The same listener goes on the cell and on its image, so tapping either one opens the
		// same list type.
		View.OnClickListener onClick = labelListType.createOnClickListener(activity);
		// The views are looked up through the activity, not the fragment's own view, so this only
		// works once the fragment's layout is attached, which holds by onResume.
		View cellView = activity.findViewById(cell);
		cellView.setOnClickListener(onClick);
		TextView textView = (TextView) activity.findViewById(text);
		textView.setText(labelListType.getTitle());
		if (blackTheme) {
			textView.setTextColor(Color.WHITE);
		}
		ImageView imageView = (ImageView) activity.findViewById(image);
		imageView.setOnClickListener(onClick);
		imageView.setImageResource(labelListType.getIcon());
	}

	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb, Filter filter) {
		// the lists shown beside the home: a large screen's panes, a phone's slide menu
		((UpdatableContext) requireActivity()).requeryCursor(false, false, filter, false);
	}

	@Override
	public void reloadLayout() {
		// The flags given here are not forwarded: requeryCursor always passes false, false and
		// false on to the activity.
		requeryCursor(true, false, null);
	}
}
