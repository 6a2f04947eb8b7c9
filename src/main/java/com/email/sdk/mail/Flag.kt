package com.email.sdk.mail

/**
 * The first six mirror the IMAP system flags. The X_ entries are extra states kept alongside them.
 */
enum class Flag {
    DELETED,

    SEEN,

    ANSWERED, FLAGGED, DRAFT,
    RECENT,

    X_DESTROYED,

    /**
     * Indicates that an attempt to send this message has failed
     */
    X_SEND_FAILED,

    /**
     * Indicates that an attempt to send this message has started but not yet succeeded
     */
    X_SEND_IN_PROGRESS,

    /**
     * Indicates that the full raw message has been downloaded
     */
    X_DOWNLOADED_FULL,

    /**
     * Indicates that the partial raw message has been downloaded
     */
    X_DOWNLOADED_PARTIAL,

    X_STORE_1,

    X_STORE_2
}
