package com.android.emailcommon.pgp;

import android.net.Uri;

/** The table of the secret keys (PGPDatabase): one row a key, with its key ring and passphrase. */
public final class PrivateKey {
    private PrivateKey() {
    }

    public static final class PrivateKeys {
        public static final String TABLE_NAME = "privatekeys";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + PGPKeyProvider.AUTHORITY + "/" + TABLE_NAME);

        private PrivateKeys() {
        }
    }
}
