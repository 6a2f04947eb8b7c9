package com.android.emailcommon.internet;

import android.util.Base64;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A text body, in UTF-8; it is written out in base64. */
public class TextBody implements Body {

    private final String mBody;

    public TextBody(String body) {
        mBody = body;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        out.write(Base64.encode(mBody.getBytes(StandardCharsets.UTF_8), Base64.CRLF));
    }

    public String getText() {
        return mBody;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        return new ByteArrayInputStream(mBody.getBytes(StandardCharsets.UTF_8));
    }
}
