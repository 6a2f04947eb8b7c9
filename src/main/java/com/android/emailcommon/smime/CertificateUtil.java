package com.android.emailcommon.smime;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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

    /** A signer's or recipient's certificate with the address it is kept under. */
    public static class RecipientCertificate {
        public String mEmailAddress;
        public X509Certificate mCertificate;

        public RecipientCertificate(String emailAddress, X509Certificate certificate) {
            mEmailAddress = emailAddress;
            mCertificate = certificate;
        }

        public String getEmailAddress() {
            return mEmailAddress;
        }
    }

    /** A certificate's revocation check: 1 not revoked, 0 revoked, 2 not known (no list read). */
    public static class revocationInfo {
        private final int mRevocationStatus;
        private final String mGenericMessage;
        private final String mResourceID;

        public revocationInfo(int revocationStatus, String genericMessage, String resourceID) {
            mRevocationStatus = revocationStatus;
            mGenericMessage = genericMessage;
            mResourceID = resourceID;
        }

        public int getRevocationStatus() {
            return mRevocationStatus;
        }

        public String getGenericMessage() {
            return mGenericMessage;
        }

        public String getResourceID() {
            return mResourceID;
        }
    }

    /**
     * Each certificate's state, in the given order: 1 when it is within its validity dates, 0 when
     * it is missing, expired or not valid yet.
     */
    public static ArrayList<Integer> validateCertificates(RecipientCertificate[] certificates,
            long accountId, Context context) {
        ArrayList<Integer> states = new ArrayList<Integer>();
        for (RecipientCertificate certificate : certificates) {
            int state = 0;
            if (certificate != null && certificate.mCertificate != null) {
                try {
                    certificate.mCertificate.checkValidity();
                    state = 1;
                } catch (CertificateException e) {
                    state = 0;
                }
            }
            states.add(state);
        }
        return states;
    }

    /**
     * Each certificate's revocation, in the given order, from the revocation list its CRL
     * distribution point names (a certificate that names none is not revoked); a message of no
     * account (an attached .eml) reads the list from the server rather than the local stores.
     */
    public static ArrayList<revocationInfo> checkRevocationStatus(Context context,
            boolean fromServer, RecipientCertificate[] certificates) {
        ArrayList<revocationInfo> result = new ArrayList<revocationInfo>();
        for (RecipientCertificate certificate : certificates) {
            X509Certificate cert = certificate == null ? null : certificate.mCertificate;
            if (cert == null) {
                result.add(new revocationInfo(2, "No certificate", "revocation_unknown"));
                continue;
            }
            try {
                String location = CRLUtils.getCRLLocation(cert);
                if (location == null) {
                    result.add(new revocationInfo(1, "No revocation list", "revocation_good"));
                    continue;
                }
                String path = CRLUtils.downloadCRL(location, fromServer);
                X509CRL crl;
                try (InputStream in = new FileInputStream(path)) {
                    crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
                }
                result.add(crl.isRevoked(cert)
                        ? new revocationInfo(0, "The certificate is revoked", "revocation_revoked")
                        : new revocationInfo(1, "The certificate is not revoked", "revocation_good"));
            } catch (Exception e) {
                result.add(new revocationInfo(2, "The revocation list could not be read: " + e,
                        "revocation_unknown"));
            }
        }
        return result;
    }
}
