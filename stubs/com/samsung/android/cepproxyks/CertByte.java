package com.samsung.android.cepproxyks;

/**
 * Stand-in for the Samsung certificate proxy's parcel of a PKCS#12 user certificate with its CA certificates
 * (PEM), as the proxy's install call takes it.
 */
public class CertByte {
    public int certsize;
    public byte[] certBytes;
    public int caSize;
    public byte[] caCertBytes;
}
