package com.amazon.clipboard;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Stand-in for the Amazon device's clipboard service ("amzClipboard"), which this host does not
 * run: where one is made, it reads the platform's clipboard.
 */
public class AmazonClipboardManager {
    private final ClipboardManager mClipboard;

    public AmazonClipboardManager(Context context) {
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipDescription getPrimaryClipDescription() {
        return mClipboard.getPrimaryClipDescription();
    }
}
