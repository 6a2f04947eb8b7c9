package com.android.mail.ui;

/**
 * The carrier hook of the mail action bar. RESTRICT_DRAFT_MOVE is a carrier's restriction on
 * moving drafts to the server; no carrier configuration applies on this host, so it is off.
 */
public class HwCustMailActionBarViewImpl {
    public static final boolean RESTRICT_DRAFT_MOVE = false;
}
