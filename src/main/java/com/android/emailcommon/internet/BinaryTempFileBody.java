package com.android.emailcommon.internet;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A body whose decoded bytes are kept in a temporary file; it is written out in base64. */
public class BinaryTempFileBody implements Body {

    private File mFile;

    public BinaryTempFileBody() {
    }

    BinaryTempFileBody(byte[] bytes) throws IOException {
        try (OutputStream out = getOutputStream()) {
            out.write(bytes);
        }
    }

    /** A new temporary file to write the body into. */
    public OutputStream getOutputStream() throws IOException {
        mFile = File.createTempFile("body", null);
        mFile.deleteOnExit();
        return new FileOutputStream(mFile);
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            throw new MessagingException("Unable to open body", e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        try (InputStream in = getInputStream()) {
            Base64OutputStream base64Out = new Base64OutputStream(out,
                    Base64.CRLF | Base64.NO_CLOSE);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                base64Out.write(buffer, 0, count);
            }
            base64Out.close();
        }
    }

    /** The size of the decoded body in bytes (0 before anything is written). */
    public long getSize() {
        return mFile == null ? 0 : mFile.length();
    }

    /** The decoded bytes as the file holds them (writeTo gives them in base64). */
    public InputStream getRawInputStream() throws MessagingException {
        return getInputStream();
    }
}
