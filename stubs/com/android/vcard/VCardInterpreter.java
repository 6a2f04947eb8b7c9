package com.android.vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Android vCard library's interpreter (no registry serves the library): what a parser tells of
 * the text it reads, entry by entry, property by property.
 */
public interface VCardInterpreter {
    void onEntryStarted();

    void onPropertyCreated(Property property);

    void onEntryEnded(String rawText);

    /** One property of an entry: its name, its parameters (TYPE values upper-case), its values and its bytes. */
    class Property {
        public final String name;
        public final Map<String, List<String>> params = new HashMap<String, List<String>>();
        public final List<String> values = new ArrayList<String>();
        public byte[] bytes;

        public Property(String name) {
            this.name = name.toUpperCase(Locale.ROOT);
        }

        public String value() {
            return values.isEmpty() ? "" : values.get(0);
        }

        public boolean hasType(String type) {
            List<String> types = params.get("TYPE");
            return types != null && types.contains(type);
        }
    }
}
