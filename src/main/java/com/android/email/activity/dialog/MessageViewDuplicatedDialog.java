/*
 * Shows a two-choice prompt about an attachment, labelled overwrite and cancel, and reports the
 * answer with the attachment id to a callback host. newInstance stores the title and message
 * resource ids, the file name and the id in the fragment arguments, and onCreateDialog builds the
 * dialog from them. Overwrite reports BUTTON_POSITIVE, while cancel and the back key both report
 * BUTTON_NEGATIVE.
 */
package com.android.email.activity.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.email.R;

public class MessageViewDuplicatedDialog extends DialogFragment {

    public interface MessageViewDuplicatedDialogCallback {

        /**
         * option is DialogInterface.BUTTON_POSITIVE for overwrite, or BUTTON_NEGATIVE for cancel
         * or back.
         */
        void onMessageViewDuplicatedSave(int option, long dismissAttachmentId);

    }

    private MessageViewDuplicatedDialogCallback getCallback() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // If there is a target fragment, it must implement the callback
            return (MessageViewDuplicatedDialogCallback) targetFragment;
        }
        // Otherwise, the activity must implement the callback
        return (MessageViewDuplicatedDialogCallback) getActivity();
    }

    public static MessageViewDuplicatedDialog newInstance(Fragment callbackFragment,
            Context context, String fileName, long attachmentId) {
        MessageViewDuplicatedDialog dialog = new MessageViewDuplicatedDialog();
        Bundle args = new Bundle();
        args.putInt("title", R.string.message_duplicated_dlg_title);
        args.putInt("message", R.string.message_duplicated_dlg_msg);
        // The " : " suffix joins the name to the message text, so for "a.pdf" the body begins
        // "a.pdf : ".
        args.putString("attachmentName", fileName + " : ");
        args.putLong("attachmentId", attachmentId);
        dialog.setArguments(args);

        // Make sure we've been passed a valid callback.
        if (callbackFragment != null) {
            try {
                @SuppressWarnings("unused")
                MessageViewDuplicatedDialogCallback callback = (MessageViewDuplicatedDialogCallback) callbackFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(callbackFragment.toString()
                        + " must implement MessageViewDuplicatedDialogCallback");
            }
            dialog.setTargetFragment(callbackFragment, 0);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        String title = getString(args.getInt("title"));
        String message = args.getString("attachmentName")
                + getString(args.getInt("message"));
        final long attachmentId = args.getLong("attachmentId");

        EmailCommonDialog dialog = new EmailCommonDialog(getActivity(), 0);
        dialog.setSoundEffectOnShowEnabled(false);
        // A touch outside would close the dialog without reporting a choice, so it is turned off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.message_duplicated_ward_option_overwrite,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCallback().onMessageViewDuplicatedSave(
                                DialogInterface.BUTTON_POSITIVE, attachmentId);
                        dialog.dismiss();
                    }

                });

        dialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCallback().onMessageViewDuplicatedSave(
                        DialogInterface.BUTTON_NEGATIVE, attachmentId);
                dialog.dismiss();
            }

        });

        // Back is handled on ACTION_DOWN and consumed by returning true, so the default cancel
        // does not also run. Key-up events and other keys return false and keep their default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getCallback().onMessageViewDuplicatedSave(
                            DialogInterface.BUTTON_NEGATIVE, attachmentId);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }
}
