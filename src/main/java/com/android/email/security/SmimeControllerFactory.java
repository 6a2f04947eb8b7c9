package com.android.email.security;

import com.android.smime.SmimeCryptoImpl;
import com.android.smime.SmimeKeyStore;
import com.android.smime.SmimeSignature;

/**
 * The S/MIME controller that the compose, reading and certificate screens share: one, made on first use on
 * com.android.smime's signature, encryption and key store.
 */
public class SmimeControllerFactory {
    private static SmimeController sInstance;

    private SmimeControllerFactory() {
    }

    public static synchronized SmimeController getInstance() {
        if (sInstance == null) {
            sInstance = new SmimeController(new SmimeSignature(), new SmimeCryptoImpl(), new SmimeKeyStore());
        }
        return sInstance;
    }
}
