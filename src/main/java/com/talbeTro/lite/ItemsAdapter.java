package com.talbeTro.lite;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;

/**
 * The rows of an item cursor, each bound by an ItemListener; showType adds each item's type name,
 * for lists that mix types.
 */
public class ItemsAdapter extends SimpleCursorAdapter {

	private final ItemListener itemListener;
	private final boolean showType;

	public ItemsAdapter(Context context, AbcCursor cursor, ItemListener itemListener, boolean showType) {
		super(context, R.layout.item_row, cursor, new String[0], new int[0], 0);
		this.itemListener = itemListener;
		this.showType = showType;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		itemListener.bindView(view, (AbcCursor) cursor, showType);
	}
}
