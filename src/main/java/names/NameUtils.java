package names;

import java.util.Locale;

/**
 * Keys that contact names and addresses are sorted and cached by.
 */
public class NameUtils {

    /** The key of a name or address: trimmed and lower-cased, so that case does not tell two apart. */
    public static String toSortKey(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }
}
