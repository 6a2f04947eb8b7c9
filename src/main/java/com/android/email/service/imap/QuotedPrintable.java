/*
 * Decodes quoted-printable text, either into a new String or in place in a byte array, and escapes
 * characters outside ASCII as decimal numeric references. An "=" followed by two hex digits
 * becomes one character, and "=" followed by CR LF is a soft line break that is dropped. Both
 * decoders stop early and keep what they already produced when an IndexOutOfBoundsException is
 * thrown during a read.
 */
package com.android.email.service.imap;

/**
 * Helpers for decoding quoted-printable mail content.
 */
public class QuotedPrintable {

    static public String toString(String encoded) {
        int length = encoded.length();
        StringBuilder decoded = new StringBuilder(length);
        char ch;
        // count is length minus 2, so an "=" is decoded only when at least two characters follow
        // it; an "=" closer to the end is left as it is.
        int count = length - 2;
        try {
            for (int i = 0; i < length; i++) {
                ch = encoded.charAt(i);
                if (ch == '=') {
                    char ch1;
                    if (i < count) {
                        int value = 0;
                        ch1 = encoded.charAt(++i);
                        if (ch1 == '\r') {
                            ch1 = encoded.charAt(++i);
                            if (ch1 == '\n') {
                                continue;
                            }
                            System.err.println("Not valid QP");
                        } else {
                            if (ch1 >= '0' && ch1 <= '9') {
                                // Worked example for "=41": '4' gives 4 << 4 = 64, then '1' adds
                                // 1, giving 65, which is 'A'.
                                value = (ch1 - '0') << 4;
                            } else {
                                value = ((ch1 - 'A') + 10) << 4;
                            }
                            ch1 = encoded.charAt(++i);
                            if (ch1 >= '0' && ch1 <= '9') {
                                ch = (char)(value + (ch1 - '0'));
                            } else {
                                ch = (char)(value + 10 + (ch1 - 'A'));
                            }
                        }
                    }
                    // A lone "=" that is the last character is dropped; every other character,
                    // including an undecoded "=", is appended.
                    if (i + 1 != length || encoded.charAt(i) != '=') {
                        decoded.append(ch);
                    }
                } else {
                    decoded.append(ch);
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return decoded.toString();
    }

/*
 * Escape characters outside ASCII as numeric character references.
 */
static public String encode(String rawText) {
    int length = rawText.length();
    // This is only the starting capacity of the buffer; it grows as escapes are appended.
    int size = (length + length) >> 2;
    StringBuffer encodedText = new StringBuffer(size);
    char ch;

    for (int i = 0; i < length;) {
        ch = rawText.charAt(i++);
        // ASCII characters are copied unchanged; each other UTF-16 unit becomes "&#" + its decimal
        // value + ";", so 'é' (233) turns into "&#233;".
        if (ch < 128) {
            encodedText.append(ch);
            continue;
        }
        // escaping with special form ASCII value.
        encodedText.append('&');
        encodedText.append('#');
        encodedText.append((int)ch);
        encodedText.append(';');
    }
    return encodedText.toString();
 }

    /*
     * Decodes the given content in place and returns the decoded length.
     */
    static public int decode(byte[] data, int length) {
        // Output is written at index, which never passes the read position i because each output
        // byte consumes at least one input byte, so decoding in the same array is possible. Bytes
        // are widened to char and narrowed back on write, which restores the original value of
        // bytes above 127.
        int count = length - 2;
        int index = 0;
        char ch, ch1;
        int value = 0;
        try {
            for (int i = 0; i < length; i++) {
                ch = (char) data[i];
                if (ch == '=') {
                    if (i < count) {
                        ch1 = (char) data[++i];
                        if (ch1 == '\r') {
                            ch1 = (char) data[++i];
                            if (ch1 == '\n') {
                                continue;
                            }
                            System.err.println("Not valid QP");
                        } else {
                            if (ch1 >= '0' && ch1 <= '9') {
                                value = (ch1 - '0') << 4;
                            } else {
                                value = ((ch1 - 'A') + 10) << 4;
                            }
                            ch1 = (char) data[++i];
                            if (ch1 >= '0' && ch1 <= '9') {
                                ch = (char)(value + (ch1 - '0'));
                            } else {
                                ch = (char)(value + 10 + (ch1 - 'A'));
                            }
                        }
                    }
                    if (i + 1 >  length) {
                        continue;
                    }
                }
                // For "=0D", ch becomes (0 << 4) + 13 and a single byte 13 is stored in place of
                // three input bytes.
                data[index++] = (byte)ch;
            }
        } catch (IndexOutOfBoundsException e) {}
        // The returned length is the count of valid decoded bytes at the front of data; bytes
        // beyond it keep stale input.
        return index;
    }

}
