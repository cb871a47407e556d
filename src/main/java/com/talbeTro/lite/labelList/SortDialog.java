package com.talbeTro.lite.labelList;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.sort.SortState;

/**
 * A popup of a screen's sort keys in their current priority; the key chosen becomes the first and
 * the others keep their order. The new order goes back through requeryCursor.
 */
public class SortDialog {

	private final PopupMenu popup;
	private final Reloadable reloadable;
	private final short[] sortOrder;

	public SortDialog(View anchor, Context context, Reloadable reloadable, short[] sortOrder) {
		this.popup = new PopupMenu(context, anchor);
		this.reloadable = reloadable;
		this.sortOrder = sortOrder;
		Menu menu = popup.getMenu();
		for (int i = 0; i < sortOrder.length; i++) {
			menu.add(Menu.NONE, sortOrder[i], i,
				new SortState(new int[] {sortOrder[i]}).getDescription(context));
		}
	}

	public void show() {
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				reloadable.requeryCursor(false, true, new Filter(sortOrder).withFirst((short) item.getItemId()));
				return true;
			}
		});
		popup.show();
	}
}
