package com.velberia.email.logger.printer;

import com.velberia.email.logger.adapter.LogAdapter;

/**
 * A logger that hands each message to the adapters added to it: the tag of the next message on this thread, the
 * levels with and without a throwable, a collection, JSON and XML printed whole.
 */
public interface Printer {
    void addAdapter(LogAdapter adapter);

    void removeLogAdapter();

    Printer t(String tag);

    void log(int priority, String tag, String message, Throwable throwable);

    void d(String message, Object... args);

    void d(Throwable throwable, String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void i(String message, Object... args);

    void i(Throwable throwable, String message, Object... args);

    void v(String message, Object... args);

    void v(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void w(Throwable throwable, String message, Object... args);

    void wtf(String message, Object... args);

    void wtf(Throwable throwable, String message, Object... args);

    void collection(Object collection);

    void json(String json);

    void xml(String xml);
}
