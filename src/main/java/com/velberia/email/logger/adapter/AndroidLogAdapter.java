package com.velberia.email.logger.adapter;

import android.util.Log;

/** Writes the messages to the Android log; it takes every message unless a subclass says otherwise. */
public class AndroidLogAdapter implements LogAdapter {

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? "" : tag, message);
    }
}
