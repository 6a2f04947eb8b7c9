package com.android.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks where the given messages go: one of their account's mail folders (a move), or, when the
 * messages' labels are given, the set of folders they are labelled with (checked as they are now).
 */
public class MoveMessageToDialog extends DialogFragment {
    /** Told of the choice, and when the dialog goes away. */
    public interface MoveMessagesDialogListener {
        void onMoveToMailboxSelected(long newMailboxId, long[] ids);

        void onMoveLabelsSelected(Set<Long> newLabelSet, long[] ids);

        void onDismiss();
    }

    private static final String ARG_MESSAGE_IDS = "messageIds";
    private static final String ARG_LABELS = "labels";

    private MoveMessagesDialogListener mListener;

    public static MoveMessageToDialog newInstance(long[] messageIds,
            MoveMessagesDialogListener listener, Set<Long> messageLabels) {
        MoveMessageToDialog dialog = new MoveMessageToDialog();
        Bundle args = new Bundle();
        args.putLongArray(ARG_MESSAGE_IDS, messageIds);
        if (messageLabels != null) {
            long[] labels = new long[messageLabels.size()];
            int i = 0;
            for (Long label : messageLabels) {
                labels[i++] = label;
            }
            args.putLongArray(ARG_LABELS, labels);
        }
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        if (mListener == null) {
            if (getTargetFragment() instanceof MoveMessagesDialogListener) {
                mListener = (MoveMessagesDialogListener) getTargetFragment();
            } else if (context instanceof MoveMessagesDialogListener) {
                mListener = (MoveMessagesDialogListener) context;
            }
        }
        final long[] ids = getArguments().getLongArray(ARG_MESSAGE_IDS);
        final long[] labels = getArguments().getLongArray(ARG_LABELS);

        EmailContent.Message first = ids == null || ids.length == 0 ? null
                : EmailContent.Message.restoreMessageWithId(context, ids[0]);
        final List<Long> folderIds = new ArrayList<Long>();
        final List<String> folderNames = new ArrayList<String>();
        if (first != null) {
            loadTargets(context, first.mAccountKey, labels == null ? first.mMailboxKey : -1,
                    folderIds, folderNames);
        }
        CharSequence[] names = folderNames.toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.move_action);

        if (labels == null) {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onMoveToMailboxSelected(folderIds.get(which), ids);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            final boolean[] checked = new boolean[folderIds.size()];
            for (int i = 0; i < checked.length; i++) {
                for (long label : labels) {
                    if (label == folderIds.get(i)) {
                        checked[i] = true;
                    }
                }
            }
            builder.setMultiChoiceItems(names, checked,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checked[which] = isChecked;
                        }
                    });
            builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Set<Long> newLabels = new HashSet<Long>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            newLabels.add(folderIds.get(i));
                        }
                    }
                    if (mListener != null) {
                        mListener.onMoveLabelsSelected(newLabels, ids);
                    }
                }
            });
        }
        builder.setNegativeButton(R.string.cancel_action, null);
        return builder.create();
    }

    /** The account's mail folders a message can go to (inbox, its own folders, junk, trash), but the excluded one. */
    private static void loadTargets(Context context, long accountId, long excludedMailboxId,
            List<Long> folderIds, List<String> folderNames) {
        Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI,
                new String[] {EmailContent.RECORD_ID, Mailbox.DISPLAY_NAME, Mailbox.TYPE},
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.TYPE + " IN (?,?,?,?)",
                new String[] {String.valueOf(accountId), String.valueOf(Mailbox.TYPE_INBOX),
                        String.valueOf(Mailbox.TYPE_MAIL), String.valueOf(Mailbox.TYPE_JUNK),
                        String.valueOf(Mailbox.TYPE_TRASH)},
                Mailbox.TYPE + ", " + Mailbox.DISPLAY_NAME);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                if (c.getLong(0) != excludedMailboxId) {
                    folderIds.add(c.getLong(0));
                    folderNames.add(c.getString(1));
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
