package com.velberia.log;

import com.velberia.log.utils.LogUtils;

/**
 * The WPS build's log engine, as its setup screens call it: a debug line of one of the app's modules
 * (by its number), written through the WPS LogUtils under the app's tag with the module's number.
 */
public class LogMainEngine {
    private static final LogMainEngine INSTANCE = new LogMainEngine();

    public static LogMainEngine getInstance() {
        return INSTANCE;
    }

    public void d(int module, String message) {
        LogUtils.d(LogUtils.TAG, "[%d] %s", module, message);
    }
}
