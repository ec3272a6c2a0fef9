/*
 * Walks a directory depth-first, with one recursive call per sub-directory. It builds a Dir tree
 * of file names and sub-directories in the order listFiles returns them.
 */
package com.norribex.vantage.vantagemdm.fileexplorer;

import android.content.Context;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.File;

/**
 * Reads a directory tree of the device storage into a Dir.
 */
public class FileExplorer {

    /**
     * Holds the first context passed to getInstance. Later calls get the same object, whatever
     * context they pass.
     */
    private static FileExplorer instance;
    private final Context context;

    private FileExplorer(Context context) {
        this.context = context;
    }

    public static synchronized FileExplorer getInstance(Context context) {
        if (instance == null) {
            instance = new FileExplorer(context);
        }
        return instance;
    }

    /**
     * The tree under directory; a directory that cannot be listed is returned without content.
     */
    public Dir scanDirectory(File directory) {
        Dir dir = new Dir(directory.getName(), directory.getAbsolutePath());
        try {
            File[] children = directory.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, which
            // gives a node with empty lists.
            if (children == null) {
                return dir;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    dir.getDirs().add(scanDirectory(child));
                } else {
                    dir.getFiles().add(child.getName());
                }
            }
        } catch (Exception e) {
            // An exception part way through still returns the node, holding the children read so
            // far.
            ErrorLogger.getInstance(context).log("[FileExplorer] inside scanDirectory() Exception is : " + e.toString());
        }
        return dir;
    }
}
