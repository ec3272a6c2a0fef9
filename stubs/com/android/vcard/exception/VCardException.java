/*
 * Stand-in for com.android.vcard.exception.VCardException of the AOSP vCard library, which no
 * registry here serves: the text is no well-formed vCard.
 */
package com.android.vcard.exception;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
