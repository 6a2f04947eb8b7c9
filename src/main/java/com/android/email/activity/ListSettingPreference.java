/*
 * Shows a list preference's choices in an EmailCommonDialog instead of the platform dialog.
 * Tapping an item records its index, runs onDialogClosed(true) to store the value, and then
 * dismisses the dialog. Cancel only dismisses, so the stored value is left as it was. When the
 * dialog is open during a state save, its bundle goes into SavedState, and on restore the dialog
 * is shown again from that bundle. setSoftEnabled(false) turns showDialog into a no-op while
 * leaving the preference enabled.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;

public class ListSettingPreference extends ListPreference {
    private int mWhichButton;

    private EmailCommonDialog mDialog;

    private boolean mSoftEnabled = true;
    private Context mContext;

    public ListSettingPreference(Context context) {
        super(context);
        this.mContext = context;
    }

    public ListSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setSoftEnabled(boolean enabled) {
        mSoftEnabled = enabled;
    }

    /**
     * Overriden to make the dialog an {@link EmailCommonDialog}.
     *
     * @see android.preference.Preference#showDialog(android.os.Bundle)
     */
    @Override
    protected void showDialog(Bundle state) {
        if (!mSoftEnabled) {
            return;
        }
        // Dismisses any earlier dialog before the field is replaced, so two dialogs are never left
        // open with only one still referenced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new EmailCommonDialog(mContext, 4);
        /**
         * Don't play a sound when the dialog is shown
         */
        mDialog.setSoundEffectOnShowEnabled(false);
        mDialog.setTitle(this.getDialogTitle().toString());
        // Starts at the current value's index. That index is -1 when the value is not among the
        // entry values, and onDialogClosed then stores nothing.
        mWhichButton = this.findIndexOfValue(this.getValue());
        mDialog.setSingleChoiceItems(this.getEntries(),
                this.findIndexOfValue(this.getValue()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mWhichButton = whichButton;
                        // Called directly because this dialog is not the one the base class
                        // manages, so the base class never reports its closing.
                        ListSettingPreference.this.onDialogClosed(true);
                        dialog.dismiss();
                    }
                });
        mDialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (state != null) {
            mDialog.onRestoreInstanceState(state);
        }

        mDialog.show();
    }

    /**
     * Stores the value of the chosen entry if the change listener accepts it.
     *
     * @see android.preference.ListPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Example: with entry values {"a","b","c"} and index 1 tapped, "b" is passed to the change
        // listener and saved only if the listener returns true. An index of -1 is skipped here.
        if (positiveResult && (mWhichButton >= 0) && (this.getEntryValues() != null)) {
            String value = this.getEntryValues()[mWhichButton].toString();
            if (this.callChangeListener(value)) {
                this.setValue(value);
            }
        }
    }

    /**
     * Dismisses the dialog so that its window isn't leaked.
     */
    @Override
    public void onActivityDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Snapshot the Dialog's current state.
     *
     * @see DialogPreference#onSaveInstanceState()
     * @see Preference#onSaveInstanceState()
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // With no open dialog there is nothing extra to keep, so the base state is returned
        // unchanged.
        if (mDialog == null || !mDialog.isShowing()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.isDialogShowing = true;
        myState.dialogBundle = mDialog.onSaveInstanceState();
        return myState;
    }

    /**
     * Restore the Dialog's current state.
     *
     * @see DialogPreference#onRestoreInstanceState(Parcelable)
     * @see Preference#onRestoreInstanceState(Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Uses an exact class match rather than instanceof, so only states built by
        // onSaveInstanceState here are unpacked.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.isDialogShowing) {
            // Re-opens the dialog with its saved bundle, which showDialog hands to the new dialog
            // before showing it.
            showDialog(myState.dialogBundle);
        }
    }

    /**
     * A Preference's state must be saved as a {@link Parcelable}.
     */
    private static class SavedState extends Preference.BaseSavedState {
        /**
         * Required field that makes Parcelables from a Parcel
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        /**
         * Whether or not the dialog is showing
         */
        boolean isDialogShowing;

        /**
         * The bundle carrying the state of the Dialog
         */
        Bundle dialogBundle;

        public SavedState(Parcel source) {
            super(source);
            // Reads back in the same order writeToParcel writes, the flag as 1 or 0 and then the
            // bundle; changing one order means changing the other.
            isDialogShowing = (source.readInt() == 1);
            dialogBundle = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(isDialogShowing ? 1 : 0);
            dest.writeBundle(dialogBundle);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
