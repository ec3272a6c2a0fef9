/*
 * Stand-in for com.android.vcard.VCardConfig of the AOSP vCard library, which no registry here
 * serves: the vCard type value the app passes to the constructor and the parser.
 */
package com.android.vcard;

/**
 * Only this one type constant is defined here, unlike the AOSP class, which also defines the other
 * vCard versions and flags.
 */
public class VCardConfig {

    /** vCard 2.1, generic (no vendor flavour); also the default type. */
    public static final int VCARD_TYPE_V21_GENERIC = 0xC0000000;
}
