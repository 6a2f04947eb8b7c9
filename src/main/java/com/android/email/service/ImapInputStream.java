package com.android.email.service;

import com.amazon.pim.logging.Logging;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Class to help calculating correct imap response.
 */
public class ImapInputStream extends PopImapInputStream {

    /**
     * Wraps another stream of this type and reuses its log tag.
     */
    public ImapInputStream (PopImapInputStream in) {
        super(in, in.TAG);
    }

    /**
     * Reads a plain line, without any handling of strings or literals.
     */
    public String readBodyLine() throws IOException {
        // The parent's read ends at the first LF, so a literal's byte count is not honoured.
        return super.readLine();
    }

    /**
     * Read a line of bytes, accounting for string and literal {}s, and return as a String.
     * Throws an IOException if the socket is closed before the line ends.
     */
    @Override
    public String readLine() throws IOException {
        // A line ending in "{n}" continues with exactly n raw bytes. For example, "* 1 FETCH (BODY
        // {5}\r\nhello)\r\n" returns "* 1 FETCH (BODY {5}\r\nhello)".
        StringBuilder sb = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        boolean inLiteral = false;
        boolean inString = false;
        int literalCount = -1;
        int lastChar = 0;
        while (true) {
            int c = this.read();
            if (c < 0) {
                throw new IOException ("Socket closed in readLine");
            } else if (c == '\\') {
                // protect the next character from termination check
                // don't use continue because we want to append the
                // backslash to the string.
                sb.append ((char) c);
                // The escaped character skips the quote, brace and LF checks and is appended below
                // as it is.
                c = this.read();
            } else if ((c == '"') && (!inLiteral)) {
                // toggle quoted-string state
                if (!inString) {
                    // Inside a quoted string, '{' does not start a literal.
                    inString = true;
                } else {
                    inString = false;
                }
            } else if ((c == '{') && (!inLiteral) && (!inString)) {
                inLiteral = true;
                // append the character, and then continue the bottom portion of the loop
                sb.append ((char) c);
                // Skips the code below so the brace is not counted as a digit and lastChar is not
                // updated.
                continue;
            } else if ((c == '}') && (inLiteral)) {
                try {
                    // A non-numeric count leaves literalCount at -1, so the next LF ends the line
                    // normally.
                    literalCount = Integer.parseInt (literal.toString());
                } catch (NumberFormatException nfe) {
                    Logging.warn(TAG, "Literal size not a number: ", literal.toString());
                    // literal count is -1, so we won't read anything.
                }
                inLiteral = false;
            } else if (c == '\n') {
                // CR never updates lastChar, so "}\r\n" still counts as a literal.
                if (lastChar == '}') {
                    // successfully parsed a string literal
                    if (literalCount >= 0) {
                        sb.append("\r\n");
                        for (int i = 0; i < literalCount; i++) {
                            try {
                                // Literal bytes are appended without parsing, so quotes, braces or
                                // LFs inside them change no state.
                                c = this.read();
                                sb.append ((char) c);
                            } catch (SocketTimeoutException ste) {
                                Logging.warn(TAG, "Socket timeout reading literal size: " + literalCount + ", buffer: " + sb.toString());
                                throw ste;
                            }
                        }
                        // Reset so a second literal on the same line is parsed fresh.
                        literal.setLength(0);
                        literalCount = -1;
                        // Cleared so an LF right after the literal bytes ends the line.
                        lastChar = 0;
                        continue;
                    }
                }
                // always end processing on an unescaped LF
                return sb.toString();
            } else if (c == '\r') {
                // this is probably from \r\n.
                // just ignore CR, and \r\n will be picked up
                // if LF received.
                continue;
            }

            // The characters between the braces make up the byte count.
            if (inLiteral) {
                literal.append((char) c);
            }
            sb.append ((char) c);
            lastChar = c;
        }
    }
}
