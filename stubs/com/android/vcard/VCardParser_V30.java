/*
 * Stand-in for com.android.vcard.VCardParser_V30 of the AOSP vCard library, which no registry here
 * serves. The stand-in VCardParser_V21 already reads vCard 3.0 text, so this parser is the same.
 */
package com.android.vcard;

/**
 * Reads 2.1 cards as well, which the library's VCardParser_V30 rejects with VCardVersionException.
 */
public class VCardParser_V30 extends VCardParser_V21 {

    public VCardParser_V30(int vcardType) {
        super(vcardType);
    }
}
