package com.talbeTro.lite.utils.view;

import android.view.View;

import com.talbeTro.R;

/**
 * Frames a pane's view so that the panes side by side stand apart.
 */
public final class ViewDecorator {

	private ViewDecorator() {
	}

	public static View decorate(View view) {
		view.setBackgroundResource(R.drawable.pane_frame);
		return view;
	}
}
