package com.android.common.contacts;

import com.amazon.ebook.util.text.AuthorNameFormat;

/**
 * Contact helpers that use AuthorNameFormat for name handling.
 */
public class ContactUtils extends ContactUtilsImpl {

    /**
     * ContactUtils.getInstance() returns this instance; ContactUtilsImpl.getInstance() still
     * returns the base one, as static methods are not overridden.
     */
    static final ContactUtils sInstance = new ContactUtils();

    public static ContactUtils getInstance() {
        return sInstance;
    }

    @Override
    public String getInitials(String fullName) {
        return AuthorNameFormat.getInitials(fullName);
    }

    @Override
    public String getFirstName(String fullName) {
        // Shares the 256-entry LRU cache keyed by the full name, so each name is formatted at most
        // once while it stays cached.
        String firstName = mFirstNameCache.get(fullName);
        if (firstName == null) {
            // The formatted text is split on commas and the second part is used as the first name;
            // with no comma the full name is returned as is.
            String[] name = AuthorNameFormat.getInstance().format(fullName).split(",");
            if (name.length > 1) {
                firstName = name[1].trim();
            } else {
                firstName = fullName;
            }
            mFirstNameCache.put(fullName, firstName);
        }
        return firstName;
    }

    /**
     * Returns true if one of the separators is the just inserted string, false
     * otherwise.
     */
    public static boolean separatorInserted(final CharSequence s, final int start, final int count,
            final String[] separators) {

        // Check if the separator is at the end of modified string.
        if (start + count == s.length()) {

            // Only text whose last character is the last character of s is checked; a match needs
            // the separator and the inserted text to be equal.
            for (String separator : separators) {

                // Pick out the wedge of the string that is just inserted and check if the given
                // separator is inserted in the right position.
                final String insertedText = s.subSequence(start, start + count).toString();
                if (separator.length() == count && separator.equals(insertedText)) {

                    return true;
                }
            }
        }

        return false;
    }
}
