package com.norvavio.multiwindow.compose;

/**
 * Callbacks used by the compose handlers to send, retitle, close or change the sending account.
 */
public interface ComposeAction {
    void sendMail();
    void updateSubject(String subject);
    void onCloseRequested();
    void chooseAccount(String emailAddress);
}
