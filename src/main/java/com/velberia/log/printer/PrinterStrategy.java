package com.velberia.log.printer;

/**
 * Writes one message that is already formatted, at the given level and tag.
 */
public interface PrinterStrategy {

    void logMessage(int logLevel,String tag,String msg);

    /** The adapters' name of {@link #logMessage}: prints the message of the level under the tag. */
    default void log(int logLevel, String tag, String msg) {
        logMessage(logLevel, tag, msg);
    }
}
