package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;

/**
 * The class provides a dialog to add contact on clicking on Contact icon from Compose toolbar.
 */

public class AddContactDialog extends DialogFragment {
    /**
     * The callback interface for Add Contact Dialog.
     */
    public interface AddContactDialogCallback {
        /**
         * On add contact dialog selected.
         *
         * @param selectedItem the selected item
         */
        void onAddContactDialogSelected(int selectedItem);

        /**
         * On contact dialog dismiss.
         *
         * @param selected the selected
         */
        void onContactDialogDismiss(boolean selected);
    }

    /**
     * This field is static and shared by all instances; the latest newInstance call sets it and
     * onDismiss clears it.
     */
    private static AddContactDialogCallback mCallback = null;
    /**
     * Stays false unless the add or remove item was clicked; the value is reported on dismiss.
     */
    private boolean mIsSeleted = false;

    /**
     * New instance AddContactDialog.
     *
     * @param callback the callback
     * @param title    the title
     * @param menuId   the menu id
     * @return the add contact dialog
     */
    static AddContactDialog newInstance(AddContactDialogCallback callback, String title, int menuId) {
        AddContactDialog newDialog = new AddContactDialog();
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EmailCommonDialog dlg = (EmailCommonDialog) dialog;

                // Only the two contact items notify the callback. Any other item just closes the
                // dialog, and onDismiss then reports false.
                switch (dlg.getSelectedMenuId()) {
                    case R.id.menu_compose_add_contact:
                        mIsSeleted = true;
                        mCallback.onAddContactDialogSelected(1001);
                        break;
                    case R.id.menu_compose_remove_contact:
                        mIsSeleted = true;
                        mCallback.onAddContactDialogSelected(1002);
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
        // onDismiss runs for every kind of closing, not only after a click; the flag tells the
        // caller which case occurred.
        mCallback.onContactDialogDismiss(mIsSeleted);
        mCallback = null;
    }
}
