/*
 * Lists and counts phone numbers from the legacy Contacts phones table, under the item type given
 * to the constructor. existsItems stores the id filter in ids, which addItemsInList and
 * createCursor pass straight to getContactsCursor, so existsItems must return true first.
 * getAllItemsCursor merges checked numbers ahead of the rest. getNameValue and getNumberType turn
 * a row into a display label.
 */
package com.talbeTro.lite.db.queryHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.db.importExport.ExportedAbc;

import java.util.ArrayList;

class DirectCallQueryExecutor15 extends IdBasedQueryExecutor implements DirectCallQueryExecutorGen,
			ItemTypeQueryExecutor {

	private static final String PHONES = "phones.";
	private static final String CONTACTS_ORDER_BY = "upper("+People.DISPLAY_NAME+"),"+Phones.TYPE;
	private static final String CONTACT_FILTER = PHONES+Phones._ID+" in (";
	private static final String CONTACT_FILTER_NOT = PHONES+Phones._ID+" not in (";
	
	/**
	 * NUMBER is listed twice, at index 3 and index 5, and both copies are read into each list row.
	 */
	public static final String[] CONTACT_DETAIL_COLUMN = { Phones._ID, Phones.DISPLAY_NAME,
											Phones.TYPE, Phones.NUMBER, Phones.PERSON_ID, Phones.NUMBER,
											Phones.TIMES_CONTACTED, Phones.LAST_TIME_CONTACTED
											};

	private static final String[] COLUMNS_SHORT = {Phones._ID, Phones.DISPLAY_NAME, Phones.TYPE, Phones.NUMBER, Phones.PERSON_ID, Phones.NUMBER};
	
	private String ids;
	/**
	 * Set once in the constructor; it tags every list row and is passed to getIds.
	 */
	private final short itemType;
	
	public DirectCallQueryExecutor15(short itemTy) {
		itemType = itemTy;
	}

	/**
	 * isStarred is not used; filter becomes the whole selection and must not be null.
	 */
	private Cursor getContactsCursor(Context context, boolean isStarred,String filter,Filter sortFilt) {
		StringBuilder filterOr = new StringBuilder(filter);
		return context.getContentResolver().query(Contacts.Phones.CONTENT_URI, CONTACT_DETAIL_COLUMN, filterOr.toString(), null,sortFilt.sortOrder(getItemType(), false, null));
	}
	
	@Override
	public void addItemsInList(SQLiteDatabase db, ArrayList numberAL, Context context, Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom,Filter sortFilt, SharedPreferences pref,Long sourceItemId,Integer sourceItemType) {
		// Depends on a prior existsItems call that returned true, since ids is used here without a
		// null check.
		Cursor cursor = getContactsCursor(context, isStarred,ids,sortFilt);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()) {
					numberAL.add(new Object[] {cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7), getItemType()});
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	@Override
	public Cursor createCursor(SQLiteDatabase db, Context context,Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom,Filter sortFilt, SharedPreferences pref,Long sourceItemId,Integer sourceItemType) {
		return getContactsCursor(context, isStarred, ids, sortFilt);
	}
	
	@Override
	public boolean existsItems(SQLiteDatabase db, Long currentAbcId,String excludeCatIdList, boolean isStarred, boolean isBottom) {
		// The result is kept for later list calls; null means there are no numbers, so this
		// returns false.
		ids = getIds(db, currentAbcId, getItemType(), !isStarred , "phones._id", isBottom);
		return ids != null;
	}

	@Override
	public Cursor getItem(SQLiteDatabase db,Context act,long currentId) {
		return getContactsCursor(act,false,CONTACT_FILTER+currentId+")",Filter.DEFAULT);
	}

	@Override
	public Cursor getAllItemsCursor(SQLiteDatabase db, Activity act, long currentAbcId, SharedPreferences pref) {
		String contactIds = getIds(db, currentAbcId, itemType);
		// Checked numbers come first, then every other number, each ordered by upper-cased display
		// name and then by phone type; only six columns are fetched.
		Cursor cu1 = act.managedQuery(Phones.CONTENT_URI, COLUMNS_SHORT, CONTACT_FILTER+contactIds+")", null, CONTACTS_ORDER_BY);
		StringBuilder filter = new StringBuilder();
        filter.append(CONTACT_FILTER_NOT).append(contactIds).append(")");
		Cursor cu2 = act.managedQuery(Phones.CONTENT_URI, COLUMNS_SHORT, filter.toString(), null, CONTACTS_ORDER_BY);
		return new MergeCursor(new Cursor[] { cu1, cu2 });
	}

	@Override
	public int getCheckedCount(SQLiteDatabase db, Activity act, long currentAbcId) {
		// Counts phones rows whose id is in the stored list, using a local list so the ids field
		// is left alone.
		String contactIds = getIds(db, currentAbcId, itemType);
		Cursor cu = act.getContentResolver().query(Phones.CONTENT_URI, new String[] {Phones._ID},
				CONTACT_FILTER+contactIds+")", null, null);
		try {
			return cu.getCount();
		} finally {
			cu.close();
		}
	}

	@Override
	public String getNameValue(Cursor cursor) { 
		// String.valueOf turns a null name into "null"; for example, name Ann with type 2 gives
		// "Ann [m]".
		StringBuilder name = new StringBuilder(String.valueOf(cursor.getString(1)));
		name.append(" [").append(getNumberType(cursor.getInt(2))).append("]");
		return name.toString();
	}

	@Override
	public short getItemType() {
		return itemType;
	}
	
	@Override
	public boolean isDirectSortable() {
		return false;
	}

	@Override
	public Cursor getDataCursor(Activity act, long personId) {
		// Returns all phones of one person, unsorted, as a managed cursor with the full eight
		// columns.
		return act.managedQuery(Phones.CONTENT_URI, CONTACT_DETAIL_COLUMN,  Phones.PERSON_ID+"="+personId, null, null);
	}
	
	@Override
	public long getNumberId(Activity act, Long contactId, String phoneNumber) {
		return 0;
	}

	@Override
	public String getNumberType(int phoneValue) {
		// Maps codes 0 to 7 to short labels and any other code to an empty string; 4 gives "fw"
		// and 9 gives "".
		String type;
		switch (phoneValue) {
			case 0:
				type = "c";
				break;
			case 1:
				type = "h";
				break;
			case 2:
				type = "m";
				break;
			case 3:
				type = "w";
				break;
			case 4:
				type = "fw";
				break;
			case 5:
				type = "fh";
				break;
			case 6:
				type = "p";
				break;
			case 7:
				type = "o";
				break;
			default:
				type = "";
				break;
		}
		return type;
	}
	
	@Override
	public String getEmailType(int emailValue) {
		// Uses the same scheme for email codes 0 to 3; 2 gives "w", and any other code gives an
		// empty string.
		String type;
		switch (emailValue) {
			case 0:
				type = "c";
				break;
			case 1:
				type = "h";
				break;
			case 2:
				type = "w";
				break;
			case 3:
				type = "o";
				break;
			default:
				type = "";
				break;
		}
		return type;
	}

	@Override
	public void popolaDirectContact(Activity act, ExportedAbc ea, long phoneId) {
		//TODO: Direct call popola
	}
}
