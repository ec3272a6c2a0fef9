/*
 * Wraps the app's default SharedPreferences with helpers that store lists as one joined string and
 * objects as Gson JSON. A list is written by joining its items with a fixed separator string and
 * read back by splitting on that string, so items must not contain the separator. An object map is
 * stored as a list of its integer keys plus one JSON entry per key, each under the key's decimal
 * text. All writes use apply.
 */
package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceStore {

    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    /**
     * Reads the id list under mapKey, then loads the JSON entry for each id. A non-numeric id
     * throws NumberFormatException and a missing entry throws NullPointerException from getObject,
     * so the map comes back whole or not at all.
     */
    public Map<Integer, Object> getObjectMap(String mapKey, Class<?> clazz) {
        Gson gson = new Gson();
        ArrayList<String> idList = this.getStringList(mapKey);
        Map<Integer, Object> map = new HashMap<>();
        for (String identifier : idList) {
            Object instance = this.getObject(identifier, clazz);
            map.put(Integer.parseInt(identifier), instance);
        }
        return map;
    }

    public ArrayList<String> getStringList(String key) {
        // A missing key gives the empty string, which TextUtils.split turns into an empty array,
        // so the result is an empty list rather than a list with one empty item.
        return new ArrayList<>(Arrays.asList(TextUtils.split(this.preferences.getString(key, ""), "‚‗‚")));
    }

    public String getString(String key) {
        return this.preferences.getString(key, "");
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }

    public <T> ArrayList<T> getObjectList(String listKey, Class<?> clazz) {
        Gson gson = new Gson();
        ArrayList<String> list = this.getStringList(listKey);
        ArrayList<T> objectList = new ArrayList<T>();
        for (String json : list) {
            Object object = gson.fromJson(json, clazz);
            // Unchecked cast: a clazz that does not match T fails only where the caller uses the
            // element.
            objectList.add((T) object);
        }
        return objectList;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = this.getString(key);
        Gson gson = new Gson();
        // Gson yields null for the empty string returned for a missing key, so an absent entry
        // surfaces as the NullPointerException below rather than as a null result.
        T object = gson.fromJson(json, clazz);
        if (object != null) {
            return object;
        }
        throw new NullPointerException();
    }

    public void putString(String key, String value) {
        this.checkKey(key);
        this.checkValue(value);
        this.preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        this.checkKey(key);
        this.preferences.edit().putLong(key, value).apply();
    }

    public void putStringList(String key, List<String> list) {
        this.checkKey(key);
        String[] myStringList = list.toArray(new String[list.size()]);
        // For example, ["a","b"] is stored as a, then the separator, then b. An empty list is
        // stored as the empty string and reads back as an empty list.
        this.preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    public void putObject(String key, Object object) {
        this.checkKey(key);
        Gson gson = new Gson();
        this.putString(key, gson.toJson(object));
    }

    public void putObjectMap(String mapKey, Map<Integer, Object> map) {
        this.checkKey(mapKey);
        Gson gson = new Gson();
        ArrayList<String> idList = new ArrayList<>();
        for (Map.Entry<Integer, Object> entry : map.entrySet()) {
            Integer key = entry.getKey();
            Object value = entry.getValue();
            // Each value becomes a top-level entry under its key's text, for example key 7 under
            // "7". Maps that share a key number therefore overwrite each other's entries.
            this.putObject(String.valueOf(key), value);
            idList.add(String.valueOf(key));
        }
        this.putStringList(mapKey, idList);
    }

    public void putObjectList(String listKey, List<? extends Object> objectList) {
        this.checkKey(listKey);
        Gson gson = new Gson();
        List<String> stringList = new ArrayList<String>();
        for (Object object : objectList) {
            stringList.add(gson.toJson(object));
        }
        this.putStringList(listKey, stringList);
    }

    public void removeObjectMap(String mapKey, Map<Integer, Object> map) {
        this.checkKey(mapKey);
        // Removes only the entries keyed by the given map; stored ids absent from that map remain.
        for (Map.Entry<Integer, Object> entry : map.entrySet()) {
            Integer key = entry.getKey();
            this.remove(String.valueOf(key));
        }
        this.remove(mapKey);
    }

    public void checkValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public void clear() {
        this.preferences.edit().clear().apply();
    }

    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
