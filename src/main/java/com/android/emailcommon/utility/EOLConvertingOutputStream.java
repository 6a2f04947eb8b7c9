/*
 * Rewrites line ends to CRLF on the way to the wrapped stream: an LF not preceded by CR gets a CR
 * inserted, and a CR left last at flush gets its LF.
 */
package com.android.emailcommon.utility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EOLConvertingOutputStream extends FilterOutputStream {
    int lastByte;

    /** Buffers bufferSize bytes in front of the stream. */
    public EOLConvertingOutputStream(OutputStream outputStream, int bufferSize) {
        this(new java.io.BufferedOutputStream(outputStream, bufferSize));
    }

    public EOLConvertingOutputStream(OutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public void flush() throws IOException {
        if (this.lastByte == 13) {
            super.write(10);
            this.lastByte = 10;
        }
        super.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (oneByte == 10) {
            // Example: the bytes 'a', LF go out as 'a', CR, LF, while CR, LF passes unchanged.
            if (this.lastByte != 13) {
                super.write(13);
            }
        }
        super.write(oneByte);
        this.lastByte = oneByte;
    }
}
