/*
 * Asks the user to confirm deleting all attachments. OK notifies the OnDeleteAllAttachmentSelected
 * listener registered through setOnCallback and then dismisses, while Cancel only dismisses. Any
 * dismissal resets MessageCompose.mIsShownDialog to TYPE_NONE.
 */
package com.android.email.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class ComposeDeleteAllAttachmentDialog extends DialogFragment {

    /**
     * Not saved with the fragment state. After the fragment is recreated it is null until
     * setOnCallback runs again, and until then OK only dismisses.
     */
    private OnDeleteAllAttachmentSelected mCallback;

    public interface OnDeleteAllAttachmentSelected {
        void onPositiveButtonClicked();
    }

    public void setOnCallback(OnDeleteAllAttachmentSelected cl) {
        if (mCallback != null) {
            mCallback = null;
        }
        mCallback = cl;
    }

    /**
     * Takes no arguments, because the dialog needs only fixed resources plus the listener.
     */
    public static ComposeDeleteAllAttachmentDialog newInstance() {
        return new ComposeDeleteAllAttachmentDialog();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.composer_delete_all);
        builder.setMessage(R.string.delete_all_attachment);
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The listener is notified before dismissal, so it runs while the dialog is still
                // showing.
                if (mCallback != null) {
                    mCallback.onPositiveButtonClicked();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs for back-press and outside-touch dismissals, so the flag is cleared however
        // the dialog closes.
        MessageCompose.mIsShownDialog=MessageCompose.DIALOG.TYPE_NONE;
        super.onDismiss(dialog);
    }
}
