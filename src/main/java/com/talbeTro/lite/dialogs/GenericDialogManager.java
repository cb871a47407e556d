package com.talbeTro.lite.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * Does the managed-dialog work of a DialogHost activity: one AppDialog per id, made by the host,
 * and the dialogs' states kept across recreation. The activity restores the open dialogs itself
 * before their states are back, so those are filled again on the next resume.
 */
public class GenericDialogManager {

	private static final String IDS = "GenericDialogManager.ids";
	private static final String STATE = "GenericDialogManager.state.";

	private final DialogHost host;
	private final SparseArray<AppDialog> appDialogs = new SparseArray<AppDialog>();
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	private int[] restoredIds = new int[0];

	public GenericDialogManager(DialogHost host) {
		this.host = host;
	}

	public AppDialog getOrCreateDialog(int id) {
		AppDialog appDialog = appDialogs.get(id);
		if (appDialog == null) {
			appDialog = host.createDialog(id);
			appDialogs.put(id, appDialog);
		}
		return appDialog;
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = getOrCreateDialog(id).create();
		dialogs.put(id, dialog);
		return dialog;
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		getOrCreateDialog(id).prepare(dialog);
	}

	public void onSaveInstanceState(Bundle outState) {
		int[] ids = new int[appDialogs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = appDialogs.keyAt(i);
			Bundle state = new Bundle();
			appDialogs.valueAt(i).saveState(state);
			outState.putBundle(STATE + ids[i], state);
		}
		outState.putIntArray(IDS, ids);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] ids = savedInstanceState.getIntArray(IDS);
		if (ids != null) {
			for (int id : ids) {
				getOrCreateDialog(id).restoreState(savedInstanceState.getBundle(STATE + id));
			}
			restoredIds = ids;
		}
	}

	public void onResume() {
		for (int id : restoredIds) {
			Dialog dialog = dialogs.get(id);
			if (dialog != null && dialog.isShowing()) {
				onPrepareDialog(id, dialog);
			}
		}
		restoredIds = new int[0];
	}

	public void onDestroy() {
		appDialogs.clear();
		dialogs.clear();
	}
}
