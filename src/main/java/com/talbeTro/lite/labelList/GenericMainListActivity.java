/*
 * Base for the mode screens that show their items in a ListView bound to a cursor adapter. It
 * supplies the list layout and wires up the list in initViews. Its reloadItems either refreshes
 * the current adapter's cursor or loads a new cursor for the mode's item kind. Both the refresh
 * and the load are posted to the list view rather than run inline.
 */
package com.talbeTro.lite.labelList;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.R;
import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.ItemType;
import com.talbeTro.lite.ItemsAdapter;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.main.LabelListType;

public abstract class GenericMainListActivity extends GenericMainActivity {

	protected ListView listView;

	public GenericMainListActivity(LabelListType mode) {
		super(mode);
	}

	/**
	 * Builds an adapter over the items of the given kind, filtered and sorted by filter. The
	 * cursor goes to startManagingCursor so the activity handles it across its lifecycle, and the
	 * last adapter argument is true only for the ALL and SEARCH modes.
	 */
	static SimpleCursorAdapter createAdapter(GenericMainListActivity activity, ItemType itemKind,
			DatabaseHelperBasic databaseHelper, SharedPreferences preferences, ItemListener itemListener,
			Filter filter) {
		AbcCursor itemsCursor = databaseHelper.getItemsCursor(activity, (short) itemKind.ordinal(), preferences, filter);
		activity.startManagingCursor(itemsCursor);
		return new ItemsAdapter(activity, itemsCursor, itemListener,
				activity.mode == LabelListType.ALL
				|| activity.mode == LabelListType.SEARCH);
	}

	public static void setupListView(final Activity activity, final ListView listView,
			final ItemListener itemListener, final SharedPreferences preferences) {
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);
		activity.registerForContextMenu(listView);
		listView.setOnItemClickListener(new ItemClickListener(listView, itemListener,
				preferences));
	}

	private void postLoadItems(ItemType itemKind, Filter filter) {
		// Posting runs the load on the UI thread after the current message has been handled.
		listView.post(new CursorLoaderRunnable(this, itemKind, filter));
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.list_with_toolbar;
	}

	@Override
	protected final void reloadItems(boolean dbOpen, Filter filter) {
		ItemType itemKind = mode.getItemKind();
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
		// With an adapter in place and the database still open, the current cursor is refreshed.
		// Otherwise the old cursor is released from the activity's management and a new one is
		// loaded.
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			if (dbOpen) {
				listView.post(new AdapterRefreshRunnable(this, cursor, adapter));
			} else {
				if (cursor != null) {
					stopManagingCursor(cursor);
				}
				postLoadItems(itemKind, filter);
			}
		} else {
			postLoadItems(itemKind, filter);
		}
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(android.R.id.list);
		setupListView(this, listView, adapter, preferences);
	}
}
