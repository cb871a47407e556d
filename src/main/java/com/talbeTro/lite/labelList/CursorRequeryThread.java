package com.talbeTro.lite.labelList;

import com.talbeTro.lite.filter.Filter;

/**
 * Loads a screen's items again: first, if asked, the installed apps into the database, then on the
 * UI thread the list in the screen's sort order, with a new query when closeDb is set and else by
 * refreshing the shown cursor.
 */
public class CursorRequeryThread extends Thread {

	private final GenericMainActivity activity;
	private final boolean reloadAllApps;
	private final boolean closeDb;

	public CursorRequeryThread(GenericMainActivity activity, boolean reloadAllApps, boolean closeDb) {
		this.activity = activity;
		this.reloadAllApps = reloadAllApps;
		this.closeDb = closeDb;
	}

	@Override
	public void run() {
		if (reloadAllApps) {
			activity.databaseHelper.reloadApps();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.reloadItems(!closeDb, new Filter(activity.sortOrder));
				}
			}
		});
	}
}
