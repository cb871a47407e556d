/*
 * Serves contact, phone and email queries and inserts from an in-memory SQLite database built in
 * onCreate; a numeric last path segment becomes an "_id = ?" condition.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * does not have: contacts, their phone numbers and emails held in an in-memory SQLite database.
 * It answers queries of ContactsContract.Contacts, Phone and Email (also by id) and inserts into
 * them. The start and the tests register it with Robolectric.setupContentProvider.
 */
public class ContactsStandInProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
			+ " starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
			+ " data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name, starred, EXISTS (SELECT 1 FROM data"
			+ " WHERE contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
			+ " FROM contacts");
		for (String mimeType : new String[] {Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}) {
			db.execSQL("CREATE VIEW \"view_" + mimeType + "\" AS SELECT data._id AS _id, contact_id, display_name,"
				+ " data1, data2 FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '" + mimeType + "'");
		}
		return true;
	}

	/** The mime type of the data rows under uri, or null for the contacts themselves. */
	private static String mimeTypeOf(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith(Phone.CONTENT_URI.getPath())) {
			return Phone.CONTENT_ITEM_TYPE;
		}
		if (path.startsWith(Email.CONTENT_URI.getPath())) {
			return Email.CONTENT_ITEM_TYPE;
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String mimeType = mimeTypeOf(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(mimeType == null ? "view_contacts" : "\"view_" + mimeType + "\"");
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = last;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String mimeType = mimeTypeOf(uri);
		long id;
		if (mimeType == null) {
			id = db.insert("contacts", null, values);
		} else {
			ContentValues row = new ContentValues(values);
			row.put(ContactsContract.Data.MIMETYPE, mimeType);
			id = db.insert("data", null, row);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, unlike the real contacts provider, which updates matching
		// rows and returns their count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Likewise deletes nothing, where the real provider returns the number removed.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
