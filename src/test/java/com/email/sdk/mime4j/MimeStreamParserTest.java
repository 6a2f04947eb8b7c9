package com.email.sdk.mime4j;

import static org.junit.Assert.assertEquals;

import com.email.sdk.customUtil.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The events the SDK's push parser reports for a message. */
@RunWith(RobolectricTestRunner.class)
public class MimeStreamParserTest {

    /** A multipart message's body part starts and ends inside the message, each once. */
    @Test
    public void bodyPartNestsInsideMessage() throws Exception {
        List<String> events = new ArrayList<>();
        MimeStreamParser parser = new MimeStreamParser();
        parser.setHandler(new ContentHandler() {
            public void onDocumentStart() { events.add("message start"); }
            public void onDocumentEnd() { events.add("message end"); }
            public void onPartStart() { }
            public void onPartEnd() { }
            public void onMultipartStart() { events.add("part start"); }
            public void onMultipartEnd() { events.add("part end"); }
            public void onEpilogue() { }
            public void onHeader(BodyPartHeader header) { }
            public Object readHeaderBody(BodyPartHeader header, InputStream in, Continuation<? super Object> c) { return null; }
            public Object readRawBody(InputStream in, Continuation<? super Object> c) { return null; }
            public Object readStream(InputStream in, Continuation<? super Object> c) { return null; }
            public void readPart(InputStream in) { }
            public void onText(String text) { }
        });
        byte[] message = ("Content-Type: multipart/mixed; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nhello\r\n--b--\r\n").getBytes(StandardCharsets.US_ASCII);

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> parser.parse(new ByteArrayInputStream2(message), c));

        assertEquals(Arrays.asList("message start", "part start", "part end", "message end"), events);
    }
}
