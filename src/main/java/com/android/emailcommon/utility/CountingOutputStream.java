/*
 * Forwards each write to a wrapped stream and totals the bytes written, which getCount reports;
 * the no-argument form discards bytes and only counts them.
 */
package com.android.emailcommon.utility;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    private long count;

    /** Counts the bytes and keeps none (a message's size). */
    public CountingOutputStream() {
        this(OutputStream.nullOutputStream());
    }

    public CountingOutputStream(OutputStream outputStream) {
        this.out = outputStream;
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
        // Counted after the wrapped write returns, so a write that throws adds nothing.
        this.count += length;
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.out.write(oneByte);
        this.count += 1L;
    }
}
