package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

/**
 * The class creates a color dialog for Font color selection and
 * Background color selection.
 */

public class AddColorDialog extends DialogFragment {
    /**
     * The callback interface for Add Font color / Background color Dialog.
     */
    public interface AddColorDialogCallback {
        /**
         * onColorDialogDismiss is callback function when the dialog is
         * dismissed.
         *
         * @param menuId   the menu type of the dialog.
         * @param position the selected position.
         * @param color    the selected color.
         */
        void onColorDialogDismiss(int menuId, int position, int color);

        /**
         * onColorDialogShow is callback function when the dialog is shown.
         */
        void onColorDialogShow();
    }

    /**
     * This field is static, so every instance uses the callback from the latest newInstance call.
     * onDismiss sets it back to null.
     */
    private static AddColorDialogCallback mCallback = null;

    /**
     * Creates and returns a new instance of this class.
     *
     * @param callback      the dialog callback instance that handles actions from
     *                      the dialog.
     * @param title         title of the dialog.
     * @param currMenuId    Menu type for which dialog is to be created.
     * @param currFontColor the currently applied color.
     * @return an instance of AddColorDialog class.
     */
    static AddColorDialog newInstance(AddColorDialogCallback callback, String title,
                                      int currMenuId, int currFontColor) {
        AddColorDialog newDialog = new AddColorDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("menu_type", currMenuId);

        // Menu type 4 is the background color menu
        if (currMenuId == 4 && currFontColor == Color.WHITE) {
            // On the background menu, white is passed on as white with alpha 180 of 255 (about 71%
            // opaque).
            args.putInt("current_font_color", Color.argb(180, 255, 255, 255));
        } else {
            args.putInt("current_font_color", currFontColor);
        }
        newDialog.setArguments(args);
        mCallback = callback;
        return newDialog;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final Bundle args = getArguments();
        String title = args.getString("title");
        int curFontColor = args.getInt("current_font_color");
        ColorDialog dlg;
        if (args.getInt("menu_type") == 4) {
            dlg = new ColorDialog(context, title, curFontColor, true);
        } else {
            dlg = new ColorDialog(context, title, curFontColor, false);
        }
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                mCallback.onColorDialogShow();
            }
        });
        return dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The menu type is read from the arguments before super.onDismiss runs.
        Bundle args = getArguments();
        int menuId = args.getInt("menu_type");
        super.onDismiss(dialog);
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        // The cast holds because onCreateDialog always returns a ColorDialog.
        ColorDialog dlg = (ColorDialog) dialog;
        mCallback.onColorDialogDismiss(menuId, dlg.getSelectedPositon(), dlg.getSelectedColor());
        // The callback is cleared after reporting, so this dialog reports its result only once.
        mCallback = null;
    }
}
