/*
 * Collects the lookup keys of contacts whose data rows have no account type, or the
 * com.android.contacts or com.google account type, and asks the contacts provider for one
 * multi-vCard stream that covers all of them. getVCardInputStream drives the path by calling
 * getLookupKeys first. An empty key set or any exception yields an empty Optional instead of a
 * stream. The caller owns a returned stream and has to close it.
 */
package com.norribex.vantage.vantagemdm.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class VCardExporter {
    private final ContentResolver contentResolver;

    VCardExporter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Returns the lookup keys of local and Google account contacts.
     */
    private Collection<String> getLookupKeys() {
        // A set because Data holds one row per data item, so a contact with two phone numbers and
        // an email gives three rows but only one key here.
        final Set<String> lookupKeys = new HashSet<>();

        try {
            final String[] projection = new String[]{ContactsContract.Data.LOOKUP_KEY};

            final String query = "account_type is null OR account_type='com.android.contacts' OR account_type='com.google'";

            final Cursor cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, projection, query, null, null);
            if (cursor == null) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardExporter] inside getLookupKeys() Cursor for LOOKUP_KEY is null");
                // An empty list makes getVCardInputStream return an empty Optional.
                return Collections.emptyList();
            }
            try {
                while (cursor.moveToNext()) {
                    lookupKeys.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // A failure while reading is logged, and the keys gathered so far are still returned,
            // so the export may cover only some of the contacts.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardExporter] inside getLookupKeys() Exception is :" + e.toString());
        }
        return lookupKeys;
    }

    /**
     * Returns an InputStream with VCARD content
     */
    public Optional<InputStream> getVCardInputStream() {
        try {
            // Keys "a1" and "b2" become "a1:b2"; Uri.encode then makes the whole string a single
            // path segment appended to the multi-vCard URI.
            final String lookupKeysStr = String.join(":", getLookupKeys());
            AppLogger.logInfo("[VCardExporter] inside getVCardInputStream() lookupKeysStr: " + lookupKeysStr);
            if (lookupKeysStr.isEmpty()) {
                // Do not do queries with empty strings
                return Optional.empty();
            }

            final Uri uri = Uri
                    .withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                            Uri.encode(lookupKeysStr));
            // A null stream from the provider also becomes an empty Optional, the same result as
            // the no-contacts case.
            return Optional.ofNullable(contentResolver.openInputStream(uri));
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardExporter] inside getVCardInputStream() Exception is :" + e.toString());
        }
        return  Optional.empty();
    }
}
