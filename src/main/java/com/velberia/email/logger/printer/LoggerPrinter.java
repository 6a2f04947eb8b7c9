package com.velberia.email.logger.printer;

import com.velberia.email.logger.adapter.LogAdapter;
import com.velberia.log.adapter.LoggerPrinterAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The printer of the app's other log framework (its message, JSON and XML formatting and per-thread tag), handing
 * each formatted message to every added adapter that takes its level and tag.
 */
public class LoggerPrinter extends LoggerPrinterAdapter implements Printer {
    private final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    @Override
    public void addAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    /** Removes every adapter: messages go nowhere until one is added again. */
    @Override
    public void removeLogAdapter() {
        adapters.clear();
    }

    @Override
    public Printer t(String tag) {
        tag(tag);
        return this;
    }

    @Override
    public void log(int priority, String tag, String message) {
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }
}
