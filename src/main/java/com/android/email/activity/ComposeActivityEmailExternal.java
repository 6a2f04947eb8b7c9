/*
 * Opens the compose screen for requests from other apps, first cutting the launching intent's
 * extras down to a fixed set of recipient, subject, body and attachment keys. onCreate runs
 * normalizeExtras before the parent's onCreate, so the parent sees only the filtered extras.
 * normalizeExtras swaps in an empty bundle, then each copy helper moves one known key back from
 * the saved original extras.
 */
package com.android.email.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.email.utils.BundleExtends;

/**
 * Compose Acitivty Implementation for Email External
 */
public class ComposeActivityEmailExternal extends com.android.email.compose.ComposeActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        normalizeExtras();
        super.onCreate(savedInstanceState);
    }

    @VisibleForTesting
    void copyStringArrayExtra(String key, Bundle inputExtras, Intent destIntent) {
        // Absent keys are skipped, so a missing extra stays missing instead of becoming a null
        // entry.
        if (inputExtras.containsKey(key)) {
            destIntent.putExtra(key, inputExtras.getStringArray(key));
        }
    }

    @VisibleForTesting
    void copyStringExtra(String key, Bundle inputExtras, Intent destIntent) {
        if (inputExtras.containsKey(key)) {
            destIntent.putExtra(key, inputExtras.getString(key));
        }
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @VisibleForTesting
    void copyStreamExtra(String key, Bundle inputExtras, Intent destIntent) {
        String action = getIntent().getAction();
        if (inputExtras.containsKey(key)) {
            // For SEND_MULTIPLE the stream key holds a list of Uris; for any other action it holds
            // a single Uri.
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                destIntent.putExtra(key, BundleExtends.getParcelableArrayListSafe(inputExtras, key));
            } else {
                destIntent.putExtra(key, (Uri) BundleExtends.getParcelableSafe(inputExtras, key));
            }
        }
    }

    /**
     * Copies important data out of the extras of the incoming intent and into a new bundle.
     */
    @VisibleForTesting
    void normalizeExtras() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        Bundle originalExtras = intent.getExtras();
        // A null extras bundle is treated as empty, so nothing is copied and the intent ends up
        // with empty extras.
        if (null == originalExtras) {
            originalExtras = new Bundle();
        }
        // Clearing the extras first drops every key not listed below, while originalExtras still
        // holds the old values to copy from.
        intent.replaceExtras(new Bundle());
        copyStringArrayExtra(Intent.EXTRA_EMAIL, originalExtras, intent);
        copyStringArrayExtra(Intent.EXTRA_CC, originalExtras, intent);
        copyStringArrayExtra(Intent.EXTRA_BCC, originalExtras, intent);
        copyStreamExtra(Intent.EXTRA_STREAM, originalExtras, intent);
        copyStringExtra(Intent.EXTRA_TEXT, originalExtras, intent);
        copyStringExtra(Intent.EXTRA_SUBJECT, originalExtras, intent);
        // Lowercase keys are copied along with the standard Intent extras.
        copyStringExtra("subject", originalExtras, intent);
        copyStringExtra("to", originalExtras, intent);
        copyStringExtra("cc", originalExtras, intent);
        copyStringExtra("bcc", originalExtras, intent);
        copyStringExtra("body", originalExtras, intent);
        setIntent(intent);
    }

}
