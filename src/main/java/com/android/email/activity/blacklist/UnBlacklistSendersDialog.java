/*
 * Asks the user to confirm unblocking the senders of the given messages. newInstance puts the
 * message ids and account id in the arguments, and onCreateDialog reads them into fields. The OK
 * button passes them to onUnBlacklistMessages on the target fragment, or on the activity when
 * there is none. The cancel button calls onUnBlacklistMessagesAirJumpReg instead.
 */
package com.android.email.activity.blacklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;

public class UnBlacklistSendersDialog extends DialogFragment implements DialogInterface.OnClickListener{

    private long[] messageIds;
    private long accountId;

    public interface Callback {
        public void onUnBlacklistMessages(long[] messageIds, long accountId);
        public void onUnBlacklistMessagesAirJumpReg();
    }

    /**
     * Tries the target fragment first, then the activity; whichever is chosen must implement
     * Callback or the cast throws.
     */
    private Callback getCallback() {
        Fragment callbackFrag = getTargetFragment();
        if (callbackFrag != null)
            return (Callback)callbackFrag;
        return (Callback)getActivity();
    }

    /**
     * Public no-args constructor needed for fragment re-instantiation
     */
    public UnBlacklistSendersDialog() {
    }

    /**
     * Create the dialog and do some basic setup
     */
    public static UnBlacklistSendersDialog newInstance(long[] messageIds, long accountId, Fragment target) {
        final UnBlacklistSendersDialog dialog = new UnBlacklistSendersDialog();
        final Bundle args = new Bundle();
        args.putLongArray("message_ids", messageIds);
        args.putLong("account_id", accountId);
        // Arguments survive recreation through the no-args constructor, unlike plain fields.
        dialog.setArguments(args);
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder unBlockSendersDiag =  new AlertDialog.Builder(getActivity());
        // The fields are filled here, so onClick relies on the dialog having been created first.
        messageIds = getArguments().getLongArray("message_ids");
        accountId = getArguments().getLong("account_id");

        unBlockSendersDiag.setTitle(R.string.unblock_sender_action);
        unBlockSendersDiag.setMessage(R.string.unblock_sender_action_text_content);

        // A back press or outside touch cancels without calling onClick, so neither callback runs.
        unBlockSendersDiag.setCancelable(true);
        unBlockSendersDiag.setPositiveButton(R.string.okay_action, this);
        unBlockSendersDiag.setNegativeButton(
                    getString(R.string.cancel_action).toUpperCase(), this);
        return unBlockSendersDiag.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                getCallback().onUnBlacklistMessages(messageIds, accountId);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                getCallback().onUnBlacklistMessagesAirJumpReg();
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        // Only defers to the base class, which handles the fragment's own dismissal.
        super.onDismiss(dialog);
    }
}
