/*
 * Runs in one of two ways, each logging failures through ErrorLogger instead of throwing. As a
 * Runnable, run optionally waits on CommandProcessor.awaitStart for the shared queue and then
 * always queues "STOP" on it. Through processCommand, a pushed command is built into one command
 * text and put on a private queue that a new CommandProcessor thread drains.
 */
package com.norribex.vantage.vantagemdm.command;

import android.content.Context;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends a command session and takes pushed commands.
 * <p>
 * Runnable form: runs on a two-thread pool beside a CommandFetcher, with the CommandProcessor of
 * the same queue queued third. While this holds the second thread, the processor can only start
 * once the fetcher has finished queuing the server's commands; when it starts, this queues "STOP"
 * behind them, so the processor carries them all out and ends.
 * <p>
 * Push form: processCommand carries out one command from a push message.
 */
public class CommandReceiver implements Runnable {

    private Context context;
    private CommandQueue commandQueue;
    /**
     * Only decides whether run waits for the processor; "STOP" is queued either way.
     */
    private boolean enabled;

    /**
     * Leaves every field null, so only processCommand, which takes its own context, works on an
     * instance built this way.
     */
    public CommandReceiver() {
    }

    public CommandReceiver(Context context, CommandQueue queue, boolean enabled) {
        this.context = context;
        this.commandQueue = queue;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            // A fetcher that is not enabled queues nothing, so there is nothing to wait for
            if (enabled) {
                CommandProcessor.awaitStart(commandQueue);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[CommandReceiver] inside run() Exception is :" + e.toString());
        }
        // Sits outside the try, so the end marker is queued even when waiting was skipped or
        // threw.
        commandQueue.enqueue("STOP");
        AppLogger.logInfo("[CommandReceiver] inside run() STOP queued");
    }

    /**
     * The pushed command is a command name, or a whole command text; value, when given, is its
     * data (JSON text or a plain value). It is processed on its own thread like any queued command.
     */
    public void processCommand(Context context, String command, String value) {
        try {
            ErrorLogger.getInstance(context).log("[CommandReceiver] inside processCommand() command : " + command + " value : " + value);
            // With no usable value the command text goes on unchanged, e.g. "lock" stays "lock".
            String commandText = command;
            if (value != null && value.trim().length() > 0) {
                String data = value.trim();
                JSONObject pushedCommand = new JSONObject();
                pushedCommand.put("name", command);
                // For command "lock" and value " {\"pin\":\"12\"} ", the trimmed text parses to
                // {"name":"lock","data":{"pin":"12"}}. Text that is not JSON keeps the original
                // untrimmed value. Text that starts with "{" or "[" but does not parse throws, so
                // the command is only logged.
                pushedCommand.put("data", data.startsWith("{") ? new JSONObject(data) : data.startsWith("[") ? new JSONArray(data) : value);
                commandText = pushedCommand.toString();
            }
            // A fresh queue holds just this command and its "STOP", so the new processor ends
            // after it and never touches a session queue.
            CommandQueue queue = new CommandQueue();
            queue.enqueue(commandText);
            queue.enqueue("STOP");
            new Thread(new CommandProcessor(context, queue)).start();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[CommandReceiver] inside processCommand() Exception is :" + e.toString());
        }
    }
}
