package com.android.emailcommon.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The warning that the device's storage is low: the given title and text, a button that opens the
 * device's storage settings to free space, and one that only closes the warning.
 */
public class MemoryLow extends DialogFragment {
    private static final String ARG_CONTENT = "content";
    private static final String ARG_FREE_MEMORY = "free_memory";
    private static final String ARG_TITLE = "title";
    private static final String ARG_OKAY = "okay";

    /** The warning shown for the target fragment, with its texts and its two buttons' labels. */
    public static MemoryLow newInstance(Fragment target, String content, String freeMemory,
            String title, String okay) {
        MemoryLow dialog = new MemoryLow();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_FREE_MEMORY, freeMemory);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_OKAY, okay);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT))
                .setPositiveButton(args.getString(ARG_FREE_MEMORY), (dialog, which) -> {
                    try {
                        startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        LogHelper.e("Email", "MemoryLow: no storage settings", e);
                    }
                })
                .setNegativeButton(args.getString(ARG_OKAY), null)
                .create();
    }
}
