package com.velberia.log.adapter;

/**
 * Logging facade: levels from warn up also take a Throwable, while json and xml take raw payload
 * text.
 */
public interface PrinterAdapter {

    void verbose(String message, Object... args);
    void debug(String message, Object... args);
    void info(String message, Object... args);
    void warn(Throwable t, String message, Object... args);
    void error(Throwable t, String message, Object... args);
    void wtf(Throwable t, String message, Object... args);
    void fatal(Throwable t, String message, Object... args);

    void json(String json,Object... args);

    void xml(String xml,Object... args);
}
