package com.talbeTro.lite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.BaseItem;
import com.talbeTro.lite.dialogs.DialogHost;

/**
 * Binds an item row (layout item_row) and handles it: a click launches the item, the star check
 * box stars it, the actions button shows the item's actions.
 */
public class ItemListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	protected final FragmentActivity activity;
	protected final Reloadable reloadable;

	public ItemListener(FragmentActivity activity, Reloadable reloadable) {
		this.activity = activity;
		this.reloadable = reloadable;
	}

	/** Shows the cursor's current item in the row; showType adds the item's type name. */
	public void bindView(View row, AbcCursor cursor, boolean showType) {
		BaseItem item = cursor.toItem();
		((TextView) row.findViewById(R.id.text)).setText(item.getLabel());
		TextView type = (TextView) row.findViewById(R.id.type);
		type.setVisibility(showType ? View.VISIBLE : View.GONE);
		if (showType) {
			type.setText(activity.getResources().getStringArray(R.array.item_type_names)[item.getType()]);
		}
		CheckBox star = (CheckBox) row.findViewById(R.id.star);
		star.setOnCheckedChangeListener(null);
		star.setChecked(item.isStarred());
		star.setTag(item);
		star.setOnCheckedChangeListener(this);
		View actions = row.findViewById(R.id.actions);
		actions.setTag(item);
		actions.setOnClickListener(this);
	}

	/** Starts what the item opens. */
	public void launch(BaseItem item) {
		activity.startActivity(ItemType.getType(item.getType()).createIntent(activity, item, "list"));
	}

	/** The item's actions: its labels to tick. */
	protected void showActions(BaseItem item) {
		if (activity instanceof DialogHost) {
			((ItemLabelDialog) ((DialogHost) activity).getOrCreateDialog(DialogFactory.ITEM_LABELS))
				.open(item.getId(), item.getType(), item.getLabel());
		}
	}

	@Override
	public void onClick(View v) {
		showActions((BaseItem) v.getTag());
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		BaseItem item = (BaseItem) button.getTag();
		BrileLixApplication.getDatabaseHelper(activity).updateStarred(activity, item.getType(), item.getId(), isChecked);
		reloadable.requeryCursor(false, false, null);
	}
}
