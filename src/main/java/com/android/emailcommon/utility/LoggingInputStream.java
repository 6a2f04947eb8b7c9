/*
 * Echoes every byte read through the wrapped stream to the debug log, one log line per LF:
 * printable ASCII is kept, CR is dropped, and other bytes appear as \xHH. Each line starts with
 * lineTemplate as a prefix, and close logs whatever line is still pending.
 */
package com.android.emailcommon.utility;

import com.android.email.utils.LogUtils;

import java.io.FilterInputStream;
import java.io.IOException;

public class LoggingInputStream extends FilterInputStream {
    private StringBuilder buffer;
    private boolean forceLog;
    private String lineTemplate;

    private void flushLine() {
        // Logs only when something follows the prefix, or when forceLog is set, so an empty line
        // or a close right after an LF logs nothing.
        if ((forceLog) || (this.buffer.length() > this.lineTemplate.length())) {
            LogUtils.debug("LoggingInputStream", buffer.toString());
            resetBuffer();
        }
    }

    private void resetBuffer() {
        this.buffer = new StringBuilder(this.lineTemplate);
    }

    private void appendByte(int value) {
        if (value != 13) {
            if (value == 10) {
                flushLine();
            } else if ((value >= 32) && (value <= 126)) {
                this.buffer.append((char) value);
            } else {
                String hex = "\\x" + Utility.byteToHex(value);
                this.buffer.append(hex);
            }
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        flushLine();
    }

    @Override
    public int read() throws IOException {
        int value = super.read();
        appendByte(value);
        return value;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int count = super.read(bytes, offset, length);
        for (int i = 0; i < count; i++) {
            appendByte(bytes[offset + i] & 0xFF);
        }
        return count;
    }

    protected LoggingInputStream() {
        super(null);
    }
}
