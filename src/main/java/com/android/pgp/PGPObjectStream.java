/*
 * Serializable key id and password pair, created only through its private constructor.
 */
package com.android.pgp;

import java.io.Serializable;

public final class PGPObjectStream implements Serializable {
    private long   keyId;
    private String password;
    
    private PGPObjectStream() {keyId = 0; password = null;}
}
