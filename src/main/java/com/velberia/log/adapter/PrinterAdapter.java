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

    /*
     * The form the adapters implement and LogFactory calls: the tag of the next message on this thread, the levels
     * with and without a throwable, a collection, JSON and XML printed whole, the message written out, and the
     * adapter stopped.
     */
    PrinterAdapter tag(String tag);
    void d(Throwable throwable, String message, Object... args);
    void d(String message, Object... args);
    void e(String message, Object... args);
    void e(Throwable throwable, String message, Object... args);
    void w(Throwable throwable, String message, Object... args);
    void w(String message, Object... args);
    void i(Throwable throwable, String message, Object... args);
    void i(String message, Object... args);
    void v(String message, Object... args);
    void v(Throwable throwable, String message, Object... args);
    void wtf(String message, Object... args);
    void collection(Object collection);
    void json(String json);
    void xml(String xml);
    void log(int priority, String tag, String message, Throwable throwable);
    void log(int priority, Throwable throwable, String msg, Object... args);
    void log(int priority, String tag, String message);
    void stopSelf();
}
