/*
 * Asks the user to confirm emptying a folder. newInstance stores the conversation count and the
 * folder type flags in the fragment arguments. onCreateDialog reads them back to build a plural
 * message and choose a title. The delete button then calls onEmptyFolderConfirmed on the listener
 * given to setListener. That listener is held weakly and kept only in a field, so setListener must
 * be called on each instance for the confirmation to reach anyone.
 */
package com.android.email.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.android.email.providers.Folder;

import java.lang.ref.WeakReference;

/**
 * Dialog Fragment to manage "empty..." folder.
 */
public class EmptyFolderDialogFragment extends DialogFragment {

    /**
     * Stays null until setListener runs; once the weakly held listener is collected, a delete
     * click only dismisses the dialog.
     */
    private WeakReference<EmptyFolderDialogFragmentListener> listenerRef = null;
    private int conversationCount;
    private int folderType;

    /**
     * Creates a new dialog fragment
     * @param numConversations Number of conversations in folder
     * @param folderType type flags of the folder
     */
    public static EmptyFolderDialogFragment newInstance(int numConversations, int folderType) {
        final EmptyFolderDialogFragment f = new EmptyFolderDialogFragment();
        final Bundle args = new Bundle(2);
        args.putInt("numConversations", numConversations);
        args.putInt("folderType", folderType);
        f.setArguments(args);
        return f;
    }

    public void setListener(EmptyFolderDialogFragmentListener listener) {
        listenerRef = new WeakReference<EmptyFolderDialogFragmentListener>(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments set in newInstance keeps these values available when the
        // fragment is recreated.
        conversationCount = getArguments().getInt("numConversations");
        folderType = getArguments().getInt("folderType");

        final Resources resources = getResources();
        // The count both selects the plural form and fills in the number, so a count of 3 gives
        // the plural text showing 3.
        final String msg = resources.getQuantityString(R.plurals.empty_folder_dialog_message,
                conversationCount, conversationCount);

        int titleId;
        // A folder whose flags match type 64 gets the spam title; any other flags, including zero,
        // get the trash title.
        if (Folder.isType(folderType, 64)) {
            titleId = R.string.empty_spam_dialog_title;
        } else {
            titleId = R.string.empty_trash_dialog_title;
        }

        return new AlertDialog.Builder(requireActivity())
                .setTitle(titleId)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listenerRef != null) {
                            EmptyFolderDialogFragmentListener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onEmptyFolderConfirmed();
                            }
                        }
                    }
                })
                .create();
    }

    public static interface EmptyFolderDialogFragmentListener {
        public void onEmptyFolderConfirmed();
    }
}
