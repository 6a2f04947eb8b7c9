package com.android.emailcommon.pgp;

import android.net.Uri;

/** The table of the key rings (PGPDatabase): each ring's master key id, type and data. */
public final class KeyRing {
    private KeyRing() {
    }

    public static final class KeyRings {
        public static final String TABLE_NAME = "keyrings";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + PGPKeyProvider.AUTHORITY + "/" + TABLE_NAME);

        private KeyRings() {
        }
    }
}
