package com.sec.android.smimeutil;

import android.content.Context;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Stand-in for the device's native S/MIME library (Samsung's libopensslsmime, reached through
 * com.sec.android.smimeutil.NativeSMIMEHelper, whose own file names the platform's hidden conscrypt
 * classes and stays out of the build). This host has no such library: every operation answers as
 * a device without it, with the native layer's configuration error (SMIMEException type 22), and
 * nothing is signed, encrypted, decrypted or verified.
 */
public class NativeSMIMEHelper {

    /** The native layer's configuration error, as its verify reports one. */
    private static final int ERROR_NO_NATIVE_LIBRARY = 22;

    public static X509Certificate[] openSSLPKCS7verify(File inputData, File outputData,
            List<byte[]> PEMsignCertificateBytes, boolean isDER) throws Exception {
        throw new SMIMEException(ERROR_NO_NATIVE_LIBRARY);
    }

    public static long openSSLPKCS7Sign(File inputFile, File outputFile, PrivateKey privateKey,
            byte[] PEMcertificateBytes, List<byte[]> PEMcertificateChainBytes,
            String signingAlgorithm, boolean isOpaqueSign, String alias, int uid, Context mcontext)
            throws Exception {
        throw new SMIMEException(ERROR_NO_NATIVE_LIBRARY);
    }

    public static long openSSLPKCS7encrypt(File inputData, File output,
            List<byte[]> PEMcertificateBytes, String encryptionAlgorithm) throws Exception {
        throw new SMIMEException(ERROR_NO_NATIVE_LIBRARY);
    }

    public static long openSSLPKCS7decrypt(File inputfile, File outputfile, PrivateKey privateKey,
            byte[] PEMcertificateBytes, boolean isDER, String alias, int uid, Context mcontext)
            throws Exception {
        throw new SMIMEException(ERROR_NO_NATIVE_LIBRARY);
    }
}
