package com.android.email.mail.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A string element of an IMAP response: an atom, a quoted string or a literal. Reads of another
 * form (number, date) answer zero or null when the text is not of that form.
 */
public abstract class ImapString extends ImapElement {
    /** The empty string, answered where a response has no element at an index. */
    public static final ImapString EMPTY = new ImapSimpleString("");

    /** The INTERNALDATE form, e.g. "17-Jul-1996 02:44:25 -0700". */
    private static final String DATE_PATTERN = "dd-MMM-yyyy HH:mm:ss Z";

    public abstract String getString();

    public abstract InputStream getAsStream();

    @Override
    public final boolean isList() {
        return false;
    }

    @Override
    public final boolean isString() {
        return true;
    }

    public boolean isEmpty() {
        return getString().length() == 0;
    }

    /** Whether the text is {@code s}, case aside. */
    public boolean is(String s) {
        return s != null && getString().equalsIgnoreCase(s);
    }

    /** Whether the text begins with {@code prefix}, case aside. */
    public boolean startsWith(String prefix) {
        if (prefix == null) {
            return false;
        }
        String text = getString();
        return text.length() >= prefix.length() && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The text as a number, or 0 when it is none. */
    public int getNumberOrZero() {
        try {
            return Integer.parseInt(getString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text read as an IMAP date-time, or null when it is none. */
    public Date getDateOrNull() {
        String text = getString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "\"" + getString() + "\"";
    }

    /** An atom or quoted string, held as text. */
    public static class ImapSimpleString extends ImapString {
        private String mString;

        public ImapSimpleString(String string) {
            mString = string == null ? "" : string;
        }

        @Override
        public String getString() {
            return mString;
        }

        @Override
        public InputStream getAsStream() {
            return new ByteArrayInputStream(mString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }

        @Override
        public void destroy() {
            if (this != EMPTY) {
                mString = "";
                super.destroy();
            }
        }
    }

    /** A literal ({n} followed by n bytes), held in memory. */
    public static class ImapMemoryLiteral extends ImapString {
        private byte[] mData;

        public ImapMemoryLiteral(byte[] data) {
            mData = data;
        }

        @Override
        public String getString() {
            return new String(mData, java.nio.charset.StandardCharsets.ISO_8859_1);
        }

        @Override
        public InputStream getAsStream() {
            return new ByteArrayInputStream(mData);
        }

        @Override
        public void destroy() {
            mData = new byte[0];
            super.destroy();
        }

        @Override
        public String toString() {
            return "{" + mData.length + " byte literal}";
        }
    }
}
