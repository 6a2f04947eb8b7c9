// Stand-in for the Amazon e-book text library's AuthorNameFormat (a device library, served by no registry): puts a
// person's name in the "Last, First" order of the device's name lists, and gives its initials.
package com.amazon.ebook.util.text;

public final class AuthorNameFormat {
    private static final AuthorNameFormat INSTANCE = new AuthorNameFormat();

    private AuthorNameFormat() {
    }

    public static AuthorNameFormat getInstance() {
        return INSTANCE;
    }

    /** "First Middle Last" as "Last, First Middle"; a name that already has a comma, or one word, stays as it is. */
    public String format(String fullName) {
        String name = fullName == null ? "" : fullName.trim();
        int lastSpace = name.lastIndexOf(' ');
        if (name.indexOf(',') >= 0 || lastSpace < 0) {
            return name;
        }
        return name.substring(lastSpace + 1) + ", " + name.substring(0, lastSpace).trim();
    }

    /** The upper-case initials of the first and the last name ("Ann Marie Lee" gives "AL"); null for no name. */
    public static String getInitials(String fullName) {
        String[] parts = INSTANCE.format(fullName).split(",");
        String last = parts[0].trim();
        String first = parts.length > 1 ? parts[1].trim() : "";
        StringBuilder initials = new StringBuilder();
        if (!first.isEmpty()) {
            initials.append(Character.toUpperCase(first.charAt(0)));
        }
        if (!last.isEmpty()) {
            initials.append(Character.toUpperCase(last.charAt(0)));
        }
        return initials.length() == 0 ? null : initials.toString();
    }
}
