package com.talbeTro.lite.labelList.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talbeTro.R;
import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.ItemType;
import com.talbeTro.lite.sort.SortState;
import com.talbeTro.utils.ContextMenuBuilder;

/**
 * The list modes: each with its title, icon, options menu, default sort order, item type and the
 * screen that shows it. Switchable modes are offered by the home item of the other screens.
 * The ordinal is the mode's slot for its saved sort order: APPS to LABELS share theirs with the
 * item type of the same code.
 */
public enum LabelListType {
	APPS(R.string.title_apps, R.drawable.mode_apps, R.menu.list_menu, ItemType.APPS, LabelListAppsActivity.class),
	BOOKMARKS(R.string.title_bookmarks, R.drawable.mode_bookmarks, R.menu.list_menu, ItemType.BOOKMARKS,
		LabelListBookmarksActivity.class),
	CONTACTS(R.string.title_contacts, R.drawable.mode_contacts, R.menu.list_menu, ItemType.CONTACTS,
		LabelListContactsActivity.class),
	LABELS(R.string.title_labels, R.drawable.mode_labels, R.menu.list_add_menu, ItemType.LABELS,
		LabelListLabelsActivity.class),
	/** Every type at once; no screen shows this mode. */
	ALL(R.string.title_all, 0, R.menu.search_menu, null, null),
	SEARCH(R.string.title_search, R.drawable.mode_search, R.menu.search_menu, null, LabelListSearchActivity.class),
	SHORTCUTS(R.string.title_shortcuts, R.drawable.mode_shortcuts, R.menu.list_add_menu, ItemType.SHORTCUTS,
		LabelListShortcutsActivity.class);

	private final int title;
	private final int icon;
	private final int menuResource;
	private final ItemType itemKind;
	private final Class<? extends Activity> screen;

	LabelListType(int title, int icon, int menuResource, ItemType itemKind, Class<? extends Activity> screen) {
		this.title = title;
		this.icon = icon;
		this.menuResource = menuResource;
		this.itemKind = itemKind;
		this.screen = screen;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getMenuResource() {
		return menuResource;
	}

	/** The item type the mode lists, or null for the modes that mix types. */
	public ItemType getItemKind() {
		return itemKind;
	}

	/** Lists of one type sort starred first, then by name; mixed lists by type first. */
	public short[] getDefaultSortOrder() {
		return itemKind == null ? new short[] {SortState.TYPE, SortState.STARRED, SortState.NAME}
			: new short[] {SortState.STARRED, SortState.NAME};
	}

	public boolean isSwitchable() {
		return screen != null && (this != BOOKMARKS || BrileLixApplication.bookmarksAvailable());
	}

	public ContextMenuBuilder.Entry getMenuEntry() {
		return new ContextMenuBuilder.Entry(title, screen);
	}

	public View.OnClickListener createOnClickListener(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, screen));
			}
		};
	}
}
