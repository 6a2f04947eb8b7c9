/*
 * Tracks whether the global setting "current_keyboard_layout" equals 2, caching the answer in
 * altLayout, and uses it to decide how modifier keys map to shortcuts. One shared instance is
 * created lazily with double-checked locking on a volatile field. Under that layout Alt shortcuts
 * are ignored, right Ctrl counts as the meta shortcut and only left Ctrl as Ctrl; otherwise Alt
 * and either Ctrl work as usual and the meta shortcut never matches.
 */
package com.android.email.utils.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.view.KeyEvent;

import com.android.email.EmailApplication;
import com.android.email.utils.LogUtils;

public class OplusKeyboardLayoutHelper {
    private Context context;
    private boolean altLayout;

    private static volatile OplusKeyboardLayoutHelper instance;

    private OplusKeyboardLayoutHelper() {
        this.altLayout = false;
        this.context = EmailApplication.getInstance2();
        // The observer field is already set here because field initializers run before the
        // constructor body. A missing setting reads as 1, so altLayout stays false, and it also
        // stays false if registration fails.
        try {
            context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("current_keyboard_layout"),
                true, layoutObserver);
            altLayout = Settings.Global.getInt(context.getContentResolver(),
                "current_keyboard_layout", 1) == 2;
        } catch (Exception e) {
            LogUtils.error("OplusKeyboardLayoutHelper", "registerContentObserver failed!");
        }
    }

    public static OplusKeyboardLayoutHelper getInstance() {
        if (instance == null) {
            synchronized (OplusKeyboardLayoutHelper.class) {
                if (instance == null) {
                    instance = new OplusKeyboardLayoutHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Built with a null handler; it re-reads the setting on each change.
     */
    private ContentObserver layoutObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            altLayout = Settings.Global.getInt(context.getContentResolver(),
                "current_keyboard_layout", 1) == 2;
        }
    };

    public boolean isAltLayout() {
        return altLayout;
    }

    public boolean isAltShortcut(KeyEvent event) {
        if (altLayout) {
            return false;
        }
        return event.isAltPressed();
    }

    public boolean isMetaShortcut(KeyEvent event) {
        if (altLayout) {
            return (event.getMetaState() & KeyEvent.META_CTRL_RIGHT_ON) != 0;
        }
        return false;
    }

    public boolean isCtrlShortcut(KeyEvent event) {
        if (altLayout) {
            return (event.getMetaState() & KeyEvent.META_CTRL_LEFT_ON) != 0;
        }
        return event.isCtrlPressed();
    }
}
