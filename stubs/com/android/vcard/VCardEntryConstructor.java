/*
 * Stand-in for com.android.vcard.VCardEntryConstructor of the AOSP vCard library, which no
 * registry here serves: builds a VCardEntry of the given account from each vCard the parser
 * reads and hands it to every entry handler.
 */
package com.android.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

public class VCardEntryConstructor implements VCardInterpreter {

    private final int vcardType;
    private final Account account;
    private final List<VCardEntryHandler> entryHandlers = new ArrayList<>();
    private VCardEntry currentEntry;

    public VCardEntryConstructor(int vcardType, Account account) {
        this.vcardType = vcardType;
        this.account = account;
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        entryHandlers.add(entryHandler);
    }

    /** Drops an entry left half-built by an earlier parse. */
    public void clear() {
        currentEntry = null;
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryHandler entryHandler : entryHandlers) {
            entryHandler.onStart();
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryHandler entryHandler : entryHandlers) {
            entryHandler.onEnd();
        }
    }

    @Override
    public void onEntryStarted() {
        // A new entry replaces any current one, where the library keeps a stack so that a vCard
        // nested in another is built as a child of the outer entry.
        currentEntry = new VCardEntry(vcardType, account);
    }

    @Override
    public void onEntryEnded() {
        VCardEntry entry = currentEntry;
        currentEntry = null;
        if (entry != null) {
            for (VCardEntryHandler entryHandler : entryHandlers) {
                entryHandler.onEntryCreated(entry);
            }
        }
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        if (currentEntry != null) {
            currentEntry.addProperty(property);
        }
    }
}
