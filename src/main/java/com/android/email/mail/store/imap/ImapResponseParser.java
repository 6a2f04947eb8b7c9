package com.android.email.mail.store.imap;

import com.android.email.mail.transport.DiscourseLogger;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the responses of an IMAP server (RFC 3501) from its input stream: each line, with the
 * literals it announces, becomes an {@link ImapResponse} of atoms, quoted strings, literals and
 * lists. The text of a status response ("OK [code] text") and of a continuation request is one
 * string.
 */
public class ImapResponseParser {
    private final InputStream mIn;
    private final DiscourseLogger mDiscourse;
    /** The responses read since the last {@link #destroyResponses}, freed together. */
    private final ArrayList<ImapResponse> mResponsesToDestroy = new ArrayList<ImapResponse>();
    /** What has been read of the current line, for the discourse log. */
    private final StringBuilder mLine = new StringBuilder();
    private int mPeeked = -2;

    public ImapResponseParser(InputStream in, DiscourseLogger discourse) {
        mIn = in;
        mDiscourse = discourse;
    }

    /** Frees the responses read so far. */
    public void destroyResponses() {
        for (ImapResponse r : mResponsesToDestroy) {
            r.destroy();
        }
        mResponsesToDestroy.clear();
    }

    /**
     * Reads the next response. A "* BYE" ends the connection: it is thrown as an
     * {@link ImapByeException} (an IOException) after being read.
     */
    public ImapResponse readResponse() throws IOException, MessagingException {
        mLine.setLength(0);
        ImapResponse response;
        try {
            response = parseResponse();
        } finally {
            if (mDiscourse != null && mLine.length() > 0) {
                mDiscourse.logString(mLine.toString());
            }
        }
        mResponsesToDestroy.add(response);
        if (!response.isTagged() && response.is(0, "BYE")) {
            throw new ImapByeException(response.getStatusResponseTextOrEmpty().getString());
        }
        return response;
    }

    /** The server said BYE: it closes the connection. */
    public static class ImapByeException extends IOException {
        public ImapByeException(String text) {
            super("Server said BYE: " + text);
        }
    }

    private int peek() throws IOException {
        if (mPeeked == -2) {
            mPeeked = mIn.read();
        }
        if (mPeeked == -1) {
            throw new IOException("End of stream reached");
        }
        return mPeeked;
    }

    private int read() throws IOException {
        int c = peek();
        mPeeked = -2;
        mLine.append((char) c);
        return c;
    }

    private void expect(char expected) throws IOException, MessagingException {
        int c = read();
        if (c != expected) {
            throw new MessagingException("Expected '" + expected + "' but got '" + (char) c + "' in: " + mLine);
        }
    }

    private ImapResponse parseResponse() throws IOException, MessagingException {
        ImapResponse response;
        int c = peek();
        if (c == '+') {
            read();
            response = new ImapResponse(null, true);
            skipSpace();
            response.add(new ImapString.ImapSimpleString(readUntilEol()));
            return response;
        }
        String tag = null;
        if (c == '*') {
            read();
            expect(' ');
        } else {
            tag = readAtom();
            expect(' ');
        }
        response = new ImapResponse(tag, false);
        ImapString first = new ImapString.ImapSimpleString(readAtom());
        response.add(first);
        if (ImapResponse.isStatusResponse(first.getString())) {
            // OK/NO/BAD/PREAUTH/BYE [response code] text
            if (skipSpace() && peek() == '[') {
                read();
                ImapList code = new ImapList();
                parseElements(code, ']');
                response.add(code);
                skipSpace();
            }
            String text = readUntilEol();
            if (text.length() > 0) {
                response.add(new ImapString.ImapSimpleString(text));
            }
        } else {
            parseElements(response, '\0');
        }
        return response;
    }

    /** Whether a space was skipped. */
    private boolean skipSpace() throws IOException {
        if (peek() == ' ') {
            read();
            return true;
        }
        return false;
    }

    /** The rest of the line, without its CRLF. */
    private String readUntilEol() throws IOException, MessagingException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != '\r') {
            if (c == '\n') {
                return sb.toString();
            }
            sb.append((char) c);
        }
        expect('\n');
        return sb.toString();
    }

    /**
     * Reads elements into {@code list} up to {@code end} (')' or ']'), or up to the end of the
     * line when {@code end} is '\0'.
     */
    private void parseElements(ImapList list, char end) throws IOException, MessagingException {
        while (true) {
            int c = peek();
            if (c == ' ') {
                read();
                continue;
            }
            if (end == '\0' && (c == '\r' || c == '\n')) {
                readUntilEol();
                return;
            }
            if (c == '\r' || c == '\n') {
                throw new MessagingException("Unexpected end of line in: " + mLine);
            }
            if (end != '\0' && c == end) {
                read();
                return;
            }
            if (c == ')' || c == ']') {
                throw new MessagingException("Unexpected '" + (char) c + "' in: " + mLine);
            }
            list.add(parseElement());
        }
    }

    private ImapElement parseElement() throws IOException, MessagingException {
        int c = peek();
        switch (c) {
            case '(':
                read();
                ImapList list = new ImapList();
                parseElements(list, ')');
                return list;
            case '[':
                read();
                ImapList code = new ImapList();
                parseElements(code, ']');
                return code;
            case '"':
                read();
                return new ImapString.ImapSimpleString(readQuoted());
            case '{':
                read();
                return readLiteral();
            default:
                String atom = readAtom();
                return "NIL".equalsIgnoreCase(atom) ? ImapString.EMPTY : new ImapString.ImapSimpleString(atom);
        }
    }

    /**
     * An atom ends at a space, a bracket or parenthesis that closes, or the line's end. A '['
     * inside an atom ("BODY[HEADER.FIELDS (DATE)]") is kept with all up to its ']'.
     */
    private String readAtom() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = peek();
            if (inBrackets(sb)) {
                if (c == '\r' || c == '\n') {
                    break;
                }
            } else if (c == ' ' || c == '(' || c == ')' || c == ']' || c == '\r' || c == '\n'
                    || c == '{' || c == '"') {
                break;
            }
            sb.append((char) read());
        }
        return sb.toString();
    }

    /** Whether {@code sb} holds an unclosed '['. */
    private static boolean inBrackets(StringBuilder sb) {
        int depth = 0;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch == '[') {
                depth++;
            } else if (ch == ']') {
                depth--;
            }
        }
        return depth > 0;
    }

    private String readQuoted() throws IOException, MessagingException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != '"') {
            if (c == '\\') {
                c = read();
            } else if (c == '\r' || c == '\n') {
                throw new MessagingException("Unterminated quoted string in: " + mLine);
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    private ImapString readLiteral() throws IOException, MessagingException {
        StringBuilder size = new StringBuilder();
        int c;
        while ((c = read()) != '}') {
            if (c < '0' || c > '9') {
                throw new MessagingException("Bad literal size in: " + mLine);
            }
            size.append((char) c);
        }
        expect('\r');
        expect('\n');
        int length = Integer.parseInt(size.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] buf = new byte[Math.min(Math.max(length, 1), 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = mIn.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new IOException("End of stream reached in a literal");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        mLine.append('{').append(length).append(" byte literal}");
        return new ImapString.ImapMemoryLiteral(out.toByteArray());
    }
}
