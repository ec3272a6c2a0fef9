package com.norribex.vantage.vantagemdm.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts jobs (contacts/VCardHelper through the vCard library) as the server's commands run them, against the
 * device's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactsCommandTest {

	private static final String TWO_CARDS = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada;;;\r\nFN:Ada Lovelace\r\nTEL;CELL:5550101\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alan Turing\r\nTEL;TYPE=WORK:5550102\r\nEMAIL:alan@example.org\r\nEND:VCARD\r\n";

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		ManagedDevice.start("");
		Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
		resolver = AppHost.app().getContentResolver();
	}

	@Test
	public void importsContactsFromVCardText() throws Exception {
		ManagedDevice.run(ManagedDevice.command("ImportContacts", TWO_CARDS));

		assertEquals("[Ada Lovelace, Alan Turing]", names().toString());
		assertEquals("[5550101, 5550102]", phones().toString());
	}

	@Test
	public void importsContactsFromAVCardFileItDownloads() throws Exception {
		HttpServer files = AppHost.serve("/contacts.vcf", TWO_CARDS);
		try {
			JSONObject file = new JSONObject().put("name", "contacts.vcf")
					.put("downloadUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/contacts.vcf");
			String result = ManagedDevice.run(ManagedDevice.command("ImportContactsFile", file.toString()));

			assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
			assertEquals("[Ada Lovelace, Alan Turing]", names().toString());
			assertFalse(new File(AppHost.app().getExternalFilesDir(null), "contacts.vcf").exists());
		} finally {
			files.stop(0);
		}
	}

	@Test
	public void backsUpTheLocalContactsToOneVCard() throws Exception {
		addContact(null, "Grace Hopper", "5550103");
		addContact("com.google", "Edsger Dijkstra", "5550104");
		addContact("com.example.messenger", "Not Backed Up", "5550105");

		ManagedDevice.run(ManagedDevice.command("ExportContacts", ""));

		String backup = new String(Files.readAllBytes(new File(AppHost.app().getFilesDir(), "backup-v1.tar").toPath()), StandardCharsets.UTF_8);
		assertTrue(backup, backup.contains("FN:Grace Hopper") && backup.contains("TEL:5550103") && backup.contains("FN:Edsger Dijkstra"));
		assertFalse(backup, backup.contains("Not Backed Up"));
	}

	@Test
	public void deletesOnlyTheContactOfTheNumberAndName() throws Exception {
		addContact(null, "Ada Lovelace", "5550101");
		addContact(null, "Charles Babbage", "5550101");

		String result = ManagedDevice.run(ManagedDevice.command("DeleteContact",
				new JSONObject().put("phoneNumber", "5550101").put("name", "charles babbage").toString()));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertEquals("[Ada Lovelace]", names().toString());
	}

	@Test
	public void deletesAllContacts() throws Exception {
		addContact(null, "Ada Lovelace", "5550101");
		addContact("com.google", "Alan Turing", "5550102");

		ManagedDevice.run(ManagedDevice.command("DeleteAllContacts", ""));

		assertEquals("[]", names().toString());
	}

	@Test
	public void aMalformedVCardAddsNoContact() throws Exception {
		String noEnd = ManagedDevice.command("ImportContacts", "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:No End\r\n");
		ManagedDevice.run(noEnd,
				ManagedDevice.command("ImportContacts", "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Wrong Version\r\nEND:VCARD\r\n"),
				ManagedDevice.command("ImportContacts", "FN:Outside A Card\r\n"));

		assertEquals("[]", names().toString());
		String result = ManagedDevice.result(new JSONObject(noEnd).getString("uuid"));
		assertFalse(result, result.contains("\"error\":\"SUCCESS\""));
	}

	/** A downloaded file that doesn't parse is reported as failed and kept, not deleted. */
	@Test
	public void aMalformedVCardFileIsReportedFailedAndKept() throws Exception {
		HttpServer files = AppHost.serve("/broken.vcf", "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Wrong Version\r\nEND:VCARD\r\n");
		try {
			JSONObject file = new JSONObject().put("name", "broken.vcf")
					.put("downloadUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/broken.vcf");
			String result = ManagedDevice.run(ManagedDevice.command("ImportContactsFile", file.toString()));

			assertFalse(result, result.contains("\"error\":\"SUCCESS\""));
			assertTrue(new File(AppHost.app().getExternalFilesDir(null), "broken.vcf").exists());
		} finally {
			files.stop(0);
		}
	}

	/** A contact the device already holds, in an account of the given type (null: the phone's own). */
	private void addContact(String accountType, String name, String number) {
		ContentValues account = new ContentValues();
		account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
		Uri rawContact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account);
		long id = Long.parseLong(rawContact.getLastPathSegment());
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, row);
		row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, number);
		resolver.insert(ContactsContract.Data.CONTENT_URI, row);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		try (Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name")) {
			while (contacts.moveToNext()) {
				names.add(contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			}
		}
		return names;
	}

	private List<String> phones() {
		List<String> phones = new ArrayList<>();
		try (Cursor rows = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{Phone.NUMBER},
				ContactsContract.Data.MIMETYPE + " = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, Phone.NUMBER)) {
			while (rows.moveToNext()) {
				phones.add(rows.getString(0));
			}
		}
		return phones;
	}
}
