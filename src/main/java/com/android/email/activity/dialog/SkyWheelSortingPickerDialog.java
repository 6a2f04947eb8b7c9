package com.android.email.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.email.R;

/**
 * A dialog that prompts the user for the email sort. The user can adjust the type and the order,
 * and can be notified of the user's selection.
 */
public class SkyWheelSortingPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * The callback interface used to indicate the user is done filling in the type
     * (pressed the OK button).
     */
    public interface OnSortSetListener {

        /**
         * @param view The view associated with this listener.
         * @param mainType The main type that was set.
         * @param subType The sub type that was set.
         */
        void onSortSet(SkyWheelSortingPicker view, int mainType, int subType);
    }

    /**
     * Static, so it is shared by every dialog in the process; it remembers the last account so
     * reopening for the same account keeps the given key.
     */
    private static long mPreviousAccountId = -1;

    private final SkyWheelSortingPicker mSortPicker;

    private final OnSortSetListener mCallback;

    // MainType
    private int mCurrentMainType = 0;

    // SubType
    private int mCurrentSubType = 0;

    private boolean mIsEasAccount = false;

    private boolean mIsCombinedAccount = false;

    /**
     * @param context Parent.
     * @param theme The theme to apply to this dialog.
     * @param callBack How parent is notified.
     */
    public SkyWheelSortingPickerDialog(Context context,
            int theme,
            OnSortSetListener callBack) {
        super(context, theme);
        mCallback = callBack;

        setIcon(0);
        setTitle(context.getString(R.string.dialog_sorting_title));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.email_time_set), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.email_time_cancel),
                this);


        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sorting_dialog, null);
        setView(view);
        mSortPicker = (SkyWheelSortingPicker) view.findViewById(R.id.sorting);
    }

    /**
     * @param context Parent.
     * @param theme The theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param initialKey The key of the sort to show.
     * @param isEasAccount Indicates if the account is eas account.
     */
    public SkyWheelSortingPickerDialog(Context context,
            int theme,
            OnSortSetListener callBack,
            int initialKey,
            long accountId,
            boolean isEasAccount) {
        // initialKey packs the sub type in bit 0 and the main type in the bits above it. For
        // example, key 9 gives main 4 and sub 1.
        this(context, theme, callBack);

        // When an account switch happens, the old key will be incorrect for the new account,
        // so reset it to the default value for the newly selected account.
        if (accountId != mPreviousAccountId) {
            initialKey = 0;
            mPreviousAccountId = accountId;
        }

        // For a combined account, main types from 4 up shift down by one to match the shorter
        // combined list. Key 10 gives main 5, shown as index 4. tryNotifyTimeSet reverses this.
        mCurrentMainType = initialKey >> 1;
        if (accountId < 0) {
            mIsCombinedAccount = true;
            if (mCurrentMainType >= 4) {
                mCurrentMainType = mCurrentMainType - 1;
            }
        }
        mCurrentSubType = initialKey & 1;
        mIsEasAccount = isEasAccount;
        mIsCombinedAccount = accountId < 0 ? true : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed window size in pixels, not scaled by screen density.
        getWindow().setLayout(1026, 919);
    }

    @Override
    protected void onStart() {
        // Pushes the starting values into the picker every time the dialog starts.
        mSortPicker.setInitValue(mCurrentMainType, mCurrentSubType, mIsCombinedAccount, mIsEasAccount);
    }

    /**
     * Both buttons dismiss the dialog, but only the positive button reports the selection.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            tryNotifyTimeSet();
        }
        dismiss();
    }

    private void tryNotifyTimeSet() {
        if (mCallback != null) {
            // Focus is cleared before the values are read.
            mSortPicker.clearFocus();
            int mainType = mSortPicker.getCurrentMainType();
            // Undoes the constructor's shift: combined index 4 is reported as main type 5.
            if (mIsCombinedAccount && mainType >= 4) {
                mainType = mainType + 1;
            }
            mCallback.onSortSet(mSortPicker, mainType,
                    mSortPicker.getCurrentSubType());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSortPicker.clearFocus();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
