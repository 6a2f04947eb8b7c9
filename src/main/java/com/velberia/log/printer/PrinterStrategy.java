package com.velberia.log.printer;

/**
 * Writes one message that is already formatted, at the given level and tag.
 */
public interface PrinterStrategy {

    void logMessage(int logLevel,String tag,String msg);
}
