/*
 * Offers Save, Cancel and Discard choices for a composed message. onAttach takes the listener and
 * an ActivityManager from a MessageCompose host, and newInstance packs three flags into the
 * arguments. onCreateDialog reads those flags back into fields and picks the draft or non-draft
 * wording. Each button forwards the stored valueBool to the matching listener method before
 * dismissing. onResume may then disable two of the buttons, and every dismissal resets
 * MessageCompose.mIsShownDialog to TYPE_NONE.
 */
package com.android.email.activity.compose;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class ComposeCancelDialog extends DialogFragment {

    private OnCancelItemSelected mCallback;
    boolean mIsFromDraft;
    /**
     * Passed back unchanged to whichever listener method the user picks; this class never reads
     * its meaning.
     */
    boolean mValueBool;
    /**
     * Taken from the "valueWithinApp" argument. Together with lock task mode, it decides whether
     * onResume disables Save and Discard.
     */
    boolean mComposeActionBarDisabled;

    /**
     * Stays null unless the host is a MessageCompose. In that case onResume skips the lock task
     * check and leaves all buttons enabled.
     */
    protected ActivityManager mActivityManager = null;

    @Override
    public void onAttach(Activity activity) {
        // Only a MessageCompose host supplies the listener. With any other host, the buttons just
        // dismiss.
        if (activity instanceof MessageCompose) {
            setOnCallback(((MessageCompose) activity).getmCancelDialogCallback());
            mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        super.onAttach(activity);
    }

    public interface OnCancelItemSelected {
        void onPositiveButtonClicked(boolean valueBool);
        void onNeutralButtonClicked(boolean valueBool);
        void onNegativeButtonClicked(boolean valueBool);
    }

    public void setOnCallback(OnCancelItemSelected cl) {
        if (mCallback != null) {
            mCallback = null;
        }
        mCallback = cl;
    }

    /**
     * These keys must match the ones read in onCreateDialog. The values live in the arguments, so
     * they survive the fragment being recreated.
     */
    public static ComposeCancelDialog newInstance(boolean valueIsFromDraft, boolean valueBool, boolean valueWithinApp) {
        ComposeCancelDialog frag = new ComposeCancelDialog();
        Bundle args = new Bundle();
        args.putBoolean("valueIsFromDraft", valueIsFromDraft);
        args.putBoolean("valueBool", valueBool);
        args.putBoolean("valueWithinApp", valueWithinApp);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are refilled from the arguments each time the dialog is built.
        mIsFromDraft = getArguments().getBoolean("valueIsFromDraft");
        mValueBool = getArguments().getBoolean("valueBool");
        mComposeActionBarDisabled = getArguments().getBoolean("valueWithinApp");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (mIsFromDraft) {
            builder.setTitle(R.string.discard_changes_action);
            builder.setMessage(R.string.composer_cancel_popup_message_for_draft);
        } else {
            builder.setTitle(R.string.discard_email_action);
            builder.setMessage(R.string.composer_cancel_popup_message);
        }
        // Save is the positive button, Cancel the neutral one and Discard the negative one. The
        // lock task handling in onResume depends on Save and Discard holding the positive and
        // negative slots.
        builder.setPositiveButton(getResources().getString(R.string.save_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (mCallback != null) {
                    mCallback.onPositiveButtonClicked(mValueBool);
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (mCallback != null) {
                mCallback.onNeutralButtonClicked(mValueBool);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.discard_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                if (mCallback != null) {
                    mCallback.onNegativeButtonClicked(mValueBool);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MessageCompose.mIsShownDialog=MessageCompose.DIALOG.TYPE_NONE;
        super.onDismiss(dialog);
    }

    /**
     * Disable the save and discard buttons of the dialog when in lock task mode
     * and the compose action bar is disabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After super.onResume the dialog has been shown, so getButton returns buttons that
        // already exist.
        AlertDialog cancel = (AlertDialog) getDialog();
        boolean dispatchMode = false;
        if (mActivityManager != null) {
            dispatchMode = mActivityManager.isInLockTaskMode();
        }
        // Cancel stays enabled, so in lock task mode with valueWithinApp set, the user can still
        // close the dialog through the neutral button.
        if (cancel != null && dispatchMode && mComposeActionBarDisabled) {
            cancel.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            cancel.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }
    }
}
