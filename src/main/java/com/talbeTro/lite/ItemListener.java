package com.talbeTro.lite;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.contextMenuAbc.AbcContextMenuManager;
import com.talbeTro.lite.contextMenuAbc.MenuBuilder;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.BaseItem;
import com.talbeTro.lite.dialogs.DialogHost;

/**
 * Binds an item row (layout item_row) and handles it: a click launches the item, the star check
 * box stars it, the actions button offers the item's labels and the actions of its type, which
 * AbcContextMenuManager runs.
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
		TextView type = row.findViewById(R.id.type);
		type.setVisibility(showType ? View.VISIBLE : View.GONE);
		if (showType) {
			type.setText(activity.getResources().getStringArray(R.array.item_type_names)[item.getType()]);
		}
		CheckBox star = row.findViewById(R.id.star);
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

	/** A popup under anchor: the item's labels to tick, on a DialogHost, and its type's actions. */
	protected void showActions(View anchor, final BaseItem item) {
		PopupMenu popup = new PopupMenu(activity, anchor);
		final Menu menu = popup.getMenu();
		if (activity instanceof DialogHost) {
			menu.add(Menu.NONE, R.id.menu_item_labels, Menu.NONE, R.string.item_labels);
		}
		ItemType.getType(item.getType()).createMenu(new MenuBuilder() {
			@Override
			public void add(int itemId, int title, int icon, int text) {
				menu.add(Menu.NONE, itemId, Menu.NONE, title);
			}
		}, item.getId());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.menu_item_labels) {
					((ItemLabelDialog) ((DialogHost) activity).getOrCreateDialog(DialogFactory.ITEM_LABELS))
						.open(item.getId(), item.getType(), item.getLabel());
				} else {
					AbcContextMenuManager.INSTANCE.onContextItemSelected(item, menuItem.getItemId(), activity);
				}
				return true;
			}
		});
		popup.show();
	}

	@Override
	public void onClick(View v) {
		showActions(v, (BaseItem) v.getTag());
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		BaseItem item = (BaseItem) button.getTag();
		BrileLixApplication.getDatabaseHelper(activity).updateStarred(activity, item.getType(), item.getId(), isChecked);
		reloadable.requeryCursor(false, false, null);
	}
}
