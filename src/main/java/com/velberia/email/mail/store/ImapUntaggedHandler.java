package com.velberia.email.mail.store;

import com.android.email.mail.store.imap.ImapResponse;

/**
 * Hears the untagged responses the server sends while a command runs (an IDLE's EXISTS, EXPUNGE
 * or FETCH).
 */
public interface ImapUntaggedHandler {
    void handleAsyncUntaggedResponse(ImapResponse response);
}
