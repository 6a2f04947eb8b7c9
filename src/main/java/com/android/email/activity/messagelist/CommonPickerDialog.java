package com.android.email.activity.messagelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Items and callback live in fields and are passed only through the constructors, so a
 * dialog that the framework recreates closes.
 */
public class CommonPickerDialog extends DialogFragment{
    private final CharSequence[] mItems;
    private final int mSelectedItem;
    private final OnCommonPickerSelected mCallback;
    private String mDialogTitle;

    /**
     * Used to set whether the items are shown as single-choice options or as a plain list.
     */
    private boolean mOptionsVisible;

    /**
     * Used to set the cancel button of the dialog is displayed or not.
     */
    private boolean mCancelVisible;

    public interface OnCommonPickerSelected {
        void onItemSelected(int index);
    }

    /**
     * The framework uses this constructor when it recreates the fragment; items and callback are
     * gone then, so onCreate closes the dialog.
     */
    public CommonPickerDialog() {
        this(null, 0, null, null, false);
    }

    /**
     * Constructor
     *
     * @param items items to pick from
     * @param selectedPosition position of the checked item
     * @param callback select one of the items
     * @param title title of the dialog
     */
    public CommonPickerDialog( CharSequence[] items, int selectedPosition, OnCommonPickerSelected callback,
            String title, boolean optionsVisible ){
        mItems = items;
        mSelectedItem = selectedPosition;
        mCallback = callback;
        mDialogTitle = title;
        mOptionsVisible = optionsVisible;
        // This constructor always shows the cancel button.
        mCancelVisible = true;
    }

    /**
     * Common Picker Dialog constructor.
     *
     * @param items items to pick from
     * @param selectedPosition position of the checked item
     * @param callback select one of the items
     * @param title title of the dialog
     */
    public CommonPickerDialog( CharSequence[] items, int selectedPosition, OnCommonPickerSelected callback,
            String title, boolean optionsVisible, boolean cancelVisible ){
        mItems = items;
        mSelectedItem = selectedPosition;
        mCallback = callback;
        mDialogTitle = title;
        mOptionsVisible = optionsVisible;
        mCancelVisible = cancelVisible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mDialogTitle);
        if( mOptionsVisible ){
            // Shows radio buttons with mSelectedItem checked. In both modes a tap reports the
            // index and dismisses at once, with no confirm step.
            builder.setSingleChoiceItems(mItems, mSelectedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onItemSelected(which);
                    dialog.dismiss();
                }
            });
        }
        else{
            builder.setItems(mItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onItemSelected(which);
                    dialog.dismiss();
                }
            });
        }
        if( mCancelVisible ){
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel() rather than dismiss(), so cancel listeners run. The picker callback
                    // is not called.
                    dialog.cancel();
                }
            });
        }

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Touching outside also cancels without invoking the callback.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
