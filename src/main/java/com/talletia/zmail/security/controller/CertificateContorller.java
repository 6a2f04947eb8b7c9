package com.talletia.zmail.security.controller;

import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.certificate.CertificateManager;

/**
 * The certificate screens' access to one certificate of the store.
 */
public class CertificateContorller {

    private static final CertificateContorller INSTANCE = new CertificateContorller();

    public static CertificateContorller getInstance() {
        return INSTANCE;
    }

    /** The certificate with this id, or null when the store has none. */
    public Certificate getCertificate(long id) {
        return CertificateManager.getCertificateManager().getCertificate(id);
    }
}
