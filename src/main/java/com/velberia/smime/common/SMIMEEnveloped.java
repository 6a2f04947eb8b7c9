package com.velberia.smime.common;

import com.android.emailcommon.internet.MimeMessage;
import com.velberia.emailcommon.mail.MessagingException;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;

/**
 * An encrypted S/MIME message (application/pkcs7-mime enveloped-data) on the program's mail
 * classes, as Bouncy Castle's CMS enveloped data of its body.
 */
public class SMIMEEnveloped extends CMSEnvelopedData {

    public SMIMEEnveloped(MimeMessage message) throws MessagingException, CMSException {
        super(message.getBody().getInputStream());
    }
}
