/*
 * Edits a text setting through an EmailCommonDialog in place of the stock EditTextPreference
 * dialog, with an optional minimum and maximum input length read from XML attributes. showDialog
 * builds a new dialog each time and attaches a text watcher, an OK button, a Cancel button and a
 * cancel listener, and each of these paths ends in onDialogClosed. Only the OK path reports the
 * new text to the change listener and stores it. While the dialog is open, the preference's saved
 * state carries the dialog's Bundle, and restoring that state opens the dialog again.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;

public class EditSettingTextPreference extends EditTextPreference {
    /**
     * Replaced on every showDialog call, and shared with the watcher and the click listeners,
     * which always act on the newest dialog.
     */
    private EmailCommonDialog mDialog;
    private Context mContext;
    private TextWatcher mWatcher;
    /**
     * Minimum trimmed input length that enables the dialog's button 0. With 0, any text, empty
     * included, enables it.
     */
    private int mMinTextLength = 0;
    /**
     * Maximum input length. A value of 0 or less means no limit, and -1 is passed to the dialog in
     * that case.
     */
    private int mMaxTextLength = 0;

    public EditSettingTextPreference(Context context) {
        super(context);
        // Re-checks the length after every edit, using trimmed text. With mMinTextLength 3, the
        // input "  ab " trims to "ab" (length 2), so button 0 is disabled.
        mWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    String input = s.toString().trim();
                    mDialog.getButton(0).setEnabled(input.length() >= mMinTextLength);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
        };
        // A null attribute set makes init fall back to zero limits.
        init(context, null);
    }
    
    public EditSettingTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same watcher as in the one-argument constructor.
        mWatcher = new TextWatcher() {
               public void afterTextChanged(Editable s) {
                    String input = s.toString().trim();
                    mDialog.getButton(0).setEnabled(input.length() >= mMinTextLength);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
        };
        init(context, attrs);
    }

    public EditSettingTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same watcher as in the other constructors.
        mWatcher = new TextWatcher() {
              public void afterTextChanged(Editable s) {
                    String input = s.toString().trim();
                    mDialog.getButton(0).setEnabled(input.length() >= mMinTextLength);
                }

               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
               }
        };
        init(context, attrs);
    }
    
    private void init(Context cont, AttributeSet attrs) {
        mContext = cont;
        if (attrs != null) {
            // Attribute index 0 gives the minimum and index 1 the maximum, and both default to 0
            // when not set in XML.
            TypedArray ar = mContext.obtainStyledAttributes(attrs, R.styleable.EditSettingTextPreference);
            mMinTextLength = ar.getInt(0, 0);
            mMaxTextLength = ar.getInt(1, 0);
            ar.recycle();
        } else {
            mMinTextLength = 0;
            mMaxTextLength = 0;
        }

    }
    
    @Override
    protected void showDialog(Bundle state) {
        // An already open dialog is closed first, so only one dialog shows and mDialog never
        // points to a stale one that is still on screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new EmailCommonDialog(mContext, 1);
        mDialog.setSoundEffectOnShowEnabled(false);
        mDialog.setTitle(this.getDialogTitle().toString());
        String text = this.getText();
        mDialog.setEditText(null, text != null ? this.getText() : "");
        // For example, an mMaxTextLength of 20 is passed as 20, while 0 is passed as -1.
        mDialog.setEditCtrl(mMaxTextLength > 0 ? mMaxTextLength : -1, false);
        mDialog.addTextChangedListener(mWatcher);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
               onDialogClosed(false);
            }
            
        });
        mDialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: onDialogClosed reads mDialog's text and reports it to the
                // listener before setText stores it. The text is stored whatever the listener
                // returns.
                mDialog.dismiss();
                onDialogClosed(true);
                setText(mDialog.getEditText());
            }
        });
        mDialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogClosed(false);
            }
            
        });
        // A Bundle saved by onSaveInstanceState restores the dialog's contents before it is shown.
        if (state != null) {
            mDialog.onRestoreInstanceState(state);
        }
        mDialog.show();
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only a positive close reaches the listener. The cancel and negative paths pass false and
        // change nothing.
        if (positiveResult) {
            this.getOnPreferenceChangeListener().onPreferenceChange( 
                    this, mDialog.getEditText().toString());
        }
    }
    
    @Override
    public void onActivityDestroy() {
        // Closes an open dialog when the hosting activity is destroyed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Extra state is written only while the dialog is on screen. Otherwise the parent's state
        // is returned unchanged.
        if (mDialog != null && mDialog.isShowing()) {
            final SavedState myState = new SavedState(superState);
            myState.isDialogShowing = true;
            myState.dialogBundle = mDialog.onSaveInstanceState();
            return myState;
        }
        return superState;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class check: any state that is not this SavedState, including null, goes
        // straight to the parent.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Reopens the dialog with its saved Bundle, so the user's unfinished input comes back.
        if (myState.isDialogShowing) {
            showDialog(myState.dialogBundle);
        }
    }
    
    /**
     * Holds the parent's state plus the dialog flag and Bundle. The fields are read in the same
     * order writeToParcel writes them: the flag as an int, then the Bundle.
     */
    private static class SavedState extends BaseSavedState {
        boolean isDialogShowing;
        Bundle dialogBundle;

        public SavedState(Parcel source) {
            super(source);
            isDialogShowing = source.readInt() == 1;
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

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = 
            new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
