package com.android.email.mail.store.imap;

import static org.junit.Assert.fail;

import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The IMAP store reads each line of the server through this parser. */
public class ImapResponseParserTest {

    @Test(timeout = 10000)
    public void lineEndingInsideAnOpenListIsAnError() throws Exception {
        ImapResponseParser parser = new ImapResponseParser(new ByteArrayInputStream(
                "* 1 FETCH (UID 7\r\n".getBytes(StandardCharsets.US_ASCII)), null);
        try {
            parser.readResponse();
            fail("a line that ends inside a list was taken as a response");
        } catch (MessagingException expected) {
        }
    }
}
