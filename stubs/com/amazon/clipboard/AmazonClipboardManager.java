package com.amazon.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Amazon device's clipboard service ("amzClipboard"), which this host does not
 * run: where one is made, it reads the platform's clipboard, and a clip copied to it goes there as
 * its label and text (the platform's clipboard holds no bitmaps); a clip's content is read through
 * the content resolver.
 */
public class AmazonClipboardManager {
    private final ClipboardManager mClipboard;
    private final Context mContext;

    public AmazonClipboardManager(Context context) {
        mContext = context;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipDescription getPrimaryClipDescription() {
        return mClipboard.getPrimaryClipDescription();
    }

    public void copyToClipboard(AmazonClipBuilder clip) throws java.io.IOException {
        mClipboard.setPrimaryClip(ClipData.newPlainText(clip.mLabel, clip.mText));
    }

    public boolean hasPrimaryClip() {
        return mClipboard.hasPrimaryClip();
    }

    public ClipData getPrimaryClip() {
        return mClipboard.getPrimaryClip();
    }

    /** The content of a clip's uri, as the type asked for. */
    public BufferedInputStream getStreamToConsume(Uri uri, String mimeType) throws IOException {
        InputStream in = uri == null ? null : mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No content at " + uri);
        }
        return new BufferedInputStream(in);
    }
}
