package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The settings lists' confirmation dialog (e.g. delete the rows selected): a title, a message (with the count where
 * one is given), and two buttons whose answer, or a cancel, goes to the callback.
 */
public class SettingFragmentDialog extends DialogFragment {

    public interface Callback {
        void SettingFragmentDialogPositive();

        void SettingFragmentDialogNegative();

        void SettingFragmentDialogCancel();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_COUNT = "count";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private Callback mCallback;

    public static SettingFragmentDialog newInstance(int title, int message, int positive, int negative,
            Callback callback) {
        return newInstance(title, message, -1, positive, negative, callback);
    }

    /** The message is formatted with the count (a count below zero: the message as it is). */
    public static SettingFragmentDialog newInstance(int title, int message, int count, int positive, int negative,
            Callback callback) {
        SettingFragmentDialog dialog = new SettingFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_COUNT, count);
        args.putInt(ARG_POSITIVE, positive);
        args.putInt(ARG_NEGATIVE, negative);
        dialog.setArguments(args);
        dialog.mCallback = callback;
        if (callback instanceof Fragment) dialog.setTargetFragment((Fragment) callback, 0);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mCallback == null) {
            if (getTargetFragment() instanceof Callback) mCallback = (Callback) getTargetFragment();
            else if (getParentFragment() instanceof Callback) mCallback = (Callback) getParentFragment();
            else if (activity instanceof Callback) mCallback = (Callback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int count = args.getInt(ARG_COUNT);
        String message = count < 0 ? getString(args.getInt(ARG_MESSAGE)) : getString(args.getInt(ARG_MESSAGE), count);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setMessage(message)
                .setPositiveButton(args.getInt(ARG_POSITIVE), (d, which) -> {
                    if (mCallback != null) mCallback.SettingFragmentDialogPositive();
                })
                .setNegativeButton(args.getInt(ARG_NEGATIVE), (d, which) -> {
                    if (mCallback != null) mCallback.SettingFragmentDialogNegative();
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) mCallback.SettingFragmentDialogCancel();
    }
}
