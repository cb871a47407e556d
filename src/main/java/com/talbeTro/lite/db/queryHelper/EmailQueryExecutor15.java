/*
 * Lists and counts email addresses from the legacy ContactMethods table, with every query limited
 * to the email kind by KIND_FILTER. existsItems stores the id filter in ids, which addItemsInList
 * and createCursor hand to getContactsCursor, so existsItems must run first. getAllItemsCursor
 * puts checked addresses before the rest. getNameValue labels a row with DatabaseHelperBasic's
 * email type.
 */
package com.talbeTro.lite.db.queryHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;

import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.db.importExport.ExportedAbc;

import java.util.ArrayList;

class EmailQueryExecutor15 extends IdBasedQueryExecutor implements EmailQueryExecutorGen, ItemTypeQueryExecutor {
	
	/**
	 * DISPLAY_NAME sits at both index 1 and index 3, and DATA at index 5, matching the slot
	 * positions that list rows use in the phone executor.
	 */
	private static String[] EMAIL_COLUMNS = { ContactMethods._ID, ContactMethods.DISPLAY_NAME, ContactMethods.TYPE, ContactMethods.DISPLAY_NAME,
				ContactMethods.PERSON_ID, ContactMethods.DATA,
				ContactMethods.TIMES_CONTACTED, ContactMethods.LAST_TIME_CONTACTED
				};
	private static final String[] COLUMNS_SHORT = {ContactMethods._ID, ContactMethods.DISPLAY_NAME, ContactMethods.TYPE, ContactMethods.DISPLAY_NAME, ContactMethods.PERSON_ID, ContactMethods.DATA};
	
	/**
	 * Starts with " and ", so it must follow a complete condition.
	 */
	private static final String KIND_FILTER = " and "+ ContactMethods.KIND+"="+Contacts.KIND_EMAIL;
	private static final String CONTACT_FILTER = "contact_methods."+ContactMethods._ID+" in (";
	private static final String CONTACT_FILTER_NOT = "contact_methods."+ContactMethods._ID+" not in (";
	private static final String CONTACTS_ORDER_BY = "upper("+ContactMethods.DISPLAY_NAME+")";

	private String ids;

	private Cursor getContactsCursor(Context context, boolean isStarred,String filter,Filter sortFilt) {	
		StringBuilder filterOr = new StringBuilder(filter);
		// An empty filter becomes "1=0", giving a valid clause that matches no rows instead of a
		// selection that begins with " and "; filter itself must not be null.
		if (filter.length() == 0) {
			filterOr.append("1=0");
		}
		filterOr.append(KIND_FILTER);
		return context.getContentResolver().query(ContactMethods.CONTENT_URI, EMAIL_COLUMNS, filterOr.toString(), null,sortFilt.sortOrder(getItemType(), false, null));
	}

	@Override
	public void addItemsInList(SQLiteDatabase db, ArrayList nameAL,	Context context, Long currentAbcId, String excludeCatIdList,	boolean isStarred, boolean isBottom, Filter sortFilt, SharedPreferences pref, Long sourceItemId, Integer sourceItemType) {
		Cursor cursor = getContactsCursor(context, isStarred,ids,sortFilt);
		try {
			while(cursor.moveToNext()) {
				// Uses the same nine-slot layout as the phone executor, with the address in slot 5
				// and item type 6 last.
				nameAL.add(new Object[] {cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7), getItemType()});
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor createCursor(SQLiteDatabase db, Context context,	Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom, Filter sortFilt, SharedPreferences pref, Long sourceItemId, Integer sourceItemType) {
		return getContactsCursor(context, isStarred,ids,sortFilt);
	}

	@Override
	public boolean existsItems(SQLiteDatabase db, Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom) {
		// Kept for later list calls; a null result means there are no addresses, so this returns
		// false.
		ids = getIds(db, currentAbcId, getItemType(), !isStarred , "contact_methods._id", isBottom);
		return ids != null;
	}

	@Override
	public boolean isDirectSortable() {
		return false;
	}
	
	@Override
	public Cursor getAllItemsCursor(SQLiteDatabase db, Activity act,long currentAbcId, SharedPreferences pref) {
		String contactIds = getIds(db, currentAbcId, getItemType());
		// Checked addresses come first, then every other address; both halves are limited to the
		// email kind and sorted by upper-cased display name.
		Cursor cu1 = act.managedQuery(ContactMethods.CONTENT_URI,COLUMNS_SHORT,CONTACT_FILTER+contactIds+")"+KIND_FILTER, null,CONTACTS_ORDER_BY);
		Cursor cu2 = act.managedQuery(ContactMethods.CONTENT_URI, COLUMNS_SHORT, CONTACT_FILTER_NOT+contactIds+")"+KIND_FILTER, null, CONTACTS_ORDER_BY);
		return new MergeCursor(new Cursor[] { cu1, cu2 });
	}

	@Override
	public int getCheckedCount(SQLiteDatabase db, Activity act,long currentAbcId) {
		String contactIds = getIds(db, currentAbcId, getItemType());
		// Counts email rows whose id is in the stored list; the local list leaves the ids field
		// alone.
		Cursor cu = act.getContentResolver().query(ContactMethods.CONTENT_URI, new String[] {ContactMethods._ID},
				CONTACT_FILTER+contactIds+")"+KIND_FILTER, null, null);
		try {
			return cu.getCount();
		} finally {
			cu.close();
		}
	}

	@Override
	public Cursor getDataCursor(Activity act, long personId) {
		// The person id is bound as a selection argument, and KIND_FILTER follows the placeholder.
		return act.managedQuery(ContactMethods.CONTENT_URI, EMAIL_COLUMNS, ContactMethods.PERSON_ID+"=?"+KIND_FILTER, new String[] {Long.toString(personId)}, null);
	}
	
	@Override
	public long getEmailId(Activity act, Long contactId, String phoneNumber) {
		return 0;
	}

	@Override
	public String getNameValue(Cursor cursor) {
		// A null name prints as "null"; the bracketed label comes from
		// DatabaseHelperBasic.getEmailType.
		StringBuilder name = new StringBuilder(String.valueOf(cursor.getString(1)));
		name.append(" [").append(DatabaseHelperBasic.getEmailType(cursor.getInt(2))).append("]");
		return name.toString();
	}

	@Override
	public short getItemType() {
		// Constant type code for email rows; it tags list rows and is passed to getIds.
		return 6;
	}

	@Override
	public void popolaDirectEmail(Activity act, ExportedAbc ea, long emailId) {
		// TODO Direct email
	}

	@Override
	public Cursor getItem(SQLiteDatabase db,Context act,long currentId) {
		// Looks up one address by id, still limited to the email kind, with the default sort.
		return getContactsCursor(act,false,CONTACT_FILTER+currentId+")",Filter.DEFAULT);
	}

}
