package com.talbeTro.lite;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.talbeTro.R;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.BaseItem;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.model.Label;

import java.io.ByteArrayOutputStream;

/**
 * Makes the drawer's items and the pictures of items: the drawable of an item's type, an app's
 * own icon, the icon stored with a shortcut or a label, and a label's multi icon (the icons of its
 * first items in a grid).
 */
public final class ItemFactory {

	/** The drawable of each item type, by type code. */
	private static final int[] TYPE_DRAWABLES = {R.drawable.item_apps, R.drawable.item_bookmarks,
		R.drawable.item_contacts, R.drawable.item_labels, R.drawable.item_direct_call,
		R.drawable.item_direct_text, R.drawable.item_email, R.drawable.item_shortcuts};

	/** A multi icon is MULTI_ICON_CELLS x MULTI_ICON_CELLS icons of MULTI_ICON_CELL pixels. */
	private static final int MULTI_ICON_CELLS = 2;
	private static final int MULTI_ICON_CELL = 48;

	private ItemFactory() {
	}

	public static ItemInfo fromCursor(AbcCursor cursor) {
		return new ItemInfo(cursor.getId(), cursor.getType());
	}

	public static ItemInfo createItem(long id, short type) {
		return new ItemInfo(id, type);
	}

	/** A shortcut just stored; its name and icon are kept with the shortcut. */
	public static ItemInfo createShortcutItem(long id, String name, byte[] bitmap) {
		return new ItemInfo(id, (short) 7);
	}

	/** The drawable of the item's type. */
	public static int getIcon(ItemInfo item) {
		return TYPE_DRAWABLES[item.type];
	}

	/** The item's own picture (an app's icon), or null. */
	public static Uri getImageUri(ItemInfo item) {
		BaseItem found = BrileLixApplication.dbHelper.getItemCursor(item.type, item.id);
		return found == null ? null : ItemTypeDrawable.getDrawableUri(found);
	}

	/** The picture of the cursor's item: the icon stored with it, an app's own icon, or its type's. */
	public static Drawable getDrawable(Context context, AbcCursor cursor) {
		short type = cursor.getType();
		if (type == 0 || type == 3 || type == 7) {
			byte[] icon = storedIcon(BrileLixApplication.getDatabaseHelper(context), type, cursor.getId());
			if (icon != null) {
				return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length));
			}
		}
		if (type == 0 && cursor.getData() != null) {
			try {
				return context.getPackageManager().getActivityIcon(ComponentName.unflattenFromString(cursor.getData()));
			} catch (PackageManager.NameNotFoundException e) {
				// the app is gone: its type's drawable
			}
		}
		return context.getDrawable(TYPE_DRAWABLES[type]);
	}

	private static byte[] storedIcon(DatabaseHelperBasic databaseHelper, short type, long id) {
		if (type == 3) {
			Label label = databaseHelper.loadDynamicLabel(id);
			return label == null ? null : label.getIcon();
		}
		Cursor c = databaseHelper.getDb().rawQuery("SELECT icon FROM " + (type == 0 ? "apps" : "shortcuts") + " WHERE _id = ?",
			new String[] {String.valueOf(id)});
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	/** The icons of the label's first items in a grid, as PNG. */
	public static byte[] createMultiIcon(Context context, Long labelId, SharedPreferences prefs) {
		int size = MULTI_ICON_CELLS * MULTI_ICON_CELL;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		AbcCursor cursor = BrileLixApplication.getDatabaseHelper(context).getItems(context, labelId, false, prefs);
		try {
			for (int i = 0; i < MULTI_ICON_CELLS * MULTI_ICON_CELLS && cursor.moveToNext(); i++) {
				int left = (i % MULTI_ICON_CELLS) * MULTI_ICON_CELL;
				int top = (i / MULTI_ICON_CELLS) * MULTI_ICON_CELL;
				Drawable icon = getDrawable(context, cursor);
				icon.setBounds(left, top, left + MULTI_ICON_CELL, top + MULTI_ICON_CELL);
				icon.draw(canvas);
			}
		} finally {
			cursor.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
