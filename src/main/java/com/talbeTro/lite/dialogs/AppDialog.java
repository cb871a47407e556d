package com.talbeTro.lite.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A managed dialog of an activity, shown under its id. What it shows is kept in fields that
 * saveState and restoreState carry across the activity's recreation.
 */
public abstract class AppDialog {

	protected final Activity activity;
	protected final int id;

	protected AppDialog(Activity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	/** Builds the dialog; the activity keeps it and shows it again later. */
	public abstract Dialog create();

	/** Fills the dialog from the fields before each showing. */
	public void prepare(Dialog dialog) {
	}

	public void saveState(Bundle state) {
	}

	public void restoreState(Bundle state) {
	}

	@SuppressWarnings("deprecation")
	protected final void show() {
		activity.showDialog(id);
	}
}
