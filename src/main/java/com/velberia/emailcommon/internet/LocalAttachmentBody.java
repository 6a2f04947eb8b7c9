package com.velberia.emailcommon.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * This Body is used to wrap an attachment which is in a content URI.
 * It is used when we want to send mail. It
 * overrides the methods needed to build the mime message. But the method getInputStream is
 * invalid, it always return null.
 */

public class LocalAttachmentBody implements Body {
    private EmailContent.Attachment attachment;
    private Context context;

    public LocalAttachmentBody(Context context,EmailContent.Attachment attachment) {
        this.attachment = attachment;
        this.context = context;
    }

    /**
     * Write the raw attachment in mime-encode format to the output stream.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = null;
        // Sources are tried in order: in-memory bytes, then the cached file URI, then the content
        // URI.
        if (attachment.mContentBytes != null) {
            in = new ByteArrayInputStream(attachment.mContentBytes);
        } else {
            String content_uri = attachment.getCachedFileUri();
            Uri uri = null;
            if (!TextUtils.isEmpty(content_uri)) {
                uri = Uri.parse(content_uri);
                // A missing cached file is not an error. It falls through to the content URI.
                try {
                    in = context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException fnfe) {
                    in = null;
                }
            }

            if (in == null && !TextUtils.isEmpty(attachment.getContentUri())) {
                content_uri = attachment.getContentUri();
                uri = Uri.parse(content_uri);
                // If the content URI cannot be opened either, nothing is written and no exception
                // reaches the caller.
                try {
                    in = context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        // With no usable source, out is left untouched.
        if(in==null) return ;
        // NO_CLOSE lets close() flush the final base64 bytes and padding without closing the
        // caller's stream. CRLF gives the line endings MIME needs.
        Base64OutputStream base64Out = new Base64OutputStream(out,Base64.NO_CLOSE | Base64.CRLF);
        try {
            IOUtils.copy(in , base64Out);
            base64Out.close();
        } finally {
            in.close();
        }
    }

    /**
     * Always returns null; the raw data is only available through writeTo.
     */
    @Override
    public InputStream getInputStream() throws MessagingException {
       //donothing
        return null;
    }
}
