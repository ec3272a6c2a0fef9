/*
 * Stand-in for com.android.vcard.VCardProperty of the AOSP vCard library, which no registry here
 * serves: one property line of a vCard (name, parameters, value), decoded.
 */
package com.android.vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VCardProperty {

    private final String name;
    private final Map<String, Set<String>> parameters = new HashMap<>();
    private String rawValue = "";
    private final List<String> valueList = new ArrayList<>();

    VCardProperty(String name) {
        this.name = name;
    }

    void addParameter(String key, String value) {
        Set<String> values = parameters.get(key);
        if (values == null) {
            values = new HashSet<>();
            parameters.put(key, values);
        }
        values.add(value);
    }

    void setValues(String rawValue, List<String> valueList) {
        this.rawValue = rawValue;
        this.valueList.clear();
        this.valueList.addAll(valueList);
    }

    /** The property name, upper case, without its group. */
    public String getName() {
        return name;
    }

    /** The values of a parameter (key upper case), never null. */
    public Set<String> getParameters(String key) {
        Set<String> values = parameters.get(key);
        // A missing key gives a new empty set that is not kept in the map, where the library's
        // property returns null.
        return values == null ? new HashSet<String>() : values;
    }

    /** The whole value, unescaped. */
    public String getRawValue() {
        return rawValue;
    }

    /** The value split at its ';' separators, each part unescaped (N, ADR, ORG). */
    public List<String> getValueList() {
        return valueList;
    }
}
