/*
 * Static helpers that work on the device contacts through the content resolver. They delete the
 * first contact that matches a phone number and a name, delete every contact, write all contacts
 * to a vCard file in the app's files directory, and import vCard data from a string or a file.
 * Export takes its stream from VCardExporter, and both imports go through
 * VCardImporter.importFromStream. Every method catches and logs its own exceptions, so a caller
 * learns of a failure only from a false result or, for export, a file that was not replaced.
 */
package com.norribex.vantage.vantagemdm.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class VCardHelper  {

    /**
     * Deletes a contact based on phone number and name.
     *
     * This does not export any contacts from the device.
     */

    public static boolean deleteContactByName(Context context, String phoneNumber, String name) {
        try {
            // PhoneLookup's filter URI returns the contacts whose stored number matches
            // phoneNumber; the loop below then checks the name on each row.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(lookupUri,null,null,null,null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // The comparison ignores case, so the name "alice" matches a contact shown
                        // as "Alice". Only the first matching row is deleted, and the method
                        // returns true at once even if more rows match.
                        if ((cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))).equalsIgnoreCase(name)) {
                            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                    lookupKey);
                            // Deleting through the lookup URI removes the whole aggregated
                            // contact, not just the row whose number matched.
                            contentResolver.delete(uri, null, null);
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside deleteContact() Exception is : " + e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside deleteContact() Exception is :" + e.toString());
        }
        // Reached when no row matches both the number and the name, or after a logged exception.
        return false;
    }

    /**
     * Exports contacts to a new file, overwriting the existing if any.
     * <p>
     * This does not delete any contacts from the device.
     */

    public static void exportContacts(Context context) {
        try {
            final VCardExporter vcardExporter = new VCardExporter(context.getContentResolver());
            /***
             * There is only one full-backup file
             */
            final Optional<InputStream> inputStreamOptional = vcardExporter.getVCardInputStream();
            if (!inputStreamOptional.isPresent()) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside exportContacts() onFullBackup - found no contacts. Not backing up.");
                return;
            }
            // Cannot throw here, because the empty case has already returned above.
            final InputStream inputStream = inputStreamOptional.orElseThrow(AssertionError::new);
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside exportContacts() onFullBackup - will do backup");
            // The copy goes to backup-v1.tar.tmp first and is renamed onto backup-v1.tar only
            // afterwards, so a copy that fails part way leaves the previous backup-v1.tar
            // untouched.
            File getFilesDir = new File(context.getFilesDir(), "backup-v1.tar");
            File tmpFile = new File(context.getFilesDir(), "backup-v1.tar.tmp");

            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                // If copyStreams throws, the output file is still closed, and the exception skips
                // the rename and reaches the outer catch.
                copyStreams(inputStream, fileOutputStream);
            } finally {
                // Closes the provider's stream whether or not the file could be opened and the
                // copy finished.
                inputStream.close();
            }
            // renameTo reports failure by returning false instead of throwing, so this check is
            // the only place a failed replace shows up; it is logged and not retried.
            if (!tmpFile.renameTo(getFilesDir)) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside exportContacts() Could not replace: " + getFilesDir.getAbsolutePath());
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside exportContacts() Exception is : " + e.toString());
        }catch(Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Delete all contacts. (Without exporting them ...)
     */
    public static boolean deleteAllContacts(Context context) {
        try{
            ContentResolver contentResolver = context.getContentResolver();
            // With no projection, selection or sort order, every row of the aggregated Contacts
            // table is visited, whatever its account.
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
            try{
                if(cursor.moveToFirst()){
                    do{
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,lookupKey);
                        contentResolver.delete(uri,null,null);
                    }while (cursor.moveToNext());
                }
                // Also reached when the cursor is empty, so true means that no delete call threw,
                // not that anything was removed.
                return true;
            } catch (Exception e) {
                // An exception partway through the loop returns false, and the contacts already
                // deleted stay gone.
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside deleteContact() Exception is : " + e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside deleteContact() Exception is :" + e.toString());
        }
        return false;
    }

    /**
     * Imports contacts.
     */
    public static boolean importContactFromString(Context context, String vcardContent) {
        try {
            final VCardImporter vcardImporter = new VCardImporter(context.getContentResolver());
            // The string reaches the parser as UTF-8 bytes, and the result is whatever
            // importFromStream reports.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(vcardContent.getBytes(StandardCharsets.UTF_8));
            return vcardImporter.importFromStream(byteArrayInputStream);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside importContact() Exception is :" + e.toString());
        }
        return false;
    }

    /**
     * Imports contacts from a file.
     */
    public static boolean importContactFromFile(Context context, String filename) {
        boolean done = false;
        try {
            // The file is read from the app's external files dir and is deleted only after it was
            // imported.
            File vcardFile = new File(context.getExternalFilesDir(null), filename);
            // A missing or unreadable file throws here, and the method returns false through the
            // outer catch.
            try (FileInputStream fis = new FileInputStream(vcardFile)) {
                final VCardImporter vcardImporter = new VCardImporter(context.getContentResolver());
                // A parse failure keeps the file and returns false.
                if (!vcardImporter.importFromStream(fis)) {
                    return false;
                }
            }
            // A failed delete is only logged; the import has already happened, so the method still
            // returns true.
            if (!vcardFile.delete()) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside importContact() Could not delete: " + vcardFile.getAbsolutePath());
            }
            done = true;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside importContact() Exception is :" + e.toString());
        }
        return done;
    }

    /**
     * Copies until read returns 0 or -1 and logs once per chunk of up to 8192 bytes. Read and
     * write errors are logged and rethrown as unchecked exceptions, so the caller can tell a
     * partial copy from a full one.
     */
    private static void copyStreams(final InputStream from, final OutputStream to) {
        try {
            final byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = from.read(buffer)) > 0) {
                // Only bytesRead bytes of the buffer are written, because the last read usually
                // fills the buffer only in part.
                to.write(buffer, 0, bytesRead);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside copyStreams() bytes written: " + bytesRead);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[VCardHelper] inside copyStreams() Exception is :" + e.toString());
            throw new RuntimeException(e);
        }
    }
}
