package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;

/**
 * The class creates a dialog to display the list of attachments which can be added
 * from Compose editor.
 */

public class AttachmentListDialog extends DialogFragment {
    /**
     * The callback interface for Attachment list dialog.
     */
    public interface AttachmentListDialogCallback {


        /**
         * On attachment list dialog dismiss.
         *
         * @param cancelled    true if no item was selected
         * @param selectedItem the selected item
         */
        void onAttachmentListDialogDismiss(boolean cancelled, int selectedItem);
    }

    /**
     * This field is static; the latest newInstance call sets the callback used by every instance,
     * and onDismiss clears it.
     */
    private static AttachmentListDialogCallback mCallback = null;
    /**
     * -1 means nothing has been chosen yet; any other value is the code reported when the dialog
     * is dismissed.
     */
    private int mSelectedItem = -1;

    /**
     * New instance of Attachment list dialog.
     *
     * @param callback the callback
     * @param title    the title
     * @param menuId   the menu id
     * @return the attachment list dialog
     */
    public static AttachmentListDialog newInstance(AttachmentListDialogCallback callback, String title, int menuId) {
        AttachmentListDialog newDialog = new AttachmentListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("menu_res_id", menuId);
        newDialog.setArguments(args);
        mCallback = callback;
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        String title = args.getString("title");
        int menuId = args.getInt("menu_res_id");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EmailCommonDialog dlg = (EmailCommonDialog) dialog;
                // Menu ids not listed leave mSelectedItem at -1, so a dismissal after such a click
                // is reported as cancelled.
                switch (dlg.getSelectedMenuId()) {
                    case R.id.menu_compose_add_image:
                        mSelectedItem = 1001;
                        break;
                    case R.id.menu_compose_add_video:
                        mSelectedItem = 1002;
                        break;
                    case R.id.menu_compose_add_audio:
                        mSelectedItem = 1003;
                        break;
                    case R.id.menu_compose_add_google_drive:
                        mSelectedItem = 1004;
                        break;
                    case R.id.menu_compose_add_one_drive:
                        mSelectedItem = 1006;
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        final EmailCommonDialog dialog = new EmailCommonDialog(context, 2);
        dialog.setSoundEffectOnShowEnabled(false);
        dialog.setTitle(title);
        dialog.setMenu(menuId, onClickListener);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dialog is recreated after a configuration change, so the callback is kept then.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        // Cancelled dismissals report true with item 0. A chosen item is reported as false
        // together with its code.
        if (-1 != mSelectedItem) {
            mCallback.onAttachmentListDialogDismiss(false, mSelectedItem);
        } else {
            mCallback.onAttachmentListDialogDismiss(true, 0);
        }
        mCallback = null;
    }
}
