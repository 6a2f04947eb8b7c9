package com.velberia.emailcommon.internet;

import android.util.Base64;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
  * TextBody is called to represent the simple types Text and Html in an implementation
  * agnostic sort of way.
  *
  */
public class TextBody implements Body {
     String mBody;

    /**
     * Create a Text message from a String
     */
    public TextBody(String body) {
        mBody = body;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // This writes base64 with CRLF line breaks, while getInputStream returns the raw UTF-8
        // bytes unencoded. A null body throws here.
        out.write(Base64.encode(mBody.getBytes("UTF-8"), Base64.CRLF));
    }

    /**
     * Returns the body text.
     */
    public String getText() {
        return mBody;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            // UTF-8 is always supported by Java, so the catch below does not run in practice.
            byte[] bytes = mBody.getBytes("UTF-8");
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            return in;
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
}
