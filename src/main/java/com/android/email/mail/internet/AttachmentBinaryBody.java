package com.android.email.mail.internet;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * An attachment's content as the body of a message part: read from its uri (a cached file or a
 * content uri), written in base64, the transfer encoding its part declares.
 */
public class AttachmentBinaryBody implements Body {
    private final Context mContext;
    private final Uri mUri;

    public AttachmentBinaryBody(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return mContext.getContentResolver().openInputStream(mUri);
        } catch (FileNotFoundException e) {
            throw new MessagingException("Attachment not found: " + mUri, e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            // NO_CLOSE keeps out open once the last encoded block is written.
            Base64OutputStream base64Out = new Base64OutputStream(out, Base64.NO_CLOSE | Base64.CRLF);
            IOUtils.copy(in, base64Out);
            base64Out.close();
        } finally {
            in.close();
        }
    }
}
