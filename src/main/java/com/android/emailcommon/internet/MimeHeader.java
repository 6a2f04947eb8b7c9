package com.android.emailcommon.internet;

import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The header fields of a message or part, in their order. */
public class MimeHeader {

    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_ID = "Content-ID";
    /** The part's place in the server's structure (an IMAP section), to fetch its body later. */
    public static final String HEADER_ANDROID_ATTACHMENT_STORE_DATA =
            "X-Android-Attachment-StoreData";

    private final ArrayList<String[]> mFields = new ArrayList<String[]>();

    public void clear() {
        mFields.clear();
    }

    public String getFirstHeader(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[] {name, value});
    }

    public void setHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        removeHeader(name);
        addHeader(name, value);
    }

    /** The values of every field of that name, or null if there is none. */
    public String[] getHeader(String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    public void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    /** The fields as "Name: value" lines, the X-Android ones left out. */
    public String writeToString() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            if (!HEADER_ANDROID_ATTACHMENT_STORE_DATA.equalsIgnoreCase(field[0])) {
                sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
            }
        }
        return sb.toString();
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        out.write(writeToString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return writeToString();
    }
}
