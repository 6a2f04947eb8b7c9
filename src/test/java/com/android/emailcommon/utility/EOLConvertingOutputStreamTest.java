package com.android.emailcommon.utility;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Outgoing mail is written through this stream: every line must end in CRLF on the wire. */
public class EOLConvertingOutputStreamTest {

    @Test
    public void bareLineFeedsBecomeCrLfAndExistingCrLfStays() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        OutputStream out = new EOLConvertingOutputStream(wire);
        out.write("To: a@b.c\nSubject: hi\r\n\r\nbody\r".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        assertEquals("To: a@b.c\r\nSubject: hi\r\n\r\nbody\r\n", wire.toString("US-ASCII"));
    }
}
