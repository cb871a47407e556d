package com.talbeTro.lite.labelList.tablet;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.db.BaseItem;

/**
 * The rows of the labels pane; a row's actions show its label's labels in the detail pane.
 */
public class LabelBinder extends ItemListener {

	private final LabelListFragment fragment;

	public LabelBinder(LabelListFragment fragment, FragmentActivity activity) {
		super(activity, fragment);
		this.fragment = fragment;
	}

	@Override
	protected void showActions(View anchor, BaseItem item) {
		((ItemDetailFragment) fragment.getFragmentManager().findFragmentById(R.id.itemDetail))
			.loadItem(item.getType(), item.getId());
	}
}
