package com.velberia.email.logger.strategy;

/** How a disk log adapter writes a message. */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
