/*
 * generate draws LENGTH characters independently and uniformly from CHARACTERS, using a fresh
 * SecureRandom on each call.
 */
package com.norribex.vantage.vantagemdm.util;

import java.security.SecureRandom;

/**
 * Random password for the premium trial account; it is stored and shown to the user after
 * sign-up.
 */
public class PasswordGenerator {

    /**
     * 56 characters, leaving out I, O, l, o, 0 and 1, which are easy to confuse with one another.
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final int LENGTH = 8;

    public static String generate() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            // 56 choices at each of 8 positions give about 9.7e13 possible passwords.
            password.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }
}
