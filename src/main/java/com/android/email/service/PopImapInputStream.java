package com.android.email.service;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds line reading to a raw byte stream. Subclasses use TAG for logging.
 */
public class PopImapInputStream extends FilterInputStream {

    protected final String TAG;

    public PopImapInputStream(InputStream in, String tag) {
        super(in);
        TAG = tag;
    }

    /**
     * Read a line of bytes and return as a String, dropping CR characters.
     * Throws an IOException if the socket is closed before the line ends.
     */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while (true) {
            c = this.read();
            if (c < 0) {
                throw new IOException ("Socket closed in readLine");
            }
            // LF ends the line. CR is dropped wherever it appears, so "+OK\r\n" gives "+OK".
            if (c == '\n') {
                return sb.toString();
            } else if (c != '\r') {
                // Each byte becomes one char, so a multi-byte UTF-8 sequence turns into several
                // chars.
                sb.append((char)c);
            }
        }
    }

    /**
     * Same as java.io.BufferedReader.ready()
     */
    public boolean ready() throws IOException {
        // ready when anything is available in the stream
        return (this.available() > 0);
    }
}
