/*
 * Confirms filtering out the senders of selected messages. It loads each message by id, gathers
 * the distinct first sender addresses and shows up to three of them in the prompt. On confirmation
 * it hands the address set and the message ids to the target fragment's Callback. The ids travel
 * in the arguments bundle, while the address set is rebuilt each time the dialog is created.
 */
package com.android.email.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;

import flyme.support.v7.app.AlertDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A simple dialog that asks the user to confirm that the senders of the given messages
 * should be filtered out.
 */
public class FilterMessageDialog extends DialogFragment implements
        DialogInterface.OnClickListener{
    private long[] messageIds;
    private HashSet<String> senderAddresses;
    private Context context;

    /**
     * Used to report back after the user has confirmed the dialog.
     */
    public interface Callback {
        void onFilterConfirmed(HashSet<String> senderAddresses, Set<Long> deleteIds);
    }

    /**
     * Rejects a null or empty id array with IllegalArgumentException; the target must be a
     * Fragment implementing Callback.
     */
    public static <T extends Fragment & Callback> FilterMessageDialog newInstance(long[] messages, T target) {
        if (messages == null || messages.length == 0) {
            throw new IllegalArgumentException();
        }
        FilterMessageDialog dialogFragment = new FilterMessageDialog();
        Bundle args = new Bundle();
        args.putLongArray("message_ids", messages);
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(target, 0);
        return dialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment through its own transaction; with a null manager the problem is logged
        // and the dialog is not shown.
        if (manager == null) {
            Log.e("Email", "FilterMessageDialog show, null manager");
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        messageIds = arguments.getLongArray("message_ids");
        context = getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reaches here; senderAddresses is the set filled in
        // onCreateDialog.
        HashSet<Long> selectedIds = new HashSet<>();
        for(long id : messageIds) {
            selectedIds.add(id);
        }
        ((Callback) getTargetFragment()).onFilterConfirmed(senderAddresses, selectedIds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        senderAddresses = new HashSet<>();
        for (long messageId:messageIds) {
            // Messages that no longer load, or whose from field yields no address, add nothing; a
            // sender shared by several messages is kept once.
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
            if (message != null) {
                Address sender = Address.unpackFirst(message.mFrom);
                if (sender != null) {
                    senderAddresses.add(sender.getAddress());
                }
            }
        }
        int size = senderAddresses.size();
        if (size == 0) {
            return null;
        }
        String addresses = "";
        int index = 0;
        boolean isFirst = true;

        // HashSet iteration order is unspecified, so which three addresses appear is not fixed.
        Iterator<String> iter = senderAddresses.iterator();
        while (iter.hasNext()) {
            String address = iter.next();
            if (isFirst) {
                addresses += address;
                isFirst = false;
            } else {
                addresses += ", " + address;
            }
            if ((++index) == 3) {
                break;
            }
        }
        // With five distinct senders the loop stops at index 3, and 3 < 5, so the
        // message_list_deng_tag string is appended. With exactly three senders, index equals size
        // and nothing is added.
        if (index < size) {
            addresses += getString(R.string.message_list_deng_tag);
        }
        // The joined addresses fill the format placeholder of the dialog message.
        final String message = String.format(this.getString(R.string.message_list_auto_dialog_message), addresses);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setNegativeButton(R.string.cancel_action, null)
                .setPositiveButton(R.string.filter_out_action, this);

        return builder.create();
    }
}
