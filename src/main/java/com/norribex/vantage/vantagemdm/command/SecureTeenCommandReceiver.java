/*
 * Adds no behaviour to CommandReceiver: the constructor hands context, queue and enabled straight
 * through, so run and processCommand act identically.
 */
package com.norribex.vantage.vantagemdm.command;

import android.content.Context;

/**
 * The kiosk launcher's name for CommandReceiver: ends the command session begun beside its
 * CommandFetcher (see CommandReceiver).
 */
public class SecureTeenCommandReceiver extends CommandReceiver {

    public SecureTeenCommandReceiver(Context context, CommandQueue queue, boolean enabled) {
        super(context, queue, enabled);
    }
}
