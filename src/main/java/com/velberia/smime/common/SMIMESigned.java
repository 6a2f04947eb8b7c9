package com.velberia.smime.common;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.Part;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.smime.common.util.CRLFOutputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A signed S/MIME message on the program's mail classes, as Bouncy Castle's CMS signed data: a
 * multipart/signed body (its first part signed, its second the signature) or the body of an
 * application/pkcs7-mime signed-data part (the content inside).
 */
public class SMIMESigned extends CMSSignedData {
    private final Part mContent;

    public SMIMESigned(MimeMultipart multipart) throws MessagingException, CMSException, IOException {
        super(new CMSProcessableByteArray(canonical(multipart.getBodyPart(0))),
                multipart.getBodyPart(1).getBody().getInputStream());
        mContent = multipart.getBodyPart(0);
    }

    public SMIMESigned(InputStream in) throws MessagingException, CMSException, IOException {
        super(in);
        CMSTypedData content = getSignedContent();
        mContent = content == null || !(content.getContent() instanceof byte[]) ? null
                : new MimeMessage(new ByteArrayInputStream((byte[]) content.getContent()));
    }

    /** The signed part. */
    public Part getContent() {
        return mContent;
    }

    /** The part as it is signed: its headers and body, lines ending in CRLF. */
    private static byte[] canonical(BodyPart part) throws MessagingException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.writeTo(new CRLFOutputStream(out));
        return out.toByteArray();
    }
}
