package com.velberia.email.mail.store;

/**
 * A folder's IMAP push: started on its own thread, restarted when its mailbox or account changes,
 * stopped when push ends.
 */
public interface ImapPusher {
    void start();

    void refresh();

    void stop();
}
