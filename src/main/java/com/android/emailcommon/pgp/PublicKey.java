package com.android.emailcommon.pgp;

import android.net.Uri;

/**
 * The table of the public keys (PGPDatabase): one row a key, with its key ring; the inner join
 * uri gives the public keys that have their secret key (the user's own keys).
 */
public final class PublicKey {
    private PublicKey() {
    }

    public static final class PublicKeys {
        public static final String TABLE_NAME = "publickeys";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + PGPKeyProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri PUB_INNERJOIN_URI =
                Uri.parse("content://" + PGPKeyProvider.AUTHORITY + "/" + TABLE_NAME + "_innerjoin");

        private PublicKeys() {
        }
    }
}
