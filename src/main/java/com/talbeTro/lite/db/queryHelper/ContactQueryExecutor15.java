/*
 * Lists, counts and updates people in the legacy Contacts provider as item type 2, turning id
 * lists from IdBasedQueryExecutor into SQL selections. existsItems stores ids in the contactIds
 * field, and addItemsInList and createCursor later read that field, so existsItems must run first.
 * List queries go through getContactsCursor, which adds the optional phone-number and starred
 * conditions. getAllItemsCursor merges two managed cursors so that checked contacts come before
 * the rest.
 */
package com.talbeTro.lite.db.queryHelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Contacts.People;

import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.db.importExport.ExportedAbc;

import java.util.ArrayList;

class ContactQueryExecutor15 extends IdBasedQueryExecutor implements ContacQueryExecutorGeneric {

	/**
	 * Read by index: addItemsInList uses 0, 1, 3, 6 and 7, and popolaContact uses 1.
	 */
	private static final String[] CONTACT_COLUMN = { People._ID, People.DISPLAY_NAME, People.TYPE, People.STARRED, People.NAME, People.LABEL,
			People.TIMES_CONTACTED, People.LAST_TIME_CONTACTED };  
	private static final String CONTACT_FILTER = "people."+People._ID+" in (";
	private static final String CONTACT_FILTER_NOT  = "people."+People._ID+" not in (";
	private static final String CONTACT_STARRED_FILTER = People.STARRED+"=1";

	private static final String PHONE_NUMBER_FILTER = " exists(select 1 from phones WHERE people._id = phones.person)";
	private static final String CONTACTS_ORDER_BY = "upper("+People.DISPLAY_NAME+")";

	private String contactIds;


	/**
	 * Joins the filter, the phone condition and the starred condition with " and ", adding a
	 * separator only after earlier text. For example, an empty filter with both flags set gives
	 * the phone condition followed by " and STARRED=1". filter must not be null, because the
	 * StringBuilder constructor rejects null.
	 */
	private Cursor getContactsCursor(Context context, boolean isStarred,String filter,Filter sortFilt,boolean showOnlyNumberContact) {
		StringBuilder filterOr = new StringBuilder(filter);
		if (showOnlyNumberContact) {
			if (filter.length() > 0) filterOr.append(" and ");
			filterOr.append(PHONE_NUMBER_FILTER);
		}
		if (isStarred) {
			// Checks the builder rather than filter, so the starred clause is also joined after a
			// phone condition added just above.
			if (filterOr.length() > 0) filterOr.append(" and ");
			filterOr.append(CONTACT_STARRED_FILTER);
		}
		return context.getContentResolver().query(People.CONTENT_URI, CONTACT_COLUMN, filterOr.toString(), null,sortFilt.sortOrder(getItemType(), false, null));
	}

	/**
	 * A missing preference counts as true, so contacts without phone numbers are hidden by
	 * default.
	 */
	private static boolean showOnlyNumbers(SharedPreferences pref) {
		return pref.getBoolean("show_only_number_contacts", true);
	}	

	@Override
	public void addItemsInList(SQLiteDatabase db,ArrayList nameAL, Context context, Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom,Filter sortFilt, SharedPreferences pref,Long sourceItemId,Integer sourceItemType) {
		String contactFilter = getFilter(contactIds,excludeCatIdList,People.DISPLAY_NAME);
		Cursor cursor = getContactsCursor(context, isStarred, contactFilter,sortFilt,showOnlyNumbers(pref));
		if (cursor != null) {
			try {
				while(cursor.moveToNext()) {
					// Nine-slot row in the same layout the phone and email executors fill; slots
					// 2, 4 and 5 stay null, and the last slot holds item type 2.
					nameAL.add(new Object[] {cursor.getLong(0), cursor.getString(1), null, cursor.getInt(3), null, null, cursor.getInt(6), cursor.getLong(7), getItemType()});
				}
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public Intent createContactIntent(Context context,long id,Rect sourceBounds,boolean angular) {
		return new Intent(Intent.ACTION_VIEW,createContactUri(id)); 
	}

	@Override
	public Uri createContactUri(long id) {
		return ContentUris.withAppendedId(People.CONTENT_URI,id);
	}	

	@Override
	public void popolaContact(Activity act, ExportedAbc ea,	long contactId) {
		// Only positive ids are queried; if no row matches, ea keeps its current contact name.
		if (contactId > 0) {
			Cursor cursor = act.getContentResolver().query(People.CONTENT_URI, CONTACT_COLUMN, "people."+People._ID+ "=?", new String[] {Long.toString(contactId)}, null);
			try {
				if (cursor.moveToNext())
					ea.setContactName(cursor.getString(1));
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public Long getContactId(Activity act, String contactName) {
		Long contactId = null;
		// Exact match on People.NAME; the first matching id is returned, or null when nothing
		// matches.
		Cursor contactCursor = act.getContentResolver().query(People.CONTENT_URI,new String[] { People._ID },
						People.NAME + "=?", new String[] {contactName}, null);
		try {
			if (contactCursor.moveToNext())
				contactId = contactCursor.getLong(0);
		} finally {
			contactCursor.close();
		}
		return contactId;
	}

	@Override
	public void updateStarred(Context ctx,String contactId, boolean starred) {
		android.content.ContentValues values = new android.content.ContentValues();
        values.put(People.STARRED, starred ? 1 : 0 );
        ContentResolver cr = ctx.getContentResolver();
        // contactId is appended as a path segment, and starred is stored as 1 or 0.
        cr.update(Uri.withAppendedPath(People.CONTENT_URI, contactId), values, null, null);
	}

	@Override
	public short getItemType() {
		return 2;
	}

	@Override
	public boolean isDirectSortable() {
		return false;
	}

	@Override
	public void populateIntent(Intent intent,Intent data,Rect sourceBounds) {
	}

	@Override
	public boolean isCloseActivityOnLaunch(Context context) {
		return true;
	}

	@Override
	public Cursor createCursor(SQLiteDatabase db, Context context,Long currentAbcId, String excludeCatIdList, boolean isStarred, boolean isBottom,Filter sortFilt, SharedPreferences pref,Long sourceItemId,Integer sourceItemType) {
		String contactFilter = getFilter(contactIds,excludeCatIdList,People.DISPLAY_NAME);
		return getContactsCursor(context, isStarred, contactFilter, sortFilt,showOnlyNumbers(pref));
	}

	/**
	 * Loads the ids of the contacts to show and returns true if there are any
	 */
	@Override
	public boolean existsItems(SQLiteDatabase db, Long currentAbcId,String excludeCatIdList, boolean isStarred, boolean isBottom) {
		// A null id list means there is nothing to show, so this returns false.
		contactIds = getIds(db, currentAbcId, getItemType(), true , "people._id", isBottom);
		return contactIds != null;
	}

	@Override
	public Bitmap loadContactPhoto(Context context, long photoId) {
		return People.loadContactPhoto(context,createContactUri(photoId), 0, null);
	}

	@Override
	public int getCheckedCount(SQLiteDatabase db, Activity act, long currentAbcId) {
		String contactIds = getIds(db, currentAbcId, getItemType());
		Cursor cu = act.getContentResolver().query(People.CONTENT_URI, new String[] {People._ID},
				CONTACT_FILTER+contactIds+")", null, null);
		try {
			return cu.getCount();
		} finally {
			cu.close();
		}
	}

	@Override
	public String[] getColumns() {
		return new String[] {People._ID, People.DISPLAY_NAME, People.NAME, People.STARRED};
	}

	@Override
	public void migrateToApi20(SQLiteDatabase db, Context context) {		
	}

	@Override
	public Cursor getItem(SQLiteDatabase db,Context act,long currentId) {		
		return getContactsCursor(act, false,  CONTACT_FILTER+currentId+")", Filter.DEFAULT,false);
	}

	@Override
	public Cursor getAllItemsCursor(SQLiteDatabase db, Activity act,long currentAbcId, SharedPreferences pref) {
		// This local shadows the field, so counting and listing leave the ids stored by
		// existsItems untouched; the count covers only ids that still match a provider row.
		String contactIds = getIds(db, currentAbcId, getItemType());
		// Checked contacts come first, then all others, and each half is sorted case-insensitively
		// by display name. The phone condition applies only to the second half, so checked
		// contacts without phones still appear.
		Cursor cu1 = act.managedQuery(People.CONTENT_URI,CONTACT_COLUMN,CONTACT_FILTER+contactIds+")", null,CONTACTS_ORDER_BY);
		StringBuilder filter = new StringBuilder();
        filter.append(CONTACT_FILTER_NOT).append(contactIds).append(")");
        if (showOnlyNumbers(pref)) {
        	filter.append(" and ").append(PHONE_NUMBER_FILTER);
        }
		Cursor cu2 = act.managedQuery(People.CONTENT_URI, CONTACT_COLUMN, filter.toString(), null, CONTACTS_ORDER_BY);
		return new MergeCursor(new Cursor[] { cu1, cu2 });
	}

	public Cursor getAllItemsCursor(SQLiteDatabase db, Activity act, SharedPreferences pref) {
		// A null selection returns every person; with the preference on, only people with a phone
		// are returned.
		String filter = showOnlyNumbers(pref) ? PHONE_NUMBER_FILTER : null;
		return act.managedQuery(People.CONTENT_URI, CONTACT_COLUMN, filter, null, CONTACTS_ORDER_BY);
	}

}
