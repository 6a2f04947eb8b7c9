package com.android.email.mail.store.imap;

/** Fetch items of the IMAP store's commands. */
public final class ImapConstants {
    /** How much of a body a "sane" fetch reads: the first 25 KB. */
    public static final int FETCH_FIELD_BODY_SANE_SIZE = 25 * 1024;

    /** The partial range appended to a part's BODY.PEEK[n] for a sane fetch. */
    public static final String FETCH_FIELD_PART_SANE = "<0." + FETCH_FIELD_BODY_SANE_SIZE + ">";

    /** The whole message's first bytes, without setting \Seen. */
    public static final String FETCH_FIELD_BODY_PEEK_SANE = "BODY.PEEK[]" + FETCH_FIELD_PART_SANE;

    private ImapConstants() {
    }
}
