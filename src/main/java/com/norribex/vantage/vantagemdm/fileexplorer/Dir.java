/*
 * Node of the directory tree that FileExplorer builds, filled through the getters, which return
 * the live lists rather than copies. The lists start empty, so a directory with no content
 * serialises with empty arrays instead of leaving the fields out.
 */
package com.norribex.vantage.vantagemdm.fileexplorer;

import java.util.ArrayList;
import java.util.List;

/**
 * One scanned directory: its name and path, the names of its files and its sub-directories.
 * Serialised with Gson.
 */
public class Dir {

    private String name;
    private String path;
    private List<String> files = new ArrayList<>();
    private List<Dir> dirs = new ArrayList<>();

    public Dir(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
    public List<String> getFiles() { return files; }
    public List<Dir> getDirs() { return dirs; }
}
