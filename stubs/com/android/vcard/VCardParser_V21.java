/*
 * Stand-in for com.android.vcard.VCardParser_V21 of the AOSP vCard library, which no registry here
 * serves. It reads vCard 2.1 and 3.0 text (UTF-8): folded lines, groups, parameters (2.1 bare
 * TYPE values too), QUOTED-PRINTABLE values with their CHARSET, and backslash escapes, and tells
 * its interpreters about each vCard and property. Text that is no well-formed vCard throws
 * VCardException; a VERSION other than 2.1 or 3.0 throws VCardVersionException. The vCard type
 * given to the constructor selects nothing here: the card's own VERSION decides.
 */
package com.android.vcard;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VCardParser_V21 {

    private final List<VCardInterpreter> interpreters = new ArrayList<>();

    public VCardParser_V21(int vcardType) {
    }

    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    public void parse(InputStream inputStream) throws IOException, VCardException {
        List<String> lines = readLogicalLines(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardStarted();
        }
        boolean inCard = false;
        for (String line : lines) {
            if (line.trim().length() == 0) {
                continue;
            }
            VCardProperty property = parseLine(line);
            String value = property.getRawValue().trim();
            if (property.getName().equals("BEGIN")) {
                // A nested BEGIN:VCARD throws here, whereas the library's parser reads it as a
                // vCard nested in the current one.
                if (!value.equalsIgnoreCase("VCARD") || inCard) {
                    throw new VCardException("Unexpected BEGIN:" + value);
                }
                inCard = true;
                for (VCardInterpreter interpreter : interpreters) {
                    interpreter.onEntryStarted();
                }
            } else if (property.getName().equals("END")) {
                if (!value.equalsIgnoreCase("VCARD") || !inCard) {
                    throw new VCardException("Unexpected END:" + value);
                }
                inCard = false;
                for (VCardInterpreter interpreter : interpreters) {
                    interpreter.onEntryEnded();
                }
            } else {
                if (!inCard) {
                    throw new VCardException("Property outside BEGIN:VCARD/END:VCARD: " + property.getName());
                }
                // Version 3.0 passes here too, while the library's VCardParser_V21 accepts only
                // 2.1 and throws VCardVersionException for 3.0.
                if (property.getName().equals("VERSION") && !value.equals("2.1") && !value.equals("3.0")) {
                    throw new VCardVersionException("Unsupported vCard version " + value);
                }
                for (VCardInterpreter interpreter : interpreters) {
                    interpreter.onPropertyCreated(property);
                }
            }
        }
        if (inCard) {
            throw new VCardException("END:VCARD is missing");
        }
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardEnded();
        }
    }

    /**
     * Joins folded lines (a line starting with a space or tab continues the one before) and the
     * soft line breaks of QUOTED-PRINTABLE values (a line ending in '=').
     */
    private static List<String> readLogicalLines(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
                    && isQuotedPrintable(current.toString())) {
                current.setLength(current.length() - 1);
                current.append(line);
            } else if (current != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                current.append(line, 1, line.length());
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(line);
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static boolean isQuotedPrintable(String line) {
        int colon = indexOutsideQuotes(line, ':', 0);
        return colon > 0 && line.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    private static int indexOutsideQuotes(String text, char c, int from) {
        boolean quoted = false;
        for (int i = from; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == c && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "group.NAME;PARAM=VALUE,VALUE;BARE:value" into a property.
     */
    private static VCardProperty parseLine(String line) throws VCardException {
        int colon = indexOutsideQuotes(line, ':', 0);
        if (colon <= 0) {
            throw new VCardException("Invalid line: " + line);
        }
        List<String> head = new ArrayList<>();
        int start = 0;
        String left = line.substring(0, colon);
        for (int semicolon; (semicolon = indexOutsideQuotes(left, ';', start)) >= 0; start = semicolon + 1) {
            head.add(left.substring(start, semicolon));
        }
        head.add(left.substring(start));
        String name = head.get(0).trim();
        name = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.US);
        if (name.length() == 0) {
            throw new VCardException("Invalid line: " + line);
        }
        VCardProperty property = new VCardProperty(name);
        for (String parameter : head.subList(1, head.size())) {
            int equals = parameter.indexOf('=');
            if (equals < 0) {
                String bare = parameter.trim().toUpperCase(Locale.US);
                boolean encoding = bare.equals("QUOTED-PRINTABLE") || bare.equals("BASE64") || bare.equals("8BIT") || bare.equals("7BIT");
                property.addParameter(encoding ? "ENCODING" : "TYPE", bare);
            } else {
                String key = parameter.substring(0, equals).trim().toUpperCase(Locale.US);
                String values = parameter.substring(equals + 1).trim();
                if (values.length() > 1 && values.startsWith("\"") && values.endsWith("\"")) {
                    values = values.substring(1, values.length() - 1);
                }
                for (String value : values.split(",")) {
                    value = value.trim();
                    property.addParameter(key, key.equals("CHARSET") ? value : value.toUpperCase(Locale.US));
                }
            }
        }
        String value = line.substring(colon + 1);
        if (property.getParameters("ENCODING").contains("QUOTED-PRINTABLE")) {
            String charset = property.getParameters("CHARSET").isEmpty() ? "UTF-8" : property.getParameters("CHARSET").iterator().next();
            value = decodeQuotedPrintable(value, charset);
        }
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                part.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(part.toString()));
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(unescape(part.toString()));
        property.setValues(unescape(value), parts);
        return property;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                out.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String decodeQuotedPrintable(String text, String charset) throws VCardException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length()) {
                int high = Character.digit(text.charAt(i + 1), 16);
                int low = Character.digit(text.charAt(i + 2), 16);
                if (high < 0 || low < 0) {
                    throw new VCardException("Invalid quoted-printable value: " + text);
                }
                bytes.write(high * 16 + low);
                i += 2;
            } else if (c == '=') {
                throw new VCardException("Invalid quoted-printable value: " + text);
            } else {
                byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        try {
            return new String(bytes.toByteArray(), Charset.forName(charset));
        } catch (IllegalArgumentException e) {
            throw new VCardException("Unknown charset " + charset);
        }
    }
}
