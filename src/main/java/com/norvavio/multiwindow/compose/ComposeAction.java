package com.norvavio.multiwindow.compose;

/**
 * Callbacks used by the compose handlers to send, retitle or close.
 */
public interface ComposeAction {
    void sendMail();
    void updateSubject(String subject);
    void onCloseRequested();
}
