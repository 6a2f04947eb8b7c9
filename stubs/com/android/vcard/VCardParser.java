package com.android.vcard;

import android.util.Base64;

import com.android.vcard.exception.VCardException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Android vCard library's parser (no registry serves the library): reads the vCards of a text
 * (folded lines, parameters, quoted-printable and base64 values, escaped separators) and tells its interpreters
 * of each entry and property. A card of another version than the parser's is refused.
 */
public abstract class VCardParser {
    private final List<VCardInterpreter> mInterpreters = new ArrayList<VCardInterpreter>();

    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreters.add(interpreter);
    }

    public void removeAllInterpreters() {
        mInterpreters.clear();
    }

    /** Whether the parser reads cards of this VERSION. */
    protected abstract boolean acceptsVersion(String version);

    public void parse(InputStream is) throws IOException, VCardException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String[] lines = out.toString("UTF-8").split("\r?\n");
        List<String> logical = new ArrayList<String>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((line.startsWith(" ") || line.startsWith("\t")) && !logical.isEmpty()) {
                logical.set(logical.size() - 1, logical.get(logical.size() - 1) + line.substring(1));
                continue;
            }
            // A quoted-printable value goes on past a line ending in "=".
            while (line.endsWith("=") && line.toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")
                    && i + 1 < lines.length) {
                line = line.substring(0, line.length() - 1) + lines[++i];
            }
            if (!line.trim().isEmpty()) {
                logical.add(line);
            }
        }
        StringBuilder raw = null;
        for (String line : logical) {
            String upper = line.trim().toUpperCase(Locale.ROOT);
            if (upper.equals("BEGIN:VCARD")) {
                raw = new StringBuilder();
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onEntryStarted();
                }
            } else if (raw == null) {
                throw new VCardException("Expected BEGIN:VCARD, got " + line);
            } else if (upper.equals("END:VCARD")) {
                raw.append("END:VCARD\r\n");
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onEntryEnded("BEGIN:VCARD\r\n" + raw);
                }
                raw = null;
                continue;
            } else {
                VCardInterpreter.Property property = parseLine(line);
                if (property.name.equals("VERSION") && !acceptsVersion(property.value())) {
                    throw new VCardException("Version " + property.value() + " not read by this parser");
                }
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onPropertyCreated(property);
                }
            }
            if (raw != null) {
                raw.append(line).append("\r\n");
            }
        }
        if (raw != null) {
            throw new VCardException("END:VCARD missing");
        }
    }

    private static VCardInterpreter.Property parseLine(String line) throws VCardException {
        int colon = line.indexOf(':');
        if (colon < 0) {
            throw new VCardException("Not a property: " + line);
        }
        String[] head = line.substring(0, colon).split(";");
        String name = head[0].substring(head[0].indexOf('.') + 1);
        VCardInterpreter.Property property = new VCardInterpreter.Property(name);
        for (int i = 1; i < head.length; i++) {
            int eq = head[i].indexOf('=');
            String key = eq < 0 ? "TYPE" : head[i].substring(0, eq).toUpperCase(Locale.ROOT);
            String values = eq < 0 ? head[i] : head[i].substring(eq + 1);
            for (String value : values.split(",")) {
                List<String> list = property.params.get(key);
                if (list == null) {
                    list = new ArrayList<String>();
                    property.params.put(key, list);
                }
                list.add(value.replace("\"", "").toUpperCase(Locale.ROOT));
            }
        }
        // Bare 2.1 encodings ("PHOTO;BASE64:") are kept as the encoding.
        List<String> types = property.params.get("TYPE");
        String encoding = property.params.containsKey("ENCODING") ? property.params.get("ENCODING").get(0)
                : types != null && types.contains("BASE64") ? "BASE64"
                : types != null && types.contains("QUOTED-PRINTABLE") ? "QUOTED-PRINTABLE" : "";
        String value = line.substring(colon + 1);
        if (encoding.equals("BASE64") || encoding.equals("B")) {
            property.bytes = Base64.decode(value.replaceAll("\\s", ""), Base64.DEFAULT);
            return property;
        }
        if (encoding.equals("QUOTED-PRINTABLE")) {
            value = decodeQuotedPrintable(value);
        }
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                property.values.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        property.values.add(part.toString());
        return property;
    }

    private static String decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                try {
                    out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // Not an escape: the "=" stands as it is.
                }
            }
            out.write(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
