package com.talbeTro.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.talbeTro.lite.ItemFactory;
import com.talbeTro.lite.ListItem;
import com.talbeTro.lite.appwidget.WidgetUpdater;
import com.talbeTro.lite.filter.Filter;
import com.talbeTro.lite.model.Label;
import com.talbeTro.lite.sort.SortState;
import com.talbeTro.lite.sort.SortStateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The labels, the links of items to static labels, the installed apps, the shortcuts and the
 * starred items. Contacts, their numbers and emails are read from the contacts provider.
 */
public class DatabaseHelperBasic extends SQLiteOpenHelper {

	/** The item type of each index of Label.itemTypes. */
	private static final short[] LABEL_ITEM_TYPES = {0, 1, 2, 3, 7};

	final Context context;

	public DatabaseHelperBasic(Context context) {
		super(context, "labels.db", null, 1);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE labels (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dynamic INTEGER DEFAULT 0,"
			+ " item_types TEXT, no_labels INTEGER DEFAULT 0, only_starred INTEGER DEFAULT 0, sort TEXT,"
			+ " hidden INTEGER DEFAULT 0, read_only INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0,"
			+ " multi_icon INTEGER DEFAULT 0, icon BLOB)");
		db.execSQL("CREATE TABLE app_label (item_id INTEGER, item_type INTEGER, label_id INTEGER, position INTEGER,"
			+ " PRIMARY KEY (item_id, item_type, label_id))");
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, activity TEXT, name TEXT,"
			+ " icon BLOB, UNIQUE (package, activity))");
		db.execSQL("CREATE TABLE shortcuts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, intent TEXT, icon BLOB)");
		db.execSQL("CREATE TABLE starred (item_id INTEGER, item_type INTEGER, PRIMARY KEY (item_id, item_type))");
		reloadApps(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDb() {
		return getWritableDatabase();
	}

	/** Reads the launcher activities from the PackageManager again. */
	public void reloadApps() {
		reloadApps(getDb());
	}

	/**
	 * Adds the apps newly installed and drops those gone, with their links and stars. The names of
	 * the apps already known are kept, as the user may have renamed them.
	 */
	private void reloadApps(SQLiteDatabase db) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Set<String> installed = new HashSet<String>();
		db.beginTransaction();
		try {
			for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
				String pkg = info.activityInfo.packageName;
				String activity = info.activityInfo.name;
				installed.add(pkg + "/" + activity);
				ContentValues values = new ContentValues();
				values.put("package", pkg);
				values.put("activity", activity);
				values.put("name", String.valueOf(info.loadLabel(pm)));
				db.insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			Cursor c = db.rawQuery("SELECT _id, package || '/' || activity FROM apps", null);
			try {
				while (c.moveToNext()) {
					if (!installed.contains(c.getString(1))) {
						String[] args = {c.getString(0)};
						db.delete("apps", "_id = ?", args);
						db.delete("app_label", "item_type = 0 AND item_id = ?", args);
						db.delete("starred", "item_type = 0 AND item_id = ?", args);
					}
				}
			} finally {
				c.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- items

	/** The "type_id" keys of the items that sql, selecting item_type and item_id, gives. */
	private Set<String> itemKeys(String sql) {
		Set<String> keys = new HashSet<String>();
		Cursor c = getDb().rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				keys.add(c.getShort(0) + "_" + c.getLong(1));
			}
		} finally {
			c.close();
		}
		return keys;
	}

	/** The items of one type, or only the one with id onlyId when it is not null. */
	private List<BaseItem> loadItems(short type, Long onlyId) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		Set<String> starred = itemKeys("SELECT item_type, item_id FROM starred");
		String[] idArg = onlyId == null ? null : new String[] {String.valueOf(onlyId)};
		String where = onlyId == null ? "" : " WHERE _id = ?";
		Cursor c = null;
		switch (type) {
			case 0:
				c = getDb().rawQuery("SELECT _id, name, package || '/' || activity FROM apps" + where, idArg);
				break;
			case 3:
				c = getDb().rawQuery("SELECT _id, name, NULL FROM labels WHERE hidden = 0"
					+ (onlyId == null ? "" : " AND _id = ?"), idArg);
				break;
			case 7:
				c = getDb().rawQuery("SELECT _id, name, intent FROM shortcuts" + where, idArg);
				break;
			case 2:
				boolean onlyNumbers = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("show_only_number_contacts", true);
				String selection = onlyNumbers ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" : null;
				if (onlyId != null) {
					selection = (selection == null ? "" : selection + " AND ") + ContactsContract.Contacts._ID + " = ?";
				}
				c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts._ID}, selection, idArg, null);
				break;
			case 4:
			case 5:
				c = queryContactData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.Data._ID, idArg);
				break;
			case 6:
				c = queryContactData(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.Data._ID, idArg);
				break;
			default:
				// 1: the system bookmarks provider is gone since API 23 (BrileLixApplication.bookmarksAvailable).
				break;
		}
		if (c != null) {
			try {
				while (c.moveToNext()) {
					long id = c.getLong(0);
					String label = c.getString(1) == null ? "" : c.getString(1);
					boolean isStarred = starred.contains(type + "_" + id);
					if (type >= 4 && type <= 6) {
						items.add(new AbcContactDirectItem(id, type, label, isStarred, c.getString(2), c.getInt(3)));
					} else {
						items.add(new BaseItem(id, type, label, isStarred, c.getString(2)));
					}
				}
			} finally {
				c.close();
			}
		}
		return items;
	}

	/** The numbers or emails under uri as _id, display name, value and type; all of them when idArg is null. */
	private Cursor queryContactData(android.net.Uri uri, String valueColumn, String typeColumn, String idColumn,
			String[] idArg) {
		return context.getContentResolver().query(uri,
			new String[] {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, valueColumn, typeColumn},
			idArg == null ? null : idColumn + " = ?", idArg, null);
	}

	/** Sorts by the keys of order in turn: SortState.NAME, STARRED or TYPE. The sort is stable. */
	private static void sort(List<BaseItem> items, final short[] order) {
		Collections.sort(items, (a, b) -> {
			for (short key : order) {
				int result = 0;
				if (key == SortState.NAME) {
					result = a.getLabel().toLowerCase(Locale.ROOT).compareTo(b.getLabel().toLowerCase(Locale.ROOT));
				} else if (key == SortState.STARRED) {
					result = Boolean.compare(b.isStarred(), a.isStarred());
				} else if (key == SortState.TYPE) {
					result = Short.compare(a.getType(), b.getType());
				}
				if (result != 0) {
					return result;
				}
			}
			return 0;
		});
	}

	private short[] orderOf(Filter filter) {
		if (filter != null && filter.getSortOrder().length > 0) {
			return filter.getSortOrder();
		}
		return toShorts(new SortStateManager(PreferenceManager.getDefaultSharedPreferences(context)).currentState());
	}

	private static short[] toShorts(SortState state) {
		short[] order = new short[state.getTypes().length];
		for (int i = 0; i < order.length; i++) {
			order[i] = (short) state.getTypes()[i];
		}
		return order;
	}

	private List<BaseItem> withoutLabels(List<BaseItem> items) {
		Set<String> linked = itemKeys("SELECT DISTINCT item_type, item_id FROM app_label");
		List<BaseItem> result = new ArrayList<BaseItem>();
		for (BaseItem item : items) {
			if (!linked.contains(item.getType() + "_" + item.getId())) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * A static label's items in their stored order, or in the label's own sort. A dynamic label's
	 * items of its types, starred only and without labels if it says so, in its own sort or else
	 * the global one.
	 */
	public List<BaseItem> getItems(Long labelId) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		Label label = loadDynamicLabel(labelId);
		if (label == null) {
			return items;
		}
		if (label.isDynamic()) {
			for (int i = 0; i < LABEL_ITEM_TYPES.length; i++) {
				if (label.getItemTypes()[i]) {
					for (BaseItem item : loadItems(LABEL_ITEM_TYPES[i], null)) {
						boolean self = item.getType() == 3 && item.getId() == labelId;
						if (!self && (!label.isStarred() || item.isStarred())) {
							items.add(item);
						}
					}
				}
			}
			if (label.isItemsNoLabels()) {
				items = withoutLabels(items);
			}
			sort(items, orderOf(label.getFilter()));
		} else {
			Cursor c = getDb().rawQuery("SELECT item_type, item_id FROM app_label WHERE label_id = ?"
				+ " ORDER BY position DESC", new String[] {String.valueOf(labelId)});
			// each type's items are read once, not once a link
			Map<Short, Map<Long, BaseItem>> byType = new HashMap<Short, Map<Long, BaseItem>>();
			try {
				while (c.moveToNext()) {
					short type = c.getShort(0);
					if (!byType.containsKey(type)) {
						Map<Long, BaseItem> ofType = new HashMap<Long, BaseItem>();
						for (BaseItem item : loadItems(type, null)) {
							ofType.put(item.getId(), item);
						}
						byType.put(type, ofType);
					}
					BaseItem item = byType.get(type).get(c.getLong(1));
					if (item != null) {
						items.add(item);
					}
				}
			} finally {
				c.close();
			}
			if (label.getSortState() != null) {
				sort(items, toShorts(label.getSortState()));
			}
		}
		return items;
	}

	public AbcCursor getItems(Context context, long labelId, boolean unused, SharedPreferences prefs) {
		return AbcCursor.of(getItems(labelId));
	}

	/** Every item of one type, sorted by name. */
	public List<BaseItem> getItems(Short type) {
		List<BaseItem> items = loadItems(type, null);
		sort(items, new short[] {SortState.NAME});
		return items;
	}

	/**
	 * The items of the types in types (entries of -1 are skipped) whose name holds query, ignoring
	 * case; a null query matches every item. noLabels keeps only the items in no static label.
	 */
	public AbcCursor getItems(Context context, String query, boolean unused, SharedPreferences prefs, Filter filter,
			boolean noLabels, short[] types) {
		String text = query == null ? "" : query.toLowerCase(Locale.ROOT);
		List<BaseItem> items = new ArrayList<BaseItem>();
		for (short type : types) {
			if (type >= 0) {
				for (BaseItem item : loadItems(type, null)) {
					if (item.getLabel().toLowerCase(Locale.ROOT).contains(text)) {
						items.add(item);
					}
				}
			}
		}
		if (noLabels) {
			items = withoutLabels(items);
		}
		sort(items, orderOf(filter));
		return AbcCursor.of(items);
	}

	/** Every item of one type in the filter's order, or the global sort when it has none. */
	public AbcCursor getItemsCursor(Context context, short type, SharedPreferences prefs, Filter filter) {
		List<BaseItem> items = loadItems(type, null);
		sort(items, orderOf(filter));
		return AbcCursor.of(items);
	}

	public AbcCursor getItemCursor(Context context, short type, long id) {
		return AbcCursor.of(loadItems(type, id));
	}

	public BaseItem getItemCursor(Short type, Long id) {
		List<BaseItem> items = loadItems(type, id);
		return items.isEmpty() ? null : items.get(0);
	}

	public void updateStarred(Context context, short type, long id, boolean starred) {
		if (starred) {
			ContentValues values = new ContentValues();
			values.put("item_id", id);
			values.put("item_type", type);
			getDb().insertWithOnConflict("starred", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} else {
			getDb().delete("starred", "item_id = ? AND item_type = ?",
				new String[] {String.valueOf(id), String.valueOf(type)});
		}
		WidgetUpdater.updateAppWidgetOfItem(context, new Long[] {id}, type, false, false);
	}

	public void updateStarred(Short type, Long id, Boolean starred) {
		updateStarred(context, type, id, starred);
	}

	// ---- shortcuts

	/** Stores the shortcut that an ACTION_CREATE_SHORTCUT activity returned. */
	public void insertShortcut(Context context, Intent data) {
		Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (shortcut == null) {
			// nothing to launch
			return;
		}
		Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		byte[] bitmap = null;
		if (icon != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			bitmap = out.toByteArray();
		}
		insertShortcut(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), bitmap,
			shortcut.toUri(0), false);
	}

	public long insertShortcut(String name, byte[] bitmap, String uri, boolean starred) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("icon", bitmap);
		values.put("intent", uri);
		long id = getDb().insert("shortcuts", null, values);
		updateStarred(context, (short) 7, id, starred);
		return id;
	}

	// ---- labels

	/** The labels that are not hidden, in the filter's order, as _id, label and starred. */
	public Cursor getLabelCursor(Filter filter) {
		StringBuilder orderBy = new StringBuilder();
		for (short key : orderOf(filter)) {
			if (key == SortState.NAME || key == SortState.STARRED) {
				orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ")
					.append(key == SortState.NAME ? "label COLLATE NOCASE" : "starred DESC");
			}
		}
		return getDb().rawQuery("SELECT _id, name AS label, EXISTS (SELECT 1 FROM starred WHERE item_type = 3"
			+ " AND item_id = labels._id) AS starred FROM labels WHERE hidden = 0" + orderBy, null);
	}

	/** The label with this id, dynamic or static, or null. */
	public Label loadDynamicLabel(long id) {
		Cursor c = getDb().rawQuery("SELECT _id, name, dynamic, item_types, no_labels, only_starred, sort, hidden,"
			+ " read_only, favorite, multi_icon, icon FROM labels WHERE _id = ?", new String[] {String.valueOf(id)});
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Label label = new Label();
			label.setId(c.getLong(0));
			label.setName(c.getString(1));
			label.setDynamic(c.getInt(2) != 0);
			String types = c.getString(3);
			if (types != null) {
				String[] flags = types.split(",");
				for (int i = 0; i < flags.length && i < label.getItemTypes().length; i++) {
					label.getItemTypes()[i] = "1".equals(flags[i]);
				}
			}
			label.setItemsNoLabels(c.getInt(4) != 0);
			label.setStarred(c.getInt(5) != 0);
			if (c.getString(6) != null) {
				label.setFilter(new Filter(SortState.parse(c.getString(6))));
			}
			label.setHidden(c.getInt(7) != 0);
			label.setReadOnly(c.getInt(8) != 0);
			label.setFavorite(c.getInt(9) != 0);
			label.setMultiIcon(c.getInt(10) != 0);
			label.setIcon(c.getBlob(11));
			return label;
		} finally {
			c.close();
		}
	}

	public String getLabelName(Long id) {
		Label label = loadDynamicLabel(id);
		return label == null ? null : label.getName();
	}

	public boolean isStaticLabel(Long id) {
		Label label = loadDynamicLabel(id);
		return label != null && !label.isDynamic();
	}

	public boolean labelAlreadyExists(String name) {
		Cursor c = getDb().rawQuery("SELECT 1 FROM labels WHERE name = ?", new String[] {name});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Stores a new label when originalName is null, else the label under its id. */
	public void saveDynamicLabelAndResetPrefixCaches(Label label, String originalName) {
		if (originalName == null) {
			insertLabel(label);
		} else {
			updateLabel(label);
		}
		WidgetUpdater.updateAppWidgetOfItem(context, new Long[] {label.getId()}, (short) 3, false, false);
	}

	private static ContentValues labelValues(Label label) {
		StringBuilder types = new StringBuilder();
		for (boolean type : label.getItemTypes()) {
			types.append(types.length() == 0 ? "" : ",").append(type ? "1" : "0");
		}
		ContentValues values = new ContentValues();
		values.put("name", label.getName());
		values.put("dynamic", label.isDynamic() ? 1 : 0);
		values.put("item_types", types.toString());
		values.put("no_labels", label.isItemsNoLabels() ? 1 : 0);
		values.put("only_starred", label.isStarred() ? 1 : 0);
		values.put("sort", label.getFilter() == null ? null : SortState.join(label.getFilter().getSortOrder()));
		values.put("hidden", label.isHidden() ? 1 : 0);
		values.put("read_only", label.isReadOnly() ? 1 : 0);
		values.put("favorite", label.isFavorite() ? 1 : 0);
		values.put("multi_icon", label.isMultiIcon() ? 1 : 0);
		values.put("icon", label.getIcon());
		return values;
	}

	/** Stores a new label and returns its id, which the label then holds too. */
	public long insertLabel(Label label) {
		long id = getDb().insert("labels", null, labelValues(label));
		label.setId(id);
		return id;
	}

	public void updateLabel(Label label) {
		getDb().update("labels", labelValues(label), "_id = ?", new String[] {String.valueOf(label.getId())});
	}

	/** Stores a label under a given id, replacing one already there. */
	public static void insertLabel(SQLiteDatabase db, Long id, byte[] icon, String name, String itemTypes,
			Integer dynamic, String sort, Integer hidden, boolean noLabels, boolean onlyStarred) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("icon", icon);
		values.put("name", name);
		values.put("item_types", itemTypes);
		values.put("dynamic", dynamic);
		values.put("sort", sort);
		values.put("hidden", hidden == null ? 0 : hidden);
		values.put("no_labels", noLabels ? 1 : 0);
		values.put("only_starred", onlyStarred ? 1 : 0);
		db.insertWithOnConflict("labels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Unlinks every item of the label. */
	public void deleteAppsOfLabel(long labelId) {
		getDb().delete("app_label", "label_id = ?", new String[] {String.valueOf(labelId)});
	}

	/** The static labels, each checked when the item is in it; a label is not listed for itself. */
	public ArrayList<ListItem> getAppsLabelList(long id, short type) {
		ArrayList<ListItem> labels = new ArrayList<ListItem>();
		Cursor c = getDb().rawQuery("SELECT _id, name, EXISTS (SELECT 1 FROM app_label WHERE label_id = labels._id"
			+ " AND item_id = ? AND item_type = ?) FROM labels WHERE dynamic = 0 AND hidden = 0"
			+ " AND NOT (? = '3' AND _id = ?) ORDER BY name COLLATE NOCASE",
			new String[] {String.valueOf(id), String.valueOf(type), String.valueOf(type), String.valueOf(id)});
		try {
			while (c.moveToNext()) {
				labels.add(new ListItem(c.getLong(0), c.getString(1), c.getInt(2) != 0));
			}
		} finally {
			c.close();
		}
		return labels;
	}

	public boolean isLabelMultiIcon(long labelId) {
		Label label = loadDynamicLabel(labelId);
		return label != null && label.isMultiIcon();
	}

	/** Stores a new multi icon of the label, made of its first items' icons. */
	public void updateLabelMultiIcon(long labelId, Context context, SharedPreferences prefs) {
		ContentValues values = new ContentValues();
		values.put("icon", ItemFactory.createMultiIcon(context, labelId, prefs));
		getDb().update("labels", values, "_id = ?", new String[] {String.valueOf(labelId)});
	}

	// ---- item actions: only apps (type 0) and shortcuts (type 7) have a name and an icon of their own

	private static String itemTable(short type) {
		return type == 0 ? "apps" : "shortcuts";
	}

	public void renameItem(Short type, Long id, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		getDb().update(itemTable(type), values, "_id = ?", new String[] {String.valueOf(id)});
		WidgetUpdater.updateAppWidgetOfItem(context, new Long[] {id}, type, false, false);
	}

	/** Stores icon, a PNG image, as the item's icon. */
	public void updateIcon(Short type, Long id, byte[] icon) {
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		getDb().update(itemTable(type), values, "_id = ?", new String[] {String.valueOf(id)});
	}

	// ---- list screens

	/** A contact's phone numbers, as direct-call items, and email addresses, each named by its value. */
	public AbcCursor getContactItemsCursor(long contactId) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		addContactData(items, contactId, (short) 4, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE);
		addContactData(items, contactId, (short) 6, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE);
		return AbcCursor.of(items);
	}

	private void addContactData(List<BaseItem> items, long contactId, short type, android.net.Uri uri,
			String valueColumn, String typeColumn) {
		Set<String> starred = itemKeys("SELECT item_type, item_id FROM starred");
		Cursor c = queryContactData(uri, valueColumn, typeColumn, ContactsContract.Data.CONTACT_ID,
			new String[] {String.valueOf(contactId)});
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				String value = c.getString(2) == null ? "" : c.getString(2);
				items.add(new AbcContactDirectItem(c.getLong(0), type, value, starred.contains(type + "_" + c.getLong(0)),
					value, c.getInt(3)));
			}
		} finally {
			c.close();
		}
	}

	// ---- export and import

	/** The label columns an export holds, the label's id first. */
	private static final String[] EXPORTED_LABEL_COLUMNS = {"_id", "name", "dynamic", "item_types", "no_labels",
		"only_starred", "sort", "hidden", "read_only", "favorite", "multi_icon"};

	/** The one file of exportLabels and importLabels, in the app's external files folder. */
	public File getExportFile() {
		return new File(context.getExternalFilesDir(null), "labels.json");
	}

	/**
	 * Writes every label, its fields and the items it holds (type, id and position) as JSON to
	 * getExportFile(), which it returns.
	 */
	public File exportLabels() throws IOException, JSONException {
		JSONArray labels = new JSONArray();
		Cursor c = getDb().query("labels", EXPORTED_LABEL_COLUMNS, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				JSONObject label = new JSONObject();
				for (int i = 0; i < EXPORTED_LABEL_COLUMNS.length; i++) {
					label.put(EXPORTED_LABEL_COLUMNS[i], c.isNull(i) ? JSONObject.NULL : c.getString(i));
				}
				JSONArray items = new JSONArray();
				Cursor links = getDb().rawQuery("SELECT item_type, item_id, position FROM app_label WHERE label_id = ?",
					new String[] {c.getString(0)});
				try {
					while (links.moveToNext()) {
						items.put(new JSONObject().put("type", links.getInt(0)).put("id", links.getLong(1))
							.put("position", links.getInt(2)));
					}
				} finally {
					links.close();
				}
				labels.put(label.put("items", items));
			}
		} finally {
			c.close();
		}
		File file = getExportFile();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(labels.toString(1).getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Reads getExportFile() back: each label is stored under its id, over the one there, and
	 * holds exactly the items listed with it. Other labels stay. Returns the file read.
	 */
	public File importLabels() throws IOException, JSONException {
		File file = getExportFile();
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			int n;
			while (read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0) {
				read += n;
			}
		} finally {
			in.close();
		}
		JSONArray labels = new JSONArray(new String(bytes, "UTF-8"));
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			for (int i = 0; i < labels.length(); i++) {
				JSONObject label = labels.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (String column : EXPORTED_LABEL_COLUMNS) {
					if (label.isNull(column)) {
						values.putNull(column);
					} else {
						values.put(column, label.getString(column));
					}
				}
				long labelId = label.getLong("_id");
				// a label already there keeps what the export does not hold, its icon
				if (db.update("labels", values, "_id = ?", new String[] {String.valueOf(labelId)}) == 0) {
					db.insert("labels", null, values);
				}
				db.delete("app_label", "label_id = ?", new String[] {String.valueOf(labelId)});
				JSONArray items = label.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					AppLabelDao.insert(db, item.getLong("id"), (short) item.getInt("type"), labelId, item.getInt("position"));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return file;
	}
}
