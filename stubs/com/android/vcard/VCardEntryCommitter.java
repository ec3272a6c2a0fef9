/*
 * Stand-in for com.android.vcard.VCardEntryCommitter of the AOSP vCard library, which no registry
 * here serves: inserts each entry it is handed into the ContactsContract provider through the
 * ContentResolver, as one batch per contact (raw contact and data rows). A contact the provider
 * refuses is logged and the next one is still inserted.
 */
package com.android.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class VCardEntryCommitter implements VCardEntryHandler {

    private static final String TAG = "VCardEntryCommitter";

    private final ContentResolver contentResolver;

    public VCardEntryCommitter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /** Nothing to prepare: each entry is inserted on its own. */
    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        ArrayList<ContentProviderOperation> operations = entry.constructInsertOperations();
        if (operations.isEmpty()) {
            return;
        }
        try {
            // One applyBatch per entry, where the library's committer gathers the operations of
            // several entries into one batch and applies what is left at onEnd.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Failed to insert a contact", e);
        }
    }

    /** Nothing to finish: every entry was inserted when it was created. */
    @Override
    public void onEnd() {
    }
}
