package com.android.email.utils.binding.data.custom;

import android.view.View;

import androidx.databinding.InverseMethod;

/** Two-way conversion between a port number and the text of the field that edits it. */
public final class CustomInverseMethod {
    private CustomInverseMethod() {
    }

    /** Port 0 (none set) shows as an empty field. */
    @InverseMethod("textToPort")
    public static String portToText(View view, int port) {
        return port == 0 ? "" : String.valueOf(port);
    }

    /** Text that is no number gives port 0. */
    public static int textToPort(View view, String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
