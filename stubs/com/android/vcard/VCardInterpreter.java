/*
 * Stand-in for com.android.vcard.VCardInterpreter of the AOSP vCard library, which no registry
 * here serves: what a parser tells, in order, while it reads vCard text.
 */
package com.android.vcard;

public interface VCardInterpreter {

    /** Before the first vCard of the text. */
    void onVCardStarted();

    /** After the last vCard of the text. */
    void onVCardEnded();

    /** At BEGIN:VCARD. */
    void onEntryStarted();

    /** At END:VCARD. */
    void onEntryEnded();

    /** For each property line of the current vCard (VERSION included). */
    void onPropertyCreated(VCardProperty property);
}
