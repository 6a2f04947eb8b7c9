/*
 * Answers whether the Amazon clipboard's primary clip is a smart card by checking its description
 * for the card MIME type. getInstance shares one instance, though the public constructor also
 * allows separate ones.
 */
package com.android.email.util;

import android.content.ClipDescription;
import android.content.Context;

import com.amazon.clipboard.AmazonClipboardManager;

/**
 * Helper class for accessing the clipboard
 */
public class PimClipboardHelper {

    // ==========================================================================
    // Constants (Static and Non-Static)
    // ==========================================================================

    private static final String MIMETYPE_AMAZON_CARD = "application/vnd.amazon.card";

    // ==========================================================================
    // Static Members
    // ==========================================================================

    private static PimClipboardHelper sInstance;

    // ==========================================================================
    // Non-Static Members
    // ==========================================================================

    private AmazonClipboardManager mClipboardManager;

    // --------------------------------------------------------------------------
    // Singleton
    // --------------------------------------------------------------------------

    public static PimClipboardHelper getInstance(Context context) {

        // Created on first use; the Context from that first call supplies the clipboard service
        // for every later caller, and contexts passed later are ignored.
        if (sInstance == null) {
            sInstance = new PimClipboardHelper(context);
        }

        return sInstance;
    }

    // --------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------

    public PimClipboardHelper(Context context) {
        // Null when the service is absent, in which case isSmartCardInClipboard always answers
        // false.
        mClipboardManager = (AmazonClipboardManager) context.getSystemService("amzClipboard");
    }

    // --------------------------------------------------------------------------
    // Public API
    // --------------------------------------------------------------------------

    public boolean isSmartCardInClipboard() {
        boolean isSmartCardInClipboard = false;

        if (mClipboardManager == null) {
           return isSmartCardInClipboard;
        }
        // Only the clip description is read, so the clip's data is never opened here.
        ClipDescription clipboardDescription = mClipboardManager.getPrimaryClipDescription();

        // No primary clip gives a null description and a false answer.
        if (clipboardDescription != null) {
            isSmartCardInClipboard = clipboardDescription.hasMimeType(MIMETYPE_AMAZON_CARD);
        }

        return isSmartCardInClipboard;
    }
}
