package com.talletia.zmail.security;

/**
 * An account's S/MIME settings: the certificate it signs with (-1: none), the algorithms, and
 * whether its mail is signed, encrypted or clear-signed by default and kept encrypted on the device.
 */
public class AccountAndCertificate {

    public long mAccountID = -1;
    public long mCertID = -1;
    public int mContentSignatureAlgorithm;
    public int mContentEncryptionAlgorithm;
    public boolean mDefaultEncryption;
    public boolean mDefaultSignature;
    public boolean mDefaultClearSignature;
    public boolean mIsEncryption;
}
