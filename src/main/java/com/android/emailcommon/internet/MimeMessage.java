package com.android.emailcommon.internet;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;

import jakarta.mail.Header;
import jakarta.mail.Session;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * A message in MIME form: its header fields and a body, read from the RFC 822 text a server
 * sends (Jakarta Mail's parser does the reading) and written back in the same form.
 */
public class MimeMessage extends Message {

    private static final Session PARSE_SESSION = Session.getInstance(new Properties());

    protected MimeHeader mHeader = new MimeHeader();
    private MimeHeader mExtendedHeader;
    protected Body mBody;
    protected int mSize;
    /** A message read from a server keeps the Message-ID it has, or none. */
    protected boolean mInhibitLocalMessageId;

    public MimeMessage() {
    }

    /** The message of the RFC 822 text of the stream. */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    protected void parse(InputStream in) throws IOException, MessagingException {
        mHeader.clear();
        mBody = null;
        mInhibitLocalMessageId = true;
        try {
            copyPart(new jakarta.mail.internet.MimeMessage(PARSE_SESSION, in), this);
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to parse message", e);
        }
    }

    /** Copies a parsed part's header fields and body, its subparts too, into the part. */
    static void copyPart(jakarta.mail.Part from, Part to)
            throws jakarta.mail.MessagingException, IOException, MessagingException {
        for (Enumeration<Header> headers = from.getAllHeaders(); headers.hasMoreElements(); ) {
            Header header = headers.nextElement();
            to.addHeader(header.getName(), header.getValue());
        }
        if (from.isMimeType("multipart/*")) {
            jakarta.mail.internet.MimeMultipart fromMultipart =
                    new jakarta.mail.internet.MimeMultipart(new ByteArrayDataSource(
                            from.getInputStream(), from.getContentType()));
            MimeMultipart multipart = new MimeMultipart(from.getContentType());
            multipart.setPreamble(fromMultipart.getPreamble());
            for (int i = 0; i < fromMultipart.getCount(); i++) {
                MimeBodyPart part = new MimeBodyPart();
                copyPart(fromMultipart.getBodyPart(i), part);
                multipart.addBodyPart(part);
            }
            to.setBody(multipart);
        } else {
            // The body is kept decoded, so it is written back in base64.
            to.setBody(MimeUtility.decodeBody(from.getInputStream(), null));
            to.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        }
    }

    protected String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void removeHeader(String name) {
        mHeader.removeHeader(name);
    }

    @Override
    public Date getReceivedDate() {
        return null;
    }

    @Override
    public Date getSentDate() {
        String date = MimeUtility.unfold(getFirstHeader("Date"));
        if (date == null) {
            return null;
        }
        try {
            return new jakarta.mail.internet.MailDateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void setSentDate(Date sentDate) {
        setHeader("Date", new jakarta.mail.internet.MailDateFormat().format(sentDate));
    }

    @Override
    public String getContentType() {
        String contentType = getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() {
        return getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    @Override
    public String getContentId() {
        String contentId = getFirstHeader(MimeHeader.HEADER_CONTENT_ID);
        return contentId == null ? null : contentId.replaceAll("^<|>$", "");
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().toLowerCase(Locale.US).equals(mimeType.toLowerCase(Locale.US));
    }

    public void setSize(int size) {
        mSize = size;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    private Address[] getAddresses(String name) {
        return Address.parse(MimeUtility.unfoldAndDecode(getFirstHeader(name)));
    }

    private void setAddresses(String name, Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            removeHeader(name);
            return;
        }
        setHeader(name, MimeUtility.foldAndEncode(Address.toHeader(addresses), name.length() + 2));
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        switch (type) {
            case TO: return getAddresses("To");
            case CC: return getAddresses("CC");
            default: return getAddresses("BCC");
        }
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        setAddresses(type == RecipientType.TO ? "To" : type == RecipientType.CC ? "CC" : "BCC",
                addresses);
    }

    @Override
    public String getSubject() {
        return MimeUtility.unfoldAndDecode(getFirstHeader("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        setHeader("Subject", MimeUtility.foldAndEncode(subject, 9));
    }

    @Override
    public Address[] getFrom() {
        Address[] from = getAddresses("From");
        return from.length == 0 ? getAddresses("Sender") : from;
    }

    @Override
    public void setFrom(Address from) {
        setAddresses("From", from == null ? null : new Address[] {from});
    }

    @Override
    public Address[] getReplyTo() {
        return getAddresses("Reply-to");
    }

    @Override
    public void setReplyTo(Address[] replyTo) {
        setAddresses("Reply-to", replyTo);
    }

    /**
     * The Message-ID; one made up and set first where a message written here has none (a message
     * read from a server keeps having none).
     */
    @Override
    public String getMessageId() {
        String messageId = getFirstHeader("Message-ID");
        if (messageId == null && !mInhibitLocalMessageId) {
            messageId = "<" + UUID.randomUUID().toString() + "@email.android.com>";
            setMessageId(messageId);
        }
        return messageId;
    }

    /** The References header (the ids of the messages this one answers), or null. */
    public String getReferences() {
        String references = getFirstHeader("References");
        return references == null ? null : MimeUtility.unfold(references);
    }

    @Override
    public void setMessageId(String messageId) {
        setHeader("Message-ID", messageId);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) throws MessagingException {
        mBody = body;
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            multipart.setParent(this);
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, multipart.getContentType());
            setHeader("MIME-Version", "1.0");
        } else if (body instanceof TextBody) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE,
                    String.format("%s;\n charset=utf-8", getMimeType()));
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        }
    }

    @Override
    public void setExtendedHeader(String name, String value) {
        if (value == null) {
            if (mExtendedHeader != null) {
                mExtendedHeader.removeHeader(name);
            }
            return;
        }
        if (mExtendedHeader == null) {
            mExtendedHeader = new MimeHeader();
        }
        mExtendedHeader.setHeader(name, value);
    }

    @Override
    public String getExtendedHeader(String name) {
        return mExtendedHeader == null ? null : mExtendedHeader.getFirstHeader(name);
    }

    /** Writes the header fields, a blank line, then the body. */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        getMessageId();
        mHeader.writeTo(out);
        writer.write("\r\n");
        writer.flush();
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }

    /** The whole message as RFC 822 bytes. */
    public byte[] toByteArray() throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }
}
