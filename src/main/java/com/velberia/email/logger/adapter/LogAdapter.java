package com.velberia.email.logger.adapter;

/** Where a printer's messages go: whether it takes a message of the level and tag, and the message written. */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
