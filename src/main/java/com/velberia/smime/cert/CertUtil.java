package com.velberia.smime.cert;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Reads the common names (CN) of a certificate's subject and issuer, which the certificate
 * screens show; null when the name has no CN.
 */
public class CertUtil {

    public static String subjectCN(X509Certificate cert) {
        return commonName(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
    }

    public static String issuerCN(X509Certificate cert) {
        return commonName(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
    }

    private static String commonName(X500Name name) {
        RDN[] rdns = name.getRDNs(BCStyle.CN);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }
}
