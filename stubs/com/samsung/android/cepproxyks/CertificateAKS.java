package com.samsung.android.cepproxyks;

import java.security.cert.X509Certificate;

/** Stand-in for the Samsung certificate proxy's parcel of CA certificates to install in the Android key store. */
public class CertificateAKS {
    public X509Certificate[] mCertificate;
}
