/*
 * Confirmation dialog for deleting messages whose ids arrive in the message_ids argument;
 * confirming passes them as a set to the target fragment's Callback.
 */
package com.android.email.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.android.email.R;

import flyme.support.v7.app.AlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple dialog that asks the user to confirm that the given list of messages
 * should be deleted.
 */
public class DeleteMessageDialog extends DialogFragment implements
        DialogInterface.OnClickListener{
    private long[] messageIds;
    private Context context;

    /**
     * Used to report back after the user has confirmed the dialog.
     */
    public interface Callback {
        void onMessagesDeleted(Set<Long> deleteIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Requires arguments carrying a long array under message_ids; getArguments() must not be
        // null here.
        messageIds = arguments.getLongArray("message_ids");
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is wired to this listener. Duplicate ids collapse in the set,
        // and the target fragment must implement Callback or the cast fails.
        HashSet<Long> selectedIds = new HashSet<>();
        for(long id : messageIds) {
            selectedIds.add(id);
        }
        ((Callback) getTargetFragment()).onMessagesDeleted(selectedIds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity captured in onCreate, which runs before onCreateDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.message_list_delete_dialog_title).setIcon(R.drawable.mz_ic_popup_delete)
                .setNegativeButton(R.string.cancel_action, null)
                .setPositiveButton(R.string.okay_action, this);

        return builder.create();
    }
}
