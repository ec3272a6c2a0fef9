/*
 * Holds only stateless static helpers. toRestrictionEntries walks a restrictions bundle
 * recursively into RestrictionEntry objects. convertToBundle writes server items into a bundle,
 * coercing each value to its declared dataType, or handing it to putValue, which infers a type
 * from the value itself and recurses through maps. Both string-array paths share toStringArray.
 */
package com.norribex.vantage.vantagemdm.config.managed;

import android.content.RestrictionEntry;
import android.os.Bundle;

import com.norribex.vantage.vantagemdm.model.ConfigurationGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts between an app's managed configuration (application restrictions Bundle) and the
 * configuration items the server sends.
 */
public class ManagedConfigConverter {

    /**
     * The restriction entries held in the bundle (boolean, int, string, string[] and nested
     * bundle values).
     */
    public static List<RestrictionEntry> toRestrictionEntries(Bundle bundle) {
        List<RestrictionEntry> entries = new ArrayList<>();
        // Values of any other type, such as long, double or int[], produce no entry and are
        // skipped silently.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                entries.add(new RestrictionEntry(key, (Boolean) value));
            } else if (value instanceof Integer) {
                entries.add(new RestrictionEntry(key, (Integer) value));
            } else if (value instanceof String) {
                entries.add(new RestrictionEntry(key, (String) value));
            } else if (value instanceof String[]) {
                entries.add(new RestrictionEntry(key, (String[]) value));
            } else if (value instanceof Bundle) {
                // Children are converted first, so nested bundles of any depth become bundle
                // entries holding their own entries.
                List<RestrictionEntry> children = toRestrictionEntries((Bundle) value);
                entries.add(RestrictionEntry.createBundleEntry(key, children.toArray(new RestrictionEntry[0])));
            }
        }
        return entries;
    }

    /**
     * Puts each item into the bundle under its name, as the type its dataType names ("bool",
     * "int", "string", "string[]", "bundle"); another dataType keeps the value's own type.
     */
    public static void convertToBundle(Bundle bundle, List<ConfigurationGroup.ConfigurationItem> items) {
        if (items == null) {
            return;
        }
        for (ConfigurationGroup.ConfigurationItem item : items) {
            // Lowercasing lets "Bool" or "STRING" match; a missing dataType becomes "" and falls
            // to the default branch.
            String dataType = item.getDataType() == null ? "" : item.getDataType().toLowerCase();
            Object value = item.getValue();
            switch (dataType) {
                case "bool":
                case "boolean":
                    // A non-Boolean value is parsed from its text: "TRUE" in any case gives true,
                    // while any other text, or null, gives false.
                    bundle.putBoolean(item.getName(), value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value)));
                    break;
                case "int":
                case "integer":
                    // Numbers are truncated, so 3.9 gives 3; text is trimmed, so " 42 " gives 42.
                    // Non-numeric text or null throws NumberFormatException, which is not caught
                    // here and stops the loop, leaving earlier items already written.
                    bundle.putInt(item.getName(), value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim()));
                    break;
                case "string":
                    bundle.putString(item.getName(), value == null ? null : String.valueOf(value));
                    break;
                case "string[]":
                    bundle.putStringArray(item.getName(), toStringArray(value));
                    break;
                // A "bundle" dataType and any unknown type land here, so the value's own shape
                // decides how it is stored.
                default:
                    putValue(bundle, item.getName(), value);
                    break;
            }
        }
    }

    // Puts the value with the bundle type matching its JSON type; a JSON object becomes a nested bundle.
    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            // Every Number is narrowed to int, so 2.5 gives 2 and a Long beyond the int range
            // wraps.
            bundle.putInt(key, ((Number) value).intValue());
        } else if (value instanceof List) {
            bundle.putStringArray(key, toStringArray(value));
        } else if (value instanceof Map) {
            Bundle child = new Bundle();
            // Keys are turned into strings, and nested maps recurse into child bundles to any
            // depth.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putValue(child, String.valueOf(entry.getKey()), entry.getValue());
            }
            bundle.putBundle(key, child);
        } else {
            // A null value is stored as a null string under the key.
            bundle.putString(key, value == null ? null : String.valueOf(value));
        }
    }

    /**
     * Each list element becomes its text, so ["a", 1, null] gives {"a", "1", "null"}. A single
     * non-list value becomes a one-element array, and null becomes an empty array.
     */
    private static String[] toStringArray(Object value) {
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            String[] array = new String[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = String.valueOf(list.get(i));
            }
            return array;
        }
        return value == null ? new String[0] : new String[]{String.valueOf(value)};
    }
}
