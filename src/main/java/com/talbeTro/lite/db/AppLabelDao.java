package com.talbeTro.lite.db;

import android.database.sqlite.SQLiteDatabase;

import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.ItemInfo;
import com.talbeTro.lite.appwidget.WidgetUpdater;

import java.util.List;

/**
 * The links between items and the static labels that hold them. A label shows its items by
 * position, highest first. Linking or unlinking an item redraws the label's widgets.
 */
public final class AppLabelDao {

	private AppLabelDao() {
	}

	/** Links the item last in the label. */
	public static void insert(SQLiteDatabase db, long id, short type, long labelId) {
		db.execSQL("INSERT OR IGNORE INTO app_label (item_id, item_type, label_id, position) "
			+ "SELECT ?, ?, ?, COALESCE(MIN(position), 1) - 1 FROM app_label WHERE label_id = ?",
			new Object[] {id, type, labelId, labelId});
		WidgetUpdater.updateAppWidgetOfItem(BrileLixApplication.dbHelper.context, new Long[] {labelId}, (short) 3, false, false);
	}

	public static void insert(SQLiteDatabase db, long id, short type, long labelId, int position) {
		db.execSQL("INSERT OR REPLACE INTO app_label (item_id, item_type, label_id, position) VALUES (?, ?, ?, ?)",
			new Object[] {id, type, labelId, position});
	}

	public static void delete(SQLiteDatabase db, long id, short type, long labelId) {
		db.delete("app_label", "item_id = ? AND item_type = ? AND label_id = ?",
			new String[] {String.valueOf(id), String.valueOf(type), String.valueOf(labelId)});
		WidgetUpdater.updateAppWidgetOfItem(BrileLixApplication.dbHelper.context, new Long[] {labelId}, (short) 3, false, false);
	}

	/**
	 * Stores the first greatestPosition + 1 items in their list order: the item at index i gets
	 * position amountOfItems - i, so that it stays above the items after the list.
	 */
	public static void updateReorderedDbData(SQLiteDatabase db, List<ItemInfo> items, long labelId,
			int greatestPosition, int amountOfItems) {
		db.beginTransaction();
		try {
			for (int i = 0; i < items.size() && i <= greatestPosition; i++) {
				insert(db, items.get(i).id, items.get(i).type, labelId, amountOfItems - i);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
