package com.talbeTro.lite.drawer;

import android.content.Context;
import android.net.Uri;

import com.talbeTro.lite.appwidget.WidgetUpdater;

/**
 * After an item moved into a folder: tells the widgets and the drawer's observers that the label
 * it left and the folder changed.
 */
class FolderRefreshThread extends Thread {

	/** The provider's authority (see the manifest); a label's items are at /<labelId>. */
	static final String AUTHORITY = "com.talbeTro.drawer";

	private final DrawerContentProvider provider;
	private final long labelId;
	private final long folderId;

	FolderRefreshThread(DrawerContentProvider provider, long labelId, long folderId) {
		this.provider = provider;
		this.labelId = labelId;
		this.folderId = folderId;
	}

	@Override
	public void run() {
		labelsChanged(provider.getContext(), labelId, folderId);
	}

	/** Redraws the widgets of the labels, then notifies the observers of their URIs. */
	static void labelsChanged(Context context, Long... labelIds) {
		WidgetUpdater.updateAppWidgetOfItem(context, labelIds, (short) 3, false, false);
		for (Long labelId : labelIds) {
			context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + labelId), null);
		}
	}
}
