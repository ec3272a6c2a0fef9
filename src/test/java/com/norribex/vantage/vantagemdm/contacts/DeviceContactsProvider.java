/*
 * Keeps contacts in an in-memory SQLite database with two tables and two views. raw_contacts holds
 * accounts, and data holds typed rows keyed by raw_contact_id in columns data1 to data15.
 * data_view joins the account columns onto each data row, and contacts_view turns each raw contact
 * into a contact with the same id, with a display name taken from its name row. Insert, query and
 * delete dispatch on the URI's path segments, and openFile writes vCard text to a temp file.
 * Lookup keys are the raw contact id prefixed with lk, and delete and openFile strip those two
 * characters to get the id back.
 */
package com.norribex.vantage.vantagemdm.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The device's contacts provider (Robolectric has none), registered for ContactsContract's authority in the tests'
 * setup: raw contacts and their data rows in SQLite, one contact per raw contact with lookup key "lk<id>", and the
 * parts of the provider the app uses: raw_contacts and data inserts (applyBatch), the data view with the account
 * columns, contacts, phone_lookup/<number>, contacts/lookup/<key> deletes and contacts/as_multi_vcard/<keys>.
 */
public class DeviceContactsProvider extends ContentProvider {

	/**
	 * Created in onCreate and used by every other method. SQLiteDatabase.create(null) makes an
	 * in-memory database, so nothing outlives the provider.
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		StringBuilder columns = new StringBuilder();
		// Fifteen generic columns, data1 to data15, so the contract's DATA1 to DATA15 keys name
		// real columns.
		for (int i = 1; i <= 15; i++) {
			columns.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + columns + ")");
		// contact_id equals raw_contact_id because each raw contact is its own contact; lookup is
		// 'lk' joined to the id, so raw contact 7 gets lk7.
		db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id, 'lk' || raw_contact_id AS lookup,"
				+ " account_type, account_name FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
		// display_name is a subquery on the name row's data1, so a raw contact with no name row
		// gets null.
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, 'lk' || _id AS lookup, (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id"
				+ " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		// Any first segment other than raw_contacts goes to the data table. insertOrThrow throws
		// on failure instead of returning -1, and the returned URI ends in the new row id.
		long id = db.insertOrThrow(table.equals("raw_contacts") ? "raw_contacts" : "data", null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the data, contacts and phone_lookup segments are served; any other URI gets a null
		// cursor.
		switch (uri.getPathSegments().get(0)) {
			case "data":
				return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
			case "contacts":
				return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
			case "phone_lookup":
				// Selects contacts that have a phone row whose data1 equals the last path segment
				// exactly. There is no number normalising, so 555-0101 would not match 5550101.
				return db.query("contacts_view", projection, "_id IN (SELECT raw_contact_id FROM data WHERE mimetype = ? AND data1 = ?)",
						new String[]{Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()}, null, null, sortOrder);
			default:
				return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// contacts/lookup/<key>
		String rawId = uri.getLastPathSegment().substring(2);
		// The last segment is taken as a lookup key lk<id>, whatever the selection. Data rows go
		// first, then the raw contact, and the count returned is the raw contacts removed: 1 for
		// an existing key, 0 otherwise.
		db.delete("data", "raw_contact_id = ?", new String[]{rawId});
		return db.delete("raw_contacts", "_id = ?", new String[]{rawId});
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates change nothing and report zero rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** contacts/as_multi_vcard/<key:key:...>: the contacts as vCard 2.1 text. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		StringBuilder vcards = new StringBuilder();
		// The keys are joined by ':' in one segment, so lk1:lk2 gives two cards for raw contacts 1
		// and 2. A key with no rows still yields an empty BEGIN/END card.
		for (String key : uri.getLastPathSegment().split(":")) {
			vcards.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			// Rows come in insertion order, so a contact added name first has its FN line before
			// its TEL line.
			try (Cursor rows = db.query("data", null, "raw_contact_id = ?", new String[]{key.substring(2)}, null, null, "_id")) {
				while (rows.moveToNext()) {
					String mimeType = rows.getString(rows.getColumnIndex("mimetype"));
					String data1 = rows.getString(rows.getColumnIndex("data1"));
					// Only name, phone and email rows become vCard lines, each from data1; other
					// mimetypes are skipped.
					if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
						vcards.append("FN:").append(data1).append("\r\n");
					} else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
						vcards.append("TEL:").append(data1).append("\r\n");
					} else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
						vcards.append("EMAIL:").append(data1).append("\r\n");
					}
				}
			}
			vcards.append("END:VCARD\r\n");
		}
		try {
			// openFile must return a file descriptor, so the text goes to a temp file, which is
			// opened read-only whatever mode was asked for.
			File file = File.createTempFile("contacts", ".vcf");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(vcards.toString().getBytes(StandardCharsets.UTF_8));
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			// An IOException is rethrown as FileNotFoundException, the only checked exception
			// openFile declares.
			throw new FileNotFoundException(e.toString());
		}
	}
}
