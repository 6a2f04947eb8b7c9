/*
 * Lists quick response strings and hands the chosen one to the host activity. onCreateDialog reads
 * the string array from the "qrString" argument, which the caller must set because this class
 * defines no factory. It takes the host as the listener when the host implements
 * OnQuickResponseItemSelected.
 */
package com.android.email.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class ComposeQuickResponseDialog extends DialogFragment {

    private OnQuickResponseItemSelected mCallback;
    /**
     * Kept as a field because the row click listener looks up the chosen text in it by index.
     */
    String[] mQRString;

    public interface OnQuickResponseItemSelected {
        void onPositiveButtonClicked(String response);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mQRString = getArguments().getStringArray("qrString");
        // A host that does not implement the interface leaves mCallback null, so picking an item
        // just dismisses.
        if (getActivity() instanceof OnQuickResponseItemSelected) {
            mCallback = (OnQuickResponseItemSelected) getActivity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.message_compose_insert_quick_response_list_title));

        builder.setItems(mQRString,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // which is the tapped row's index, so tapping row 1 passes mQRString[1].
                    mCallback.onPositiveButtonClicked(mQRString[which]);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reset to TYPE_NONE on every dismissal, including right after an item is chosen.
        MessageCompose.mIsShownDialog=MessageCompose.DIALOG.TYPE_NONE;
        super.onDismiss(dialog);
    }
}
