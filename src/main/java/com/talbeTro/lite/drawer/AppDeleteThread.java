package com.talbeTro.lite.drawer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.db.DatabaseHelperBasic;

/**
 * Deletes a folder whose items were unlinked: the folder label, its links into labels and its
 * star. Then renews the multi icon of the label that held it and tells the widgets and the
 * drawer's observers that both changed.
 */
class AppDeleteThread extends Thread {

	private final DrawerContentProvider provider;
	private final long folderId;
	private final long labelId;

	AppDeleteThread(DrawerContentProvider provider, long folderId, long labelId) {
		this.provider = provider;
		this.folderId = folderId;
		this.labelId = labelId;
	}

	@Override
	public void run() {
		Context context = provider.getContext();
		DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
		SQLiteDatabase db = databaseHelper.getDb();
		String[] folder = {String.valueOf(folderId)};
		db.delete("app_label", "item_type = 3 AND item_id = ?", folder);
		db.delete("starred", "item_type = 3 AND item_id = ?", folder);
		db.delete("labels", "_id = ?", folder);
		DrawerContentProvider.refreshMultiIcon(context, databaseHelper, labelId);
		FolderRefreshThread.labelsChanged(context, labelId, folderId);
	}
}
