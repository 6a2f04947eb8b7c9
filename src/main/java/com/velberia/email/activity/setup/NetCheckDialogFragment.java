/*
 * Builds a no-network alert whose positive button opens the system Wi-Fi settings and whose
 * negative button only closes it. The message comes from the fragment arguments, which newInstance
 * sets to an empty string.
 */
package com.velberia.email.activity.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.velberia.email.activity.ActivityHelper;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * A dialog telling the user that no network is available and offering to open the Wi-Fi settings.
 */
public class NetCheckDialogFragment extends DialogFragment {
    public static final String TAG = "NetCheckDialogFragment";

    private static final String BUNDLE_KEY_NOTE = "NoteDialogFragment.Note";

    public static NetCheckDialogFragment newInstance() {
        final NetCheckDialogFragment fragment = new NetCheckDialogFragment();
        final Bundle args = new Bundle(1);

        // Kept in the arguments rather than a field, so the text survives when the fragment is
        // recreated.
        args.putString(BUNDLE_KEY_NOTE, "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getActivity();
        final Bundle args = getArguments();
        final String message = args.getString(BUNDLE_KEY_NOTE);
        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context)
                .setTitle(R.string.network_not_available)
                .setMessage(message)
                .setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface noteDialog, int which) {
                        // startActivity on a fragment needs a live host activity, so the tap is
                        // ignored once that activity is gone.
                        if (! ActivityHelper.isActivityDead(getActivity())) {
                            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            // Dismisses without the exception a plain dismiss throws when the
                            // host's state has already been saved.
                            dismissAllowingStateLoss();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_action), null);
        return builder.create();
    }

}
