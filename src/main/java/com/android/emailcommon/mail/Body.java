package com.android.emailcommon.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The content of a message or of one of its parts. */
public interface Body {

    InputStream getInputStream() throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;

    /** Writes the content for the given message; a body that needs no message writes it as {@link #writeTo(OutputStream)}. */
    default void writeTo(android.content.Context context, long messageId, OutputStream out)
            throws IOException, MessagingException {
        writeTo(out);
    }
}
