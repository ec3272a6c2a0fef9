/*
 * Stand-in for com.android.vcard.exception.VCardVersionException of the AOSP vCard library, which
 * no registry here serves: the vCard's VERSION is one the parser does not read.
 */
package com.android.vcard.exception;

public class VCardVersionException extends VCardException {

    public VCardVersionException(String message) {
        super(message);
    }
}
