package com.android.emailcommon.smime;

import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * What the account's S/MIME options read of a certificate: the uses its key allows and the name of
 * an alias given as a uri.
 */
public class CertificateUtil {
    /** A certificate for signing and encryption. */
    public static final int CERT_TYPE_ALL = 1;
    /** A certificate for encryption only. */
    public static final int CERT_TYPE_ENCRYPTION = 2;
    /** A certificate for signing only. */
    public static final int CERT_TYPE_SIGNING = 3;

    /**
     * The uses the certificate's key usage allows: digital signature or non-repudiation sign, key or
     * data encipherment encrypt; a certificate that names no key usage serves both; 0 for neither.
     */
    public static int getCertType(X509Certificate cert) {
        boolean[] usage = cert.getKeyUsage();
        if (usage == null) {
            return CERT_TYPE_ALL;
        }
        boolean sign = usage.length > 1 && (usage[0] || usage[1]);
        boolean encrypt = usage.length > 3 && (usage[2] || usage[3]);
        if (sign && encrypt) {
            return CERT_TYPE_ALL;
        }
        if (encrypt) {
            return CERT_TYPE_ENCRYPTION;
        }
        return sign ? CERT_TYPE_SIGNING : 0;
    }

    /** The alias's name: the last part of an alias given as a uri, else the alias itself. */
    public static String getAliasNameFromUri(String alias) {
        if (alias == null || !alias.contains("://")) {
            return alias;
        }
        String name = Uri.parse(alias).getLastPathSegment();
        return name != null ? name : alias;
    }

    /** The certificate in PEM form (its DER encoding in base64, lines of 64, between the markers). */
    public static byte[] convertToPem(X509Certificate cert)
            throws CertificateEncodingException, IOException {
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert.getEncoded());
        return ("-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n")
                .getBytes(StandardCharsets.US_ASCII);
    }
}
