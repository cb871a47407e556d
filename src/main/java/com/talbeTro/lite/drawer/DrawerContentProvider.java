/*
 * Exposes the drawer's items through the content-provider interface. query turns either a label's
 * items or a single item into rows holding the label, icon, image, launch intent and type. update
 * applies one edit, chosen by a boolean flag in the values. The edits read a label's items in
 * stored order through getItems, rearrange them in a list of ItemInfo and write the order back
 * through AppLabelDao.updateReorderedDbData. After most edits, the combined icon of the affected
 * labels is rebuilt, and a widget update or a background thread follows. insert and delete do
 * nothing, and getType returns null.
 */
package com.talbeTro.lite.drawer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.ItemFactory;
import com.talbeTro.lite.ItemInfo;
import com.talbeTro.lite.ItemType;
import com.talbeTro.lite.appwidget.WidgetUpdater;
import com.talbeTro.lite.db.AbcCursor;
import com.talbeTro.lite.db.AppLabelDao;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.model.Label;

import java.util.ArrayList;

public class DrawerContentProvider extends ContentProvider {
	
	/**
	 * Column order of every row that query returns; addRow fills the columns by position, so any
	 * change here must be matched there.
	 */
	private static final String[] columnNames = new String[] {"_id", "label", "icon", "image", "intent",
		"isFolder"	};

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		System.out.println("Inizio query per content");
		// getPath starts with '/', so the first character is dropped: "/3_15" gives "3_15" and
		// "/42" gives "42". A path in neither numeric form makes the parse calls below throw
		// NumberFormatException.
		String uriPathSegment = uri.getPath().substring(1);
		Context context = getContext();
		DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		AbcCursor cursor;
		// the path is either "<type>_<id>" for a single item or "<labelId>" for the items of a label
		int separatorIndex = uriPathSegment.indexOf('_');
		if (separatorIndex != -1) {
			// For "3_15" the kind is 3 and the item id is 15.
			short kind = Short.parseShort(uriPathSegment.substring(0, separatorIndex));
			long itemId = Long.parseLong(uriPathSegment.substring(separatorIndex+1));
			cursor = databaseHelper.getItemCursor(context, kind, itemId);
			
		} else {
			long labelId = Long.parseLong(uriPathSegment);
			cursor = databaseHelper.getItems(context, labelId, false, prefs);
		}
		
		
		MatrixCursor toReturn;
		// A null cursor still yields a cursor with the same columns and no rows, so callers never
		// get null back.
		if (cursor == null) {
			toReturn = new MatrixCursor(columnNames, 0);
		} else {
			// The row count is only the initial capacity of the matrix.
			toReturn = new MatrixCursor(columnNames, cursor.getCount());
			// The finally closes the source cursor even if building a row throws.
			try {
				while (cursor.moveToNext()) {
					ItemInfo itemInfo = ItemFactory.fromCursor(cursor);
					int icon = ItemFactory.getIcon(itemInfo);
					Uri image = ItemFactory.getImageUri(itemInfo);
					
					String intentUri;
					short type = cursor.getType();
					// labels (type 3) have no launch intent
					if (type == 3) {
						intentUri = null;
					} else {
						// Other items get their launch intent from their ItemType, stored as a URI
						// string because a cursor column cannot hold an Intent.
						Intent intent = ItemType.getType(type).createIntent(context, cursor);
						intentUri = intent.toURI().toString();
					}
					
					// the "isFolder" column holds the item type
					toReturn.addRow(new Object[] {cursor.getId(), cursor.getLabel(),
						icon, image, intentUri, type});
				}
				System.out.println("Fine query per content");
			} finally {
				cursor.close();
			}
		}
		return toReturn;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Stays 0 when no known flag is set. Flags are tested in the order below and only the
		// first true one is acted on; getAsBoolean gives null for a missing key, which
		// Boolean.TRUE.equals treats as false.
		int updateResult = 0;
		
		if (Boolean.TRUE.equals(values.getAsBoolean("move"))) {
			// Each branch needs all of its keys present: these getters return null for a missing
			// key, and unboxing null into a primitive throws NullPointerException.
			long labelId = values.getAsLong("container");
			int from = values.getAsInteger("start");
			int to = values.getAsInteger("end");
			short itemKind = values.getAsShort("draggedType");
			long draggedId = values.getAsLong("draggedId");
			
			Context context = getContext();
			DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
			// The result is 2 when the dragged item was found in the label and reordered, and 0
			// otherwise.
			updateResult = moveDraggedItem(labelId, from, to, itemKind, draggedId, context, databaseHelper);
			refreshMultiIcon(context, databaseHelper, labelId);
			
			// Widgets showing this label (type 3) are refreshed after the new order is stored.
			WidgetUpdater.updateAppWidgetOfItem(getContext(), new Long[] {labelId}, (short) 3, false, false);
		} else if (Boolean.TRUE.equals(values.getAsBoolean("createFolder"))) {
			
			String name = values.getAsString("name");
			short type1 = values.getAsShort("type1");
			long id1 = values.getAsLong("id1");
			short type2 = values.getAsShort("type2");
			long id2 = values.getAsLong("id2");
			short destPosition = values.getAsShort("destPosition");
			long currentLabelId = values.getAsLong("container");
			
			Context context = getContext();
			DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
			
			// The new folder is a visible, editable, unfiltered label whose icon is built from its
			// contents.
			Label label = new Label();
			label.setName(name);
			label.setHidden(false);
			label.setReadOnly(false);
			label.setFavorite(false);
			label.setFilter(null);
			label.setMultiIcon(true);
			long newLabelId = databaseHelper.insertLabel(label);
			// Both dragged items are linked into the new folder and the folder is linked, as type
			// 3, into the current label. Only then are the two items unlinked from the current
			// label, so each ends up in exactly one place.
			AppLabelDao.insert(databaseHelper.getDb(), id1, type1, newLabelId);
			AppLabelDao.insert(databaseHelper.getDb(), id2, type2, newLabelId);
			AppLabelDao.insert(databaseHelper.getDb(), newLabelId, (short) 3, currentLabelId);
			AppLabelDao.delete(databaseHelper.getDb(), id1, type1, currentLabelId);
			AppLabelDao.delete(databaseHelper.getDb(), id2, type2, currentLabelId);
			
			// createMultiIcon takes the label's id, so the id is set first; updateLabel then
			// stores the icon on the row already inserted.
			label.setId(newLabelId);
			label.setIcon(ItemFactory.createMultiIcon(context, label.getId(), PreferenceManager.getDefaultSharedPreferences(context)));
			databaseHelper.updateLabel(label);
			
			// from is -1, so greatestPosition equals destPosition and the scan keeps going past it
			// until the new folder is found wherever it was linked; the folder is then inserted at
			// destPosition.
			moveDraggedItem(currentLabelId, -1, destPosition, (short) 3, newLabelId, context, databaseHelper);
			refreshMultiIcon(context, databaseHelper, currentLabelId);
			WidgetUpdater.updateAppWidgetOfItem(getContext(), new Long[] {currentLabelId}, (short) 3, false, false);
			
			// The new label id is returned, narrowed to int.
			updateResult = (int)newLabelId;
		} else if (Boolean.TRUE.equals(values.getAsBoolean("moveInFolder"))) {
			short type1 = values.getAsShort("type1");
			long id1 = values.getAsLong("id1");
			long id2 = values.getAsLong("id2");
			long currentLabelId = values.getAsLong("container");
			
			Context context = getContext();
			DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
			
			// The target folder's current items are read first so the moved item can be appended
			// after them; the whole list is then written back as the folder's order.
			ArrayList<ItemInfo> itemsList = getItemsList(databaseHelper, context, id2);
			itemsList.add(ItemFactory.createItem(id1, type1));
			AppLabelDao.insert(databaseHelper.getDb(), id1, type1, id2);
			AppLabelDao.delete(databaseHelper.getDb(), id1, type1, currentLabelId);
			AppLabelDao.updateReorderedDbData(databaseHelper.getDb(), itemsList,
					id2, itemsList.size(), itemsList.size());
			
			// Both labels are refreshed, since the source lost an item and the target gained one.
			refreshMultiIcon(context, databaseHelper, currentLabelId);
			refreshMultiIcon(context, databaseHelper, id2);
			
			// FolderRefreshThread gets both label ids and runs apart from this call, which returns
			// 1 without waiting.
			new FolderRefreshThread(this, currentLabelId, id2).start();
			updateResult = 1;
		} else if (Boolean.TRUE.equals(values.getAsBoolean("delete"))) {
			long id1 = values.getAsLong("id1");
			long currentLabelId = values.getAsLong("container");
			
			// The label's item links are removed here, before AppDeleteThread is started.
			BrileLixApplication.getDatabaseHelper(getContext()).deleteAppsOfLabel(id1);
			new AppDeleteThread(this, id1, currentLabelId).start();
			updateResult = 1;
		} else if (Boolean.TRUE.equals(values.getAsBoolean("swap"))) {
			updateResult = swapItems(values);
		} else if (Boolean.TRUE.equals(values.getAsBoolean("insertShortcut"))) {
			String name = values.getAsString("name");
			byte[] bitmap = values.getAsByteArray("bitmap");
			String uriString = values.getAsString("uri");
			long currentLabelId = values.getAsLong("container");
			
			Context context = getContext();
			DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
			
			// The shortcut is stored first so its new id can be linked into the label as type 7
			// and appended at the end of the label's order.
			long newShortcutId = databaseHelper.insertShortcut(name, bitmap, uriString, false);
			ArrayList<ItemInfo> itemsList = getItemsList(databaseHelper, context, currentLabelId);
			itemsList.add(ItemFactory.createShortcutItem(newShortcutId, name, bitmap));
			AppLabelDao.insert(databaseHelper.getDb(), newShortcutId, (short) 7, currentLabelId);
			AppLabelDao.updateReorderedDbData(databaseHelper.getDb(), itemsList,
					currentLabelId, itemsList.size(), itemsList.size());
			
			refreshMultiIcon(context, databaseHelper, currentLabelId);
			new ShortcutRefreshThread(this, currentLabelId).start();
			// The new shortcut id is returned, narrowed to int.
			updateResult =(int) newShortcutId;
		} else if (Boolean.TRUE.equals(values.getAsBoolean("initDrawerFolder"))) {
			updateResult = createDrawerFolder();
		}
		
		return updateResult;
	}
	
	/**
	 * Makes every label under the default filter a child, as type 3, of the drawer's root label
	 * -2000, then inserts that root label named "Drawer". Returns 1 whenever it does not throw.
	 */
	private int createDrawerFolder() {
        DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(getContext());
        
        Cursor labels = databaseHelper.getLabelCursor(Filter.DEFAULT);
        try {
        	// Positions count down from the number of labels: with 3 labels, the first read gets
        	// 3, the next 2 and the last 1.
        	int amountOfLabels = labels.getCount();
	        while (labels.moveToNext()) {
	        	// -2000 is the id of the drawer's root label
	        	AppLabelDao.insert(databaseHelper.getDb(), labels.getLong(0), (short) 3,
	        			-2000L, amountOfLabels--);
	        }
        } finally {
        	labels.close();
        }
        DatabaseHelperBasic.insertLabel(databaseHelper.getDb(), -2000L,
                null, "Drawer", null, 0, null, null, false, false);
        return 1;
	}
	
	/**
	 * Moves the item given by itemKind and draggedId to index to within the label's order; from is
	 * its old index, or -1 when unknown. Example: items A B C D E, from 1, to 3, dragging B: the
	 * scan keeps A, C, D, stops after index 3 and inserts B at 3, giving A C D B. Returns 2 if the
	 * item was found; otherwise it returns 0 and nothing is written.
	 */
	private static int moveDraggedItem(long labelId, int from, int to, short itemKind, long draggedId, Context context,
			DatabaseHelperBasic databaseHelper) {
		int greatestPosition = Math.max(from, to);
		
		AbcCursor cursor = databaseHelper.getItems(context, labelId, false, PreferenceManager.getDefaultSharedPreferences(context));
		ArrayList<ItemInfo> moved = new ArrayList<ItemInfo>();
		int updateResult = 0;
		ItemInfo draggedItem = null;
		int amountOfItems;
		try {
			int currentIndex = 0;
			amountOfItems = cursor.getCount();
			
			// The scan continues past greatestPosition only while the dragged item is still
			// unseen, so it is found even beyond the range; items past the range are not
			// collected.
			while (cursor.moveToNext() && (currentIndex <= greatestPosition || draggedItem == null)) {
				ItemInfo itemInfo = ItemFactory.fromCursor(cursor);
				
				if (itemInfo.type == itemKind && itemInfo.id == draggedId) {
					draggedItem = itemInfo;
				} else if (currentIndex <= greatestPosition) {
					moved.add(itemInfo);
				}
				currentIndex++;
			}
		} finally {
			cursor.close();
		}
		
		if (draggedItem != null) {
			// to must not exceed the number of collected items, or ArrayList.add throws
			// IndexOutOfBoundsException.
			moved.add(to, draggedItem);
			AppLabelDao.updateReorderedDbData(databaseHelper.getDb(), moved, labelId, greatestPosition, amountOfItems);
			updateResult = 2;
		}
		return updateResult;
	}
	
	/**
	 * Swaps two items of a label in its stored order. The scan stops once both are found, so moved
	 * holds every item up to the later one. Example: A B C D, swapping B at 1 and D at 3, gives
	 * moved A B C D; the two sets make it A D C B, with greatestPosition 3. If either item is
	 * missing, nothing is written and 0 is returned, but the icon and widgets are still refreshed.
	 */
	private int swapItems(ContentValues values) {
		long labelId = values.getAsLong("container");
		short type1 = values.getAsShort("type1");
		long id1 = values.getAsLong("id1");
		short type2 = values.getAsShort("type2");
		long id2 = values.getAsLong("id2");
		
		Context context = getContext();
		DatabaseHelperBasic databaseHelper = BrileLixApplication.getDatabaseHelper(context);
		
		
		AbcCursor cursor = databaseHelper.getItems(context, labelId, false, PreferenceManager.getDefaultSharedPreferences(context));
		ArrayList<ItemInfo> moved = new ArrayList<ItemInfo>();
		int updateResult = 0;
		ItemInfo item1 = null;
		ItemInfo item2 = null;
		int position1 = 0;
		int position2 = 0;
		int greatestPosition = 0;
		int amountOfItems;
		
		try {
			int currentIndex = 0;
			amountOfItems = cursor.getCount();
			
			while (cursor.moveToNext() && (item1 == null || item2 == null)) {
				ItemInfo itemInfo = ItemFactory.fromCursor(cursor);
				
				if (itemInfo.type == type1 && itemInfo.id == id1) {
					item1 = itemInfo;
					position1 = currentIndex;
					greatestPosition = Math.max(greatestPosition, currentIndex);
				} else if (itemInfo.type == type2 && itemInfo.id == id2) {
					item2 = itemInfo;
					position2 = currentIndex;
					greatestPosition = Math.max(greatestPosition, currentIndex);
				}
				moved.add(itemInfo);
				currentIndex++;
			}
		} finally {
			cursor.close();
		}
		
		if (item1 != null && item2 != null) {
			// Both indices are within moved, since each item was added at its own index when
			// found.
			moved.set(position2, item1);
			moved.set(position1, item2);
			AppLabelDao.updateReorderedDbData(databaseHelper.getDb(), moved, labelId, greatestPosition, amountOfItems);
			updateResult = 2;
		}
		
		refreshMultiIcon(context, databaseHelper, labelId);
		WidgetUpdater.updateAppWidgetOfItem(getContext(), new Long[] {labelId}, (short) 3, false, false);
		return updateResult;
	}
	
	/**
	 * Reads every item of the label, in stored order, into a list and closes the cursor even if
	 * reading fails.
	 */
	private static ArrayList<ItemInfo> getItemsList(DatabaseHelperBasic databaseHelper, Context context,
			long currentLabelId) {
		AbcCursor itemsCursor = databaseHelper.getItems(context, currentLabelId, false, PreferenceManager.getDefaultSharedPreferences(context));
		ArrayList<ItemInfo> itemsList = new ArrayList<ItemInfo>();
		try {
			while (itemsCursor.moveToNext()) {
				itemsList.add(ItemFactory.fromCursor(itemsCursor));
			}
		} finally {
			itemsCursor.close();
		}
		return itemsList;
	}
	
	/**
	 * Rebuilds a label's combined icon only if the label is flagged as multi-icon; other labels
	 * are left unchanged.
	 */
	static void refreshMultiIcon(Context context, DatabaseHelperBasic databaseHelper, long labelId) {
		if (databaseHelper.isLabelMultiIcon(labelId)) {
			databaseHelper.updateLabelMultiIcon(labelId, context, PreferenceManager.getDefaultSharedPreferences(context));
		}
	}
	
}
