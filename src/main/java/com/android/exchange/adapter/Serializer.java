package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes an Exchange ActiveSync request in WBXML (WBXML 1.3, UTF-8, no string table). A tag is a
 * number: its code page times 64 plus its token (the protocol's code pages, as in 1285 for
 * ItemOperations, page 20 token 5).
 */
public class Serializer {

    private static final int SWITCH_PAGE = 0x00;
    private static final int END = 0x01;
    private static final int STR_I = 0x03;
    private static final int OPAQUE = 0xC3;
    private static final int WITH_CONTENT = 0x40;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<Integer> openTags = new ArrayDeque<>();
    private int page = 0;

    public Serializer() {
        out.write(0x03); // WBXML 1.3
        out.write(0x01); // unknown public id
        out.write(106);  // UTF-8
        out.write(0x00); // empty string table
    }

    private void writeTag(int tag, boolean withContent) {
        int tagPage = tag >> 6;
        if (tagPage != page) {
            page = tagPage;
            out.write(SWITCH_PAGE);
            out.write(page);
        }
        out.write((tag & 0x3F) | (withContent ? WITH_CONTENT : 0));
    }

    /** A new request document (the WPS SDK Exchange engine's form of the constructor). */
    public static Serializer create() {
        return new Serializer();
    }

    /** Opens a tag that holds other tags or text; end() closes it. */
    public Serializer start(int tag) {
        writeTag(tag, true);
        openTags.push(tag);
        return this;
    }

    /** Closes the tag opened last. */
    public Serializer end() throws IOException {
        if (openTags.isEmpty()) {
            throw new IOException("end() without an open tag");
        }
        openTags.pop();
        out.write(END);
        return this;
    }

    /** A tag with no content. */
    public Serializer tag(int tag) {
        writeTag(tag, false);
        return this;
    }

    /** A tag holding the given text. */
    public Serializer data(int tag, String value) throws IOException {
        if (value == null) {
            throw new IOException("null value for tag " + tag);
        }
        start(tag);
        text(value);
        return end();
    }

    /** Text inside the tag opened last. */
    public Serializer text(String value) {
        out.write(STR_I);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
        return this;
    }

    /** The given number of bytes of the stream as opaque data inside the tag opened last. */
    public Serializer opaque(InputStream in, int length) throws IOException {
        out.write(OPAQUE);
        writeInteger(length);
        byte[] buffer = new byte[8192];
        int left = length;
        while (left > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, left));
            if (read < 0) {
                throw new IOException("stream ended " + left + " bytes early");
            }
            out.write(buffer, 0, read);
            left -= read;
        }
        return this;
    }

    /** Ends the document: every tag must be closed. */
    public void done() throws IOException {
        if (!openTags.isEmpty()) {
            throw new IOException(openTags.size() + " tags left open");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** A multi-byte unsigned integer: seven bits a byte, the high bit set on all but the last. */
    private void writeInteger(int value) {
        byte[] buffer = new byte[5];
        int index = buffer.length;
        do {
            buffer[--index] = (byte) ((value & 0x7F) | (index == buffer.length - 1 ? 0 : 0x80));
            value >>>= 7;
        } while (value != 0);
        out.write(buffer, index, buffer.length - index);
    }
}
