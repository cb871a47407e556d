/*
 * Sets a new intent's source bounds from the launch intent, taking the named extra when it is
 * present and the launch intent's own source bounds otherwise.
 */
package com.talbeTro.lite.utils;

import android.content.Intent;

public class ResolutionUtils2 {
	public void populateSourceBounds(Intent launchIntent, final Intent newIntent) {
		newIntent.setSourceBounds(launchIntent.hasExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS") ? launchIntent.getParcelableExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS") : launchIntent.getSourceBounds());
	}
}
