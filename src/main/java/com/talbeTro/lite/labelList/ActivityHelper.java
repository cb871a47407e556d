package com.talbeTro.lite.labelList;

import android.app.Activity;

/**
 * Sets a list screen's content layout.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	public static void setContentLayout(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
	}
}
