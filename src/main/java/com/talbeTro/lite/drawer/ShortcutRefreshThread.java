package com.talbeTro.lite.drawer;

/**
 * After a shortcut was added to a label: tells the widgets and the drawer's observers that the
 * label changed.
 */
class ShortcutRefreshThread extends Thread {

	private final DrawerContentProvider provider;
	private final long labelId;

	ShortcutRefreshThread(DrawerContentProvider provider, long labelId) {
		this.provider = provider;
		this.labelId = labelId;
	}

	@Override
	public void run() {
		FolderRefreshThread.labelsChanged(provider.getContext(), labelId);
	}
}
