/*
 * Puts data on the system clipboard through the application-wide ClipboardManager; any exception
 * from copying is caught and printed, not thrown to the caller.
 */
package com.velberia.mail.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.velberia.email.EmailApplication;

public class ClipboardUtils {

    public static final String COPY_LABEL = "Label";

    public static ClipboardManager clipboardManager() {
        return (ClipboardManager) EmailApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copy(ClipData clip) {
        try {
            clipboardManager().setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copy(CharSequence text) {
        try {
            ClipboardManager clip = clipboardManager();
            // Wraps the text as plain-text ClipData labeled COPY_LABEL, which replaces the current
            // primary clip.
            ClipData clipData = ClipData.newPlainText(COPY_LABEL, text);
            clip.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
