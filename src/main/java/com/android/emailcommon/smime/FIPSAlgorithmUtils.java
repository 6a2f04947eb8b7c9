/*
 * Decides whether a certificate's signature algorithm is one of a fixed set: RSA with SHA-1,
 * SHA-224, SHA-256, SHA-384 or SHA-512, or DSA with SHA-1. The static block fills the map once,
 * keyed by the BouncyCastle OID strings. Only the keys are looked up; the name values are never
 * read.
 */
package com.android.emailcommon.smime;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/*
* class for get the algorithm specification (if it is FIPS approved or not)
*/

public class FIPSAlgorithmUtils {
    private final static Map<String, String> signatureAlgorithms = new HashMap<String, String>();

    static { // FIPS approved signature algorithms
        signatureAlgorithms.put(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), "sha1WithRSAEncryption");
        signatureAlgorithms.put(PKCSObjectIdentifiers.sha224WithRSAEncryption.getId(), "sha224WithRSAEncryption");
        signatureAlgorithms.put(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(), "sha256WithRSAEncryption");
        signatureAlgorithms.put(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId(), "sha384WithRSAEncryption");
        signatureAlgorithms.put(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId(), "sha512WithRSAEncryption");
        signatureAlgorithms.put(X9ObjectIdentifiers.id_dsa_with_sha1.getId(), "sha1DSA");
    }

    /*
     * return true if the algorithm is FIPS approved
     */
    public static boolean isFIPSApproved(X509Certificate cert) {
        // Any OID outside the map, such as ECDSA or RSA with MD5, gives false. A null cert throws
        // NullPointerException.
        return signatureAlgorithms.containsKey(cert.getSigAlgOID());
    }
    
}
