/*
 * Shows an alert that an attachment download failed, with a single OK button. The host registers
 * an OnCancelItemSelected listener through setOnCallback, and the button notifies that listener
 * before dismissing. Every dismissal, by the button or otherwise, resets the shared
 * MessageCompose.mIsShownDialog flag to TYPE_NONE.
 */
package com.android.email.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class AttachmentFailedDialog extends DialogFragment {

    /**
     * This field is not kept in the fragment's arguments, so a recreated fragment has no listener
     * until setOnCallback runs again.
     */
    private OnCancelItemSelected mCallback;

    public interface OnCancelItemSelected {
        void onNegativeButtonClicked();
    }

    /**
     * Replaces any earlier listener. Passing null leaves the button with nothing to notify, so it
     * only dismisses.
     */
    public void setOnCallback(OnCancelItemSelected cl) {
        if (mCallback != null) {
            mCallback = null;
        }
        mCallback = cl;
    }

    public static AttachmentFailedDialog newInstance() {
        return new AttachmentFailedDialog();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.att_download_fail_title);
        builder.setMessage(R.string.att_download_fail_text);
        builder.setNegativeButton(R.string.okay_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mCallback != null) {
                            mCallback.onNegativeButtonClicked();
                        }
                        dialog.dismiss();
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs for back-press and outside-touch dismissals, not only the button, so the
        // flag is cleared on every path.
        MessageCompose.mIsShownDialog=MessageCompose.DIALOG.TYPE_NONE;
        super.onDismiss(dialog);
    }
}
