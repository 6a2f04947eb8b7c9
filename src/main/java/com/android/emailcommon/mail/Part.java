package com.android.emailcommon.mail;

import java.io.IOException;
import java.io.OutputStream;

/** A message or a part of one: headers and a body. */
public interface Part extends Fetchable {

    void addHeader(String name, String value) throws MessagingException;

    void removeHeader(String name) throws MessagingException;

    void setHeader(String name, String value) throws MessagingException;

    Body getBody() throws MessagingException;

    String getContentType() throws MessagingException;

    String getDisposition() throws MessagingException;

    String getContentId() throws MessagingException;

    String[] getHeader(String name) throws MessagingException;

    void setExtendedHeader(String name, String value) throws MessagingException;

    String getExtendedHeader(String name) throws MessagingException;

    int getSize() throws MessagingException;

    /** Sets the size the server reports of the part; a part that keeps no size of its own ignores it. */
    default void setSize(int size) {
    }

    boolean isMimeType(String mimeType) throws MessagingException;

    String getMimeType() throws MessagingException;

    void setBody(Body body) throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
