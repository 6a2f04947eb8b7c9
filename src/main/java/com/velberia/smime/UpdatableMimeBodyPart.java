/*
 * Makes MimeBodyPart's protected updateHeaders public, so extractMimeBodyPart can make a freshly
 * built part write its Content-Type before signing.
 */
package com.velberia.smime;

import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class UpdatableMimeBodyPart extends MimeBodyPart {

    public UpdatableMimeBodyPart() {
        super();
    }

    public UpdatableMimeBodyPart(InputStream inputStream) throws MessagingException {
        super(inputStream);
    }

    @Override
    public void updateHeaders() throws MessagingException {
        super.updateHeaders();
    }
}
