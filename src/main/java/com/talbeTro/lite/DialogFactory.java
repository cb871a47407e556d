/*
 * Turns a dialog id into a new AppDialog for the given activity; ITEM_LABELS yields an
 * ItemLabelDialog that keeps its id.
 */
package com.talbeTro.lite;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talbeTro.lite.dialogs.AppDialog;
import com.talbeTro.lite.dialogs.GenericDialogManager;

/**
 * Makes the managed dialogs of the list screens by id.
 */
public final class DialogFactory {

	public static final int ITEM_LABELS = 1001;

	private DialogFactory() {
	}

	public static AppDialog create(int id, Activity activity, GenericDialogManager manager, Reloadable reloadable,
			SharedPreferences preferences) {
		switch (id) {
			case ITEM_LABELS:
				return new ItemLabelDialog(activity, id);
			default:
				// Any other id throws instead of returning null.
				throw new IllegalArgumentException("No dialog with id " + id);
		}
	}
}
