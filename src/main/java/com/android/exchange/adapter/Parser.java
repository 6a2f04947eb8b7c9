package com.android.exchange.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Reads an Exchange ActiveSync response in WBXML, tag by tag. A subclass walks the document with
 * nextTag(endingTag) and reads the text of a tag with getValue(); tags are numbered as in
 * Serializer (code page times 64 plus token).
 */
public abstract class Parser {

    /** nextTag(0) at the end of the document. */
    public static final int END_DOCUMENT = 1;
    public static final int START = 2;
    /** nextTag(endingTag) at the end of endingTag. */
    public static final int END = 3;
    public static final int TEXT = 4;
    public static final int OPAQUE = 5;

    private static final int WBXML_SWITCH_PAGE = 0x00;
    private static final int WBXML_END = 0x01;
    private static final int WBXML_STR_I = 0x03;
    private static final int WBXML_OPAQUE = 0xC3;

    private final InputStream in;
    private final ArrayDeque<Integer> openTags = new ArrayDeque<>();
    private int page = 0;
    /** The last start tag had no content: the next token is its (unwritten) end. */
    private boolean noContent;
    /** What is left unread of an opaque value handed out as a stream. */
    private InputStream openValue;

    /** The kind of the last token read (START, END, TEXT, OPAQUE, END_DOCUMENT). */
    protected int type;
    /** The tag of the last START or END token. */
    public int tag;
    /** The text of the last TEXT token. */
    protected String text;
    /** The bytes of the last OPAQUE token. */
    protected byte[] opaque;

    public Parser(InputStream in) throws IOException {
        this.in = in;
        readByte(); // version
        readInteger(); // public id
        readInteger(); // charset: UTF-8 is assumed
        long tableLength = readInteger();
        while (tableLength-- > 0) {
            readByte();
        }
    }

    /** Reads the whole document; true when it held what the subclass looks for. */
    public abstract boolean parse() throws IOException;

    /**
     * The next start tag inside endingTag, or END when endingTag ends (END_DOCUMENT when the
     * document ends and endingTag is 0).
     */
    public int nextTag(int endingTag) throws IOException {
        while (next(false) != END_DOCUMENT) {
            if (type == START) {
                return tag;
            } else if (type == END && tag == endingTag) {
                return END;
            }
        }
        if (endingTag == 0) {
            return END_DOCUMENT;
        }
        throw new EOFException("document ended inside tag " + endingTag);
    }

    /** Skips the rest of the tag just started, its inner tags included. */
    public void skipTag() throws IOException {
        int depth = 1;
        while (depth > 0) {
            if (next(false) == END_DOCUMENT) {
                throw new EOFException("document ended inside tag " + tag);
            } else if (type == START) {
                depth++;
            } else if (type == END) {
                depth--;
            }
        }
    }

    /** Treats the given tag as open, for a tag that another parser has started. */
    public void pushTag(int tag) {
        openTags.push(tag);
        this.tag = tag;
    }

    /** The text of the tag just started ("" for an empty tag), its end included. */
    public String getValue() throws IOException {
        byte[] bytes = getValueBytesForMime();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int getValueInt() throws IOException {
        String value = getValue().trim();
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** The raw bytes of the tag just started, its end included. */
    public byte[] getValueBytesForMime() throws IOException {
        int valueTag = tag;
        next(false);
        byte[] value = new byte[0];
        if (type == TEXT) {
            value = text.getBytes(StandardCharsets.UTF_8);
            next(false);
        } else if (type == OPAQUE) {
            value = opaque;
            next(false);
        }
        if (type != END || tag != valueTag) {
            throw new IOException("no end of tag " + valueTag + " after its value");
        }
        return value;
    }

    /**
     * The value of the tag just started as a stream: opaque data is read from the response as the
     * caller reads it, so that large content (attachments) is not held in memory.
     */
    public InputStream getValueStream() throws IOException {
        next(true);
        if (type == OPAQUE) {
            return openValue;
        }
        InputStream value = new ByteArrayInputStream(type == TEXT
                ? text.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        if (type == TEXT) {
            next(false);
        }
        return value;
    }

    /** Reads one token; with streamOpaque an opaque value is left in the input for openValue. */
    private int next(boolean streamOpaque) throws IOException {
        if (openValue != null) {
            while (openValue.read() >= 0) {
                // The rest of a value the caller did not read
            }
            openValue = null;
        }
        if (noContent) {
            noContent = false;
            type = END;
            tag = openTags.pop();
            return type;
        }
        int id = in.read();
        while (id == WBXML_SWITCH_PAGE) {
            page = readByte();
            id = in.read();
        }
        if (id < 0) {
            type = END_DOCUMENT;
        } else if (id == WBXML_END) {
            type = END;
            tag = openTags.isEmpty() ? 0 : openTags.pop();
        } else if (id == WBXML_STR_I) {
            type = TEXT;
            text = readInlineString();
        } else if (id == WBXML_OPAQUE) {
            type = OPAQUE;
            long length = readInteger();
            if (streamOpaque) {
                openValue = new BoundedStream(in, length);
            } else {
                opaque = readBytes(length);
            }
        } else {
            type = START;
            tag = (page << 6) | (id & 0x3F);
            openTags.push(tag);
            noContent = (id & 0x40) == 0;
        }
        return type;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private long readInteger() throws IOException {
        long result = 0;
        int b;
        do {
            b = readByte();
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    private String readInlineString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = readByte(); b != 0; b = readByte()) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    private byte[] readBytes(long length) throws IOException {
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        while (offset < bytes.length) {
            int read = in.read(bytes, offset, bytes.length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        return bytes;
    }

    /** The next length bytes of the response. */
    private static final class BoundedStream extends InputStream {
        private final InputStream in;
        private long left;

        BoundedStream(InputStream in, long length) {
            this.in = in;
            this.left = length;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            left--;
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int read = in.read(buffer, offset, (int) Math.min(length, left));
            if (read < 0) {
                throw new EOFException();
            }
            left -= read;
            return read;
        }
    }

    /** The parser whose response this one reads on in (Parser(Parser)), or null. */
    private Parser caller;

    /**
     * Reads on in the response of another parser, from where it stands: for a part of its
     * document that the caller hands over (pushTag here, popTag there).
     */
    public Parser(Parser caller) {
        this.in = caller.in;
        this.caller = caller;
    }

    /** Drops the open tag just started, whose end a parser this one hands over to reads. */
    public void popTag() {
        openTags.pop();
    }

    /** Takes the code page the caller stands on, before reading on in its response. */
    protected void takePageFromCaller() {
        if (caller != null) {
            page = caller.page;
        }
    }

    /** Hands the code page this parser ended on back to the caller, which reads on after it. */
    protected void givePageToCaller() {
        if (caller != null) {
            caller.page = page;
        }
    }

    /** A response without a document (the Huawei parsers' form of an empty answer). */
    public static class EmptyStreamException extends IOException {
    }

    /** A response that is no document of the command (the Huawei parsers' form). */
    public static class EasParserException extends IOException {
        public EasParserException() {
        }

        /** With what was wrong (the Samsung engine's form). */
        public EasParserException(String message) {
            super(message);
        }
    }

    /** Thrown where a large attachment's data is to be taken out of the parse (the Huawei big-file hook). */
    public static class BFException extends IOException {
    }

    /** The value of the tag just started as a stream, read as the caller reads it (the WPS parsers' name). */
    public InputStream getInput() throws IOException {
        return getValueStream();
    }

    /**
     * Whether the value of the tag just started is too large to hold in memory (a subclass answers for its large
     * bodies); this parser streams large opaque values through getValueStream/getInput in any case.
     */
    protected boolean useDiskCacheToRead() {
        return false;
    }

    /**
     * Reads the Attachments element of a message (AirSyncBase) into the list: each attachment's name, server file
     * reference, estimated size and, for an inline one, its content id; the message is marked as having attachments.
     */
    public void attachmentsParser(android.content.Context context, com.android.emailcommon.provider.Account account,
            java.util.ArrayList<com.android.emailcommon.provider.EmailContent.Attachment> attachments,
            com.android.emailcommon.provider.EmailContent.Message message, int endingTag) throws IOException {
        while (nextTag(endingTag) != END) {
            if (tag != 1103) { // Attachment
                skipTag();
                continue;
            }
            com.android.emailcommon.provider.EmailContent.Attachment attachment =
                    new com.android.emailcommon.provider.EmailContent.Attachment();
            String contentId = null;
            boolean inline = false;
            while (nextTag(1103) != END) {
                switch (tag) {
                    case 1104: // DisplayName
                        attachment.mFileName = getValue();
                        break;
                    case 1105: // FileReference
                        attachment.mLocation = getValue();
                        break;
                    case 1100: { // EstimatedDataSize
                        String size = getValue().trim();
                        attachment.mSize = size.isEmpty() ? 0 : Long.parseLong(size);
                        break;
                    }
                    case 1107: // ContentId
                        contentId = getValue();
                        break;
                    case 1109: // IsInline
                        inline = getValueInt() == 1;
                        break;
                    default:
                        skipTag();
                }
            }
            if (inline) {
                attachment.mContentId = contentId;
            }
            String extension = attachment.mFileName == null ? null
                    : android.webkit.MimeTypeMap.getFileExtensionFromUrl(attachment.mFileName.replace(' ', '_'));
            String mimeType = extension == null || extension.isEmpty() ? null
                    : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            attachment.mMimeType = mimeType == null ? "application/octet-stream" : mimeType;
            attachment.mAccountKey = account.mId;
            attachments.add(attachment);
            message.mFlagAttachment = true;
        }
    }
}
