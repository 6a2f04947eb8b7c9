package com.velberia.smime.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output filter that rewrites every line ending to CRLF. A lone CR, a lone LF and a CR LF pair
 * each come out as one CR LF, so "a\rb\nc\r\nd" becomes a CRLF b CRLF c CRLF d.
 */
public class CRLFOutputStream extends FilterOutputStream {

    /**
     * Keeps track of the last byte written.
     */
    protected int lastb = -1;
    /**
     * The CRLF line separator.
     */
    protected static byte newline[];

    static {
        newline = new byte[2];
        newline[0] = 13;
        newline[1] = 10;
    }

    public CRLFOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes byte <code>b</code>, translating CR, LF and CRLF to CRLF.
     *
     * @throws IOException
     */
    @Override
    public void write(int b) throws IOException {
        // A CR is expanded at once, before it is known whether an LF follows.
        if (b == '\r')
            out.write(newline);
        else if (b == '\n') {
            // An LF right after a CR is dropped, because that CR already produced the full pair.
            if (lastb != '\r')
                out.write(newline);
        } else
            out.write(b);
        // Holds the raw input byte, not what was written, so the CR-then-LF check sees the
        // caller's stream.
        lastb = b;
    }

    /**
     * Writes a byte array as a sequence of bytes where end of line bytes
     * translated to the CRLF combination.
     *
     * @throws IOException
     */
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes a byte array as a sequence of bytes where end of line bytes
     * translated to the CRLF combination.
     *
     * @throws IOException
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = off; i != off + len; i++)
            write(b[i]);
    }

    /**
     * Writes the end of line byte representation.
     *
     * @throws IOException
     */
    public void writeln() throws IOException {
        // Does not update lastb, so the LF check after this call still looks at the last byte
        // passed to write.
        out.write(newline);
    }

}
