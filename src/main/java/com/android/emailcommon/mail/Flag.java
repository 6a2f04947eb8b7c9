package com.android.emailcommon.mail;

/**
 * Reordering constants changes the ordinal() values of existing flags.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT,
    X_DESTROYED,
    X_SEND_FAILED,
    X_SEND_IN_PROGRESS,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    X_STORE_1,
    X_STORE_2,
    FORWARDED,
    /** AOL's read flag (XAOL-READ), which its servers report beside \Seen. */
    XAOL_READ,
    /** A message the user sent (the Sync&Connect server's vSent keyword). */
    SENT
}
