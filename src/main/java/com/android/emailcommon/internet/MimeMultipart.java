package com.android.emailcommon.internet;

import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

/** A multipart body: its parts between boundary lines. */
public class MimeMultipart extends Multipart {

    protected String mPreamble;
    protected String mContentType;
    protected String mBoundary;
    protected String mSubType;

    public MimeMultipart() throws MessagingException {
        mBoundary = generateBoundary();
        setSubType("mixed");
    }

    public MimeMultipart(String contentType) throws MessagingException {
        mContentType = contentType;
        mSubType = MimeUtility.getHeaderParameter(contentType, null).split("/")[1];
        mBoundary = MimeUtility.getHeaderParameter(contentType, "boundary");
        if (mBoundary == null) {
            throw new MessagingException("MultiPart does not contain boundary: " + contentType);
        }
    }

    public String generateBoundary() {
        return "--_com.android.email_" + UUID.randomUUID().toString().replace("-", "");
    }

    public String getPreamble() {
        return mPreamble;
    }

    public void setPreamble(String preamble) {
        mPreamble = preamble;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
        mContentType = String.format("multipart/%s; boundary=\"%s\"", subType, mBoundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        if (mPreamble != null) {
            writer.write(mPreamble + "\r\n");
        }
        for (int i = 0, count = mParts.size(); i < count; i++) {
            BodyPart bodyPart = mParts.get(i);
            writer.write("--" + mBoundary + "\r\n");
            writer.flush();
            bodyPart.writeTo(out);
            writer.write("\r\n");
        }
        writer.write("--" + mBoundary + "--\r\n");
        writer.flush();
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        return null;
    }
}
