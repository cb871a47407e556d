package com.talbeTro.lite.labelList.tablet;

import androidx.fragment.app.FragmentActivity;

/**
 * The rows of the labels pane; as in the items pane, a row's actions show its label's labels in
 * the detail pane.
 */
public class LabelBinder extends ItemBinder {

	public LabelBinder(LabelListFragment fragment, FragmentActivity activity) {
		super(fragment, activity);
	}
}
