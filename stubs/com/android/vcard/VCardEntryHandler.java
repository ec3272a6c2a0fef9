/*
 * Stand-in for com.android.vcard.VCardEntryHandler of the AOSP vCard library, which no registry
 * here serves: receives each contact entry that a VCardEntryConstructor builds.
 */
package com.android.vcard;

public interface VCardEntryHandler {

    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
