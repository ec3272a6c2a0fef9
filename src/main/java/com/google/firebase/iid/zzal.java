/*
 * Exception that carries an integer error code alongside its message; the code is read back
 * through a().
 */
package com.google.firebase.iid;

public final class zzal extends Exception {
    private final int b;

    public zzal(int errorCode, String message) {
        super(message);
        this.b = errorCode;
    }

    public final int a() {
        return this.b;
    }
}
