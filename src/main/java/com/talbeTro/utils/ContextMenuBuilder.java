package com.talbeTro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list under an anchor view whose entries each open an activity.
 */
public class ContextMenuBuilder {

	/** One line of the list: its title and the activity it opens. */
	public static class Entry {
		final int title;
		final Class<? extends Activity> target;

		public Entry(int title, Class<? extends Activity> target) {
			this.title = title;
			this.target = target;
		}
	}

	private final Context context;
	private final PopupMenu popup;
	private final int group;
	private final List<Entry> entries = new ArrayList<Entry>();

	/** group is the menu group the entries are put in. */
	public ContextMenuBuilder(View anchor, int group) {
		this.context = anchor.getContext();
		this.popup = new PopupMenu(context, anchor);
		this.group = group;
	}

	public void addEntry(Entry entry) {
		popup.getMenu().add(group, entries.size(), entries.size(), entry.title);
		entries.add(entry);
	}

	public void show() {
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				context.startActivity(new Intent(context, entries.get(item.getItemId()).target));
				return true;
			}
		});
		popup.show();
	}
}
