package com.android.email.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;

import flyme.support.v7.app.AlertDialog;

public class SaveMessageConfirmationDialog
        extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * A set target fragment must implement Callback; otherwise the activity is cast. If the
     * chosen object lacks Callback, the cast throws ClassCastException.
     */
    private Callback getCallback() {
        final Fragment target = getTargetFragment();
        return (target != null) ? (Callback) target : (Callback) getActivity();
    }

    /**
     * Create a new dialog and bind it to a fragment.
     */
    public static SaveMessageConfirmationDialog newInstance(Fragment target) {
        SaveMessageConfirmationDialog dialog = new SaveMessageConfirmationDialog();
        // A null target leaves no target set, so the callback always comes from the activity.
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // getCallback is resolved twice; both calls return the same object unless the
                // target changes in between.
                if (getCallback() != null) {
                    getCallback().onSave();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (getCallback() != null) {
                    getCallback().onDiscard();
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.message_compose_whether_save));
        builder.setPositiveButton(getString(R.string.draft_save_action), this);
        builder.setNegativeButton(getString(R.string.draft_discard_action), this);
        return builder.create();
    }

    /** Callback interface that owning activities must implement. */
    public interface Callback {
        void onSave();
        void onDiscard();
    }
}
