package com.talrovik.fiveonenumber.sc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts) in tests: raw
 * contacts, data rows and groups in an in-memory SQLite database, read through the phones, data,
 * contacts, raw_contacts and groups URIs. One raw contact per contact (contact_id = _id); the
 * display name is the name row's data1, made from family + given name when only those are given;
 * every change to a contact's data raises its raw contact's version and notifies observers of
 * the contacts URI.
 */
public class TestContacts extends ContentProvider {

	private static final String NAME = StructuredName.CONTENT_ITEM_TYPE;
	private SQLiteDatabase db;

	/** Registers a fresh, empty provider for the contacts authority. */
	public static TestContacts install() {
		return Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact the way another address-book app would: a raw contact, its name and numbers. */
	public static long add(String name, String... numbers) {
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, NAME);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		for (String number : numbers) {
			v.clear();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
			v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, number);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		return raw;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, is_primary INTEGER)");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, deleted INTEGER DEFAULT 0,"
				+ " account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id, n.data1 AS display_name, n.data1 AS sort_key,"
				+ " r.contact_id AS lookup, NULL AS photo_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
				+ " LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + NAME + "'");
		db.execSQL("CREATE VIEW v_phones AS SELECT * FROM v_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW v_contacts AS SELECT r.contact_id AS _id, n.data1 AS display_name, n.data1 AS sort_key,"
				+ " r.contact_id AS lookup, (SELECT COUNT(*) > 0 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r"
				+ " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "'");
		return true;
	}

	/** Table written through a URI, or the view read through it. */
	private static String table(Uri uri, boolean read) {
		String path = uri.getPath();
		if (path.startsWith("/data/phones")) {
			return read ? "v_phones" : "data";
		} else if (path.startsWith("/data")) {
			return read ? "v_data" : "data";
		} else if (path.startsWith("/raw_contacts")) {
			return "raw_contacts";
		} else if (path.startsWith("/contacts")) {
			return read ? "v_contacts" : "raw_contacts";
		} else if (path.startsWith("/groups")) {
			return "groups";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri, true), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri, false);
		values = new ContentValues(values);
		if (NAME.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			fillDisplayName(values);
		}
		long id = db.insert(table, "_id", values);
		if (table.equals("raw_contacts")) {
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		} else if (table.equals("data")) {
			db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?",
					new Object[] { values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) });
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri, false);
		values = new ContentValues(values);
		if (table.equals("data")) {
			if (args != null && java.util.Arrays.asList(args).contains(NAME)) {
				fillDisplayName(values);
			}
			db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id IN (SELECT raw_contact_id FROM v_data"
					+ (selection == null ? "" : " WHERE " + selection) + ")", args == null ? new Object[0] : args);
		}
		int count = db.update(table, values, selection, args);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri, false);
		if (table.equals("raw_contacts")) {
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
					+ (selection == null ? "" : " WHERE " + selection) + ")", args == null ? new Object[0] : args);
		} else if (table.equals("data") && selection != null) {
			// Data rows are chosen by the columns the data URI shows, such as contact_id.
			selection = "_id IN (SELECT _id FROM v_data WHERE " + selection + ")";
		}
		int count = db.delete(table, selection, args);
		changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A name row given only as family/given name gets the display name (data1) made from them. */
	private static void fillDisplayName(ContentValues values) {
		String family = values.getAsString(StructuredName.FAMILY_NAME);
		String given = values.getAsString(StructuredName.GIVEN_NAME);
		if (!values.containsKey(StructuredName.DISPLAY_NAME) && (family != null || given != null)) {
			values.put(StructuredName.DISPLAY_NAME, (family == null ? "" : family) + (given == null ? "" : given));
		}
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}
}
