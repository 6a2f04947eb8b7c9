/*
 * Wraps a single integer status. ENCRYPTED and SIGNED are separate bit flags, and State is an
 * annotation retained only in source.
 */
package com.velberia.smime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SmimeState {
    public static final int ENCRYPTED = 1;
    public static final int SIGNED = 1 << 1;

    public static final int NEITHER = 3;

    private int status;

    public SmimeState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}
}
