/*
 * Lists the content ciphers a caller can choose for S/MIME encryption.
 */
package com.android.smime;

public interface ICrypto {
    public enum CryptoAlgorithm {
        AES_128_CBC,
        AES_192_CBC,
        AES_256_CBC,
        TRIPLE_DES
    };
}
