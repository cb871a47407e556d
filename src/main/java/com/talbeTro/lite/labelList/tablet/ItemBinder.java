package com.talbeTro.lite.labelList.tablet;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.ItemListener;
import com.talbeTro.lite.db.BaseItem;

/**
 * The rows of a list pane; a row's actions show its item's labels in the detail pane.
 */
public class ItemBinder extends ItemListener {

	private final ListWithTitleFragment fragment;

	public ItemBinder(ListWithTitleFragment fragment, FragmentActivity activity) {
		super(activity, fragment);
		this.fragment = fragment;
	}

	@Override
	protected void showActions(View anchor, BaseItem item) {
		((ItemDetailFragment) fragment.getFragmentManager().findFragmentById(R.id.itemDetail))
			.loadItem(item.getType(), item.getId());
	}
}
