package com.velberia.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * Utility class(es) for MimeMessage and related classes
 */
final class MimeUtil {

    private MimeUtil() {}

    /**
     * Private output stream used to canonicalize MIME body text prior to signing/verification.
     * <p/>
     * This class wraps some other output stream provided by the creator and replaces every
     * isolated '\r' or '\n' by CRLF. It is written as a one-pass filter, to avoid having to
     * store & handle all of the content at any one time.
     */
    private static class MimeCanonicalOutputStream extends FilterOutputStream {
        /**
         * Kept across write calls, so a CRLF split between two calls still yields a single CRLF.
         */
        int lastReadByte = '\0';
        byte[] crlf = new byte[] {'\r', '\n'};

        public MimeCanonicalOutputStream(OutputStream canonicalOut) {
            super(canonicalOut);
        }

        @Override public void write(int oneByte) throws IOException {
            // A '\r' always emits CRLF at once, and a '\n' right after it is then dropped. For
            // example, "a\rb\nc\r\n" becomes "a\r\nb\r\nc\r\n".
            if (oneByte == '\r') {
                // found an isolated '\r' -> replace by CRLF
                out.write(crlf);
            } else if (oneByte == '\n') {
                if (lastReadByte != '\r') {
                    // found an isolated '\n' -> replace by CRLF
                    out.write(crlf);
                }
            } else {
                // found a normal character -> write it out
                out.write(oneByte);
            }
            lastReadByte = oneByte;
        }

        @Override public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        @Override public void write(byte[] buffer, int offset, int count) throws IOException {
            // start with the char after the beginning
            int lastWrittenSourceIndex = offset - 1;
            int endOffset = offset + count;

            for (int i = offset; i < endOffset; i++) {
                byte currentByte = buffer[i];
                if (currentByte == '\r') {
                    // found an isolated '\r' -> replace by CRLF
                    out.write(buffer, lastWrittenSourceIndex + 1, i - lastWrittenSourceIndex - 1);
                    out.write(crlf);
                    lastWrittenSourceIndex = i;
                } else if (currentByte == '\n') {
                    if (lastReadByte != '\r') {
                        // found an isolated '\n' -> replace by CRLF
                        out.write(buffer, lastWrittenSourceIndex + 1, i - lastWrittenSourceIndex - 1);
                        out.write(crlf);
                    }
                    // the '\n' of a CRLF was already written with the '\r'
                    lastWrittenSourceIndex = i;
                }
                // else: a normal character -> just keep going
                lastReadByte = buffer[i];
            }

            // output the remaining bytes of current buffer
            int remaining = endOffset - lastWrittenSourceIndex - 1;
            // For example, offset 0 and count 5 on "ab\ncd": after the '\n' at index 2, remaining
            // is 5 - 2 - 1 = 2, covering "cd".
            if (remaining > 0) {
                out.write(buffer, lastWrittenSourceIndex + 1, remaining);
            }
        }
    }

    /**
     * Create a new MimeBodyPart from the given part with every line break canonicalized to CRLF.
     * <p>
     * The part is written through the MimeCanonicalOutputStream filter and parsed again.
     */
    static MimeBodyPart canonicalize(MimeBodyPart part) throws MessagingException, IOException {
        // Write the part through the canonicalizing filter, then re-read
        ByteArrayOutputStream canonicalPartOutputStream = new ByteArrayOutputStream();
        OutputStream canonicalStream = new MimeCanonicalOutputStream(canonicalPartOutputStream);
        part.writeTo(canonicalStream);
        // Closing flushes the filter. The bytes are then parsed into a new part, and the input
        // part is left as it was.
        canonicalStream.close();
        return new MimeBodyPart(new ByteArrayInputStream(canonicalPartOutputStream.toByteArray()));
    }
}
