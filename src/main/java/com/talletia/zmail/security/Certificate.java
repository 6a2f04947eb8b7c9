package com.talletia.zmail.security;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

/**
 * An S/MIME certificate of the store ({@link com.talletia.zmail.security.certificate.CertificateManager}),
 * with the fields the certificate screens show, read from its X.509 form.
 */
public class Certificate {

    public long mId = -1;
    /** The subject's common name (the whole subject when it has none). */
    public String mName;
    /** The subject's mail address, from its alternative names or its EMAILADDRESS part. */
    public String mAddress;
    /** The issuer in RFC 2253 form: parts split by commas, commas inside a part escaped. */
    public String mIssuer;
    public int mVersion;
    public String mSerialID;
    public String mSignatureAlgorithm;
    public Date mValidBegin;
    public Date mValidateEnd;
    /** The alias of the certificate's private key in the store; null for a certificate without key. */
    public String mKey;
    public String mPrivateKeyAlgorithm;
    /** Whether this is the default certificate of its address. */
    public boolean mDefault;
    public X509Certificate mX509;

    public Certificate(long id, X509Certificate x509, String keyAlias, String keyAlgorithm) {
        mId = id;
        mX509 = x509;
        mKey = keyAlias;
        mPrivateKeyAlgorithm = keyAlgorithm;
        mIssuer = x509.getIssuerX500Principal().getName();
        mVersion = x509.getVersion();
        mSerialID = toHex(x509.getSerialNumber());
        mSignatureAlgorithm = x509.getSigAlgName();
        mValidBegin = x509.getNotBefore();
        mValidateEnd = x509.getNotAfter();
        // RFC 2253 with the mail-address part under its keyword, so that it reads as text
        String subject = x509.getSubjectX500Principal().getName(X500Principal.RFC2253,
                Collections.singletonMap("1.2.840.113549.1.9.1", "EMAILADDRESS"));
        mName = subject;
        String address = null;
        for (String part : splitParts(subject)) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String type = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).replace("\\", "");
            if ("CN".equalsIgnoreCase(type)) {
                mName = value;
            } else if ("EMAILADDRESS".equalsIgnoreCase(type)) {
                address = value;
            }
        }
        try {
            Collection<List<?>> names = x509.getSubjectAlternativeNames();
            if (names != null) {
                for (List<?> name : names) {
                    // type 1: rfc822Name, a mail address
                    if (name.size() > 1 && Integer.valueOf(1).equals(name.get(0))) {
                        address = String.valueOf(name.get(1));
                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // no alternative names
        }
        mAddress = address;
    }

    // The parts of an RFC 2253 name: split at the commas that no backslash escapes.
    private static List<String> splitParts(String name) {
        List<String> parts = new java.util.ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '\\' && i + 1 < name.length()) {
                part.append(c).append(name.charAt(++i));
            } else if (c == ',') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static String toHex(BigInteger serial) {
        return serial.toString(16).toUpperCase(Locale.ROOT);
    }
}
