/*
 * Shared base for the screens that list items in one LabelListType mode. onCreate merges the saved
 * sort order with the mode's defaults, optionally applies a black theme, sets the layout, obtains
 * the database helper and item listener, then lets the subclass build its views in initViews.
 * onResume asks the subclass to load items through reloadItems with that order. Later reloads go
 * through requeryCursor, which stores a new order and starts CursorRequeryThread. The options menu
 * switches mode, opens the sort dialog or starts search.
 */
package com.talbeTro.lite.labelList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talbeTro.R;
import com.talbeTro.lite.DialogFactory;
import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.OptionMenuManager;
import com.talbeTro.lite.Reloadable;
import com.talbeTro.lite.UpdatableContext;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.dialogs.AppDialog;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.labelList.main.LabelListShortcutsActivity;
import com.talbeTro.lite.labelList.main.LabelListType;
import com.talbeTro.lite.requests.RequestCodes;
import com.talbeTro.lite.utils.FragmentActivitySherlockWithDialog;
import com.talbeTro.lite.utils.TaskFragment;
import com.talbeTro.utils.ContextMenuBuilder;
import com.flurry.android.ag;

public abstract class GenericMainActivity extends FragmentActivitySherlockWithDialog implements
		Reloadable, UpdatableContext {
	public ItemListener adapter;
	public DatabaseHelperBasic databaseHelper;
	protected final LabelListType mode;
	public SharedPreferences preferences;
	/**
	 * Column ids in display order for this mode; requeryCursor overwrites it in place, so its
	 * length is fixed in onCreate.
	 */
	public short[] sortOrder;


	/**
	 * Passed to Filter.load and Filter.save so each mode keeps its own saved order.
	 */
	private short getModeOrdinal() {
		return (short) mode.ordinal();
	}

	public GenericMainActivity(LabelListType mode) {
		this.mode = mode;
	}



	protected abstract int getLayoutId();

	protected final View getActionBarChild(int index) {
		return ((LinearLayout) findViewById(R.id.actionbarwatson_actions))
				.getChildAt(index);
	}

	protected abstract void reloadItems(boolean dbOpen, Filter filter);


	@Override
	public AppDialog createDialog(int id) {
		return DialogFactory.create(id, this, getGenericDialogManager(), this,
				preferences);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled. A shortcut result is inserted and the list reloaded
		// with the database left open; other reload requests also close it.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == LabelListShortcutsActivity.SHORTCUT_REQUEST_CODE) {
				databaseHelper.insertShortcut(this, intent);
				requeryCursor(true, false, null);
			} else if (RequestCodes.isReloadRequest(requestCode)) {
				requeryCursor(true, true, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The black theme is applied only below Honeycomb, and it is set before super.onCreate and
		// the layout so the views are built with it.
		if (preferences.getBoolean("useBlackTheme", false)
			&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}

		super.onCreate(savedInstanceState);
		
		// keep the saved order of the mode's columns, then append the ones missing from it
		short[] currentOrder = Filter.load(preferences, getModeOrdinal()).getSortOrder();
		short[] modeDefaultOrder = mode.getDefaultSortOrder();
		short[] newOrder = new short[modeDefaultOrder.length];
		int resultLength = 0;
		for (int i = 0; i < currentOrder.length; i++) {
			short id = currentOrder[i];
			for (int j = 0; j < modeDefaultOrder.length; j++) {
				if (id == modeDefaultOrder[j]) {
					newOrder[resultLength++] = id;
				}
			}
		}
		if (resultLength < modeDefaultOrder.length) {
			int newLength = resultLength;
			for (int j = 0; j < modeDefaultOrder.length; j++) {
				short id = modeDefaultOrder[j];
				boolean found = false;
				for (int i = 0; i < resultLength; i++) {
					if (id == newOrder[i]) {
						found = true;
					}
				}
				if (!found) {
					newOrder[newLength++] = id;
				}
			}
		}
		sortOrder = newOrder;
		
		ActivityHelper.setContentLayout(this, getLayoutId());

		databaseHelper = BrileLixApplication
				.getDatabaseHelper(this);
		adapter = new ItemListener(this, this);

		// initViews runs after adapter and databaseHelper are set, so the subclass can use them.
		initViews();
		
		// On a restore, the fragment manager brings these fragments back itself, so they are added
		// only on a first start to avoid duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(new OptionMenuManager(), "options")
				.add(new TaskFragment(), "appsReloader")
				.commit();
		}
	}

	protected abstract void initViews();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(mode.getMenuResource(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button opens a popup listing every other mode that can be switched to.
				ContextMenuBuilder menu = new ContextMenuBuilder(findViewById(R.id.actionbarwatson_home), 0);
				for (LabelListType type : LabelListType.values()) {
					if (type.isSwitchable() && type != mode) {
						menu.addEntry(type.getMenuEntry());
					}
				}
				menu.show();
				toReturn = true;
				break;
			case R.id.menu_sort:
				// The sort dialog is anchored to action bar child 1 for LABELS, SHORTCUTS and
				// SEARCH and to child 0 for other modes, and it receives the live sortOrder array.
				new SortDialog(getActionBarChild((mode == LabelListType.LABELS ||
					mode == LabelListType.SHORTCUTS || mode == LabelListType.SEARCH) ? 1 : 0), this,
					this, sortOrder).show();
				toReturn = true;
				break;
			case R.id.menu_search:
				onSearchRequested();
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
		}
		return toReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads the items with the current order.
		reloadItems(true, new Filter(sortOrder));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ag.a();
		ag.a(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ag.a(this);
	}

	@Override
	public void reloadLayout() {
		requeryCursor(true, false, null);
	}

	@Override
	public final void requeryCursor(boolean reloadAllApps, boolean closeDb,
			Filter filter) {
		// A new filter's order is copied into the existing array rather than replacing it, so
		// holders of sortOrder such as the sort dialog see the change; the order is also saved for
		// this mode.
		if (filter != null) {
			short[] newSortOrder = filter.getSortOrder();
			for (int i = 0; i < newSortOrder.length; i++) {
				sortOrder[i] = newSortOrder[i];
			}
			Filter.save(filter.getSortOrder(), preferences, getModeOrdinal());
		}

		// The reload is handed to CursorRequeryThread, so this method returns before the reload
		// finishes.
		new CursorRequeryThread(this, reloadAllApps, closeDb).start();
	}

	@Override
	public void requeryCursor(boolean reloadAllApps, boolean closeDb, Filter filter, boolean scrollToTop) {
		requeryCursor(reloadAllApps, closeDb, filter);
	}
}
