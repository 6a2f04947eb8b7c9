/*
 * Builds and shows an AlertDialog with one text field for entering a name, then reports the result
 * through Callback. The constructor stores the title, default text and caller extras, and show()
 * builds a fresh dialog with createDialog. A length filter caps input at NAMES_TEXT_MAX_LENGTH
 * characters and shows a toast when input overflows. A TextWatcher enables OK only for non-blank
 * text that does not contain the optional filter string; in rename mode it also keeps OK disabled
 * while the text still equals the default. OK and Cancel both pass the caller's extras back
 * unchanged, and dismissing the dialog clears the stored activity.
 */
package com.android.email.activity.messagelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.MailboxListFragment;

/**
 * module class for Input mailbox name.
 */
public class NameInputDialog {

    private String mTitle = null;
    private String mSubtitle = null;
    private String mDefaultString = null;

    // upper limit of the name length (in characters)
    private static int NAMES_TEXT_MAX_LENGTH = 50;
    /**
     * Used to inflate the layout, build the dialog and look up services; set to null once the
     * dialog is dismissed.
     */
    Activity mActivity = null;
    private Dialog mDialog;
    /**
     * Substring that disables OK while it appears anywhere in the text. Null turns this check off.
     */
    private String mFilter = null;
    /**
     * String input completion callback interface.
     */
    public static interface Callback {
        /**
         * called when OK button is pushed.
         * @param inputStr String that was inputted in the dialog.
         * @param extras The data given earlier in the constructor.
         */
        void onInputFinished(String inputStr, Bundle extras);

        /**
         * called when Cancel button is pushed.
         * @param extras The data given earlier in the constructor.
         */
        void onCanceled(Bundle extras);
    }

    private final Callback mCallback;

    private Bundle mExtras = null;

    /**
     * Constructor
     * @param activity activity which instanciate this.
     * @param callback callback method called when OK or Cancel button is pushed.
     * @param title title of the dialog.
     * @param msg message of the dialog.
     * @param default_string default string inputted in the text box field of the dialog.
     * @param extras the extras from the calling activity.
     */
    public NameInputDialog(Activity activity, Callback callback, String title, String msg,
            String default_string, Bundle extras) {
        mCallback = callback;
        mExtras = extras;
        mTitle = title;
        mSubtitle = msg;
        mDefaultString = default_string;
        mActivity = activity;
    }

    /**
     * Show the dialog.
     */
    public void show() {
        mDialog = createDialog(null);
        mDialog.show();
    }

    public void dismiss() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void setFilterChar(String filter) {
        mFilter = filter;
    }

    /**
     * Adds a toast on top of the platform length cap, while the base class still does the actual
     * truncation.
     */
    public static class EmailLengthFilter extends InputFilter.LengthFilter {
        private Context mContext = null;
        private Toast mLimitToast = null;
        private final int mMax;
        public EmailLengthFilter(int max, Context context) {
            super(max);
            mMax = max;
            mContext = context;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            // Room left after this edit. Max 50, 48 existing chars, nothing replaced, 2 inserted
            // gives 0: both chars fit, so no toast shows.
            int keep = mMax - (dest.length() - (dend - dstart)) - (end - start);
            // Hides the previous toast on every edit, so repeated edits do not stack toasts.
            if (mLimitToast != null) {
               mLimitToast.cancel();
            }
            // Overflow example: max 50 with 49 existing characters and 3 pasted gives keep -2, so
            // the toast shows and the base filter keeps 1 of the 3.
            if (keep < 0) {
                mLimitToast = Toast.makeText(mContext.getApplicationContext(),
                            R.string.exceeded_maxlength, Toast.LENGTH_SHORT);
                mLimitToast.show();
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    }

    public Dialog createDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.folder_name, null);
        final EditText text = (EditText) v.findViewById(R.id.folder_name_text);
        if ( null != text ) {
            text.setText(mDefaultString);
            // Replaces any filters the layout set on the field with the single length filter.
            text.setFilters(new InputFilter[]{ new EmailLengthFilter(NAMES_TEXT_MAX_LENGTH, mActivity) });
        }
        text.selectAll();
        /* turn off input prediction */
        text.setPrivateImeOptions("inputType=PredictionOff");
        // Hides the soft keyboard when the field loses focus. The OK handler clears focus to
        // trigger this before the dialog goes away.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = InputMethodManager.peekInstance();
                    if (imm != null & text != null) {
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    }
                }
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setView(v);
        alert.setTitle(mTitle);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                if (mCallback != null) {
                    text.clearFocus();
                    // The callback receives the raw text, untrimmed, even though the OK check uses
                    // the trimmed length.
                    mCallback.onInputFinished(text.getText().toString(), mExtras);
                    dialog.dismiss();
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mCallback.onCanceled(mExtras);
                dialog.cancel();
            }
        });
        // The dialog is created before the watcher, so the watcher can reach its OK button.
        final AlertDialog d = alert.create();

        TextWatcher textwatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Examples: with filter "/", "a/b" disables OK. With no filter, "  " trims to length 0
            // and disables it, while "ab" enables it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().trim().length();
                if ((null != mFilter) && s.toString().contains(mFilter)) {
                    d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    if (length > 0) {
                        d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                    // In rename mode, keeping the original name or clearing the field also leaves
                    // OK disabled. This overrides the enable above.
                    if ( mExtras != null
                            && mExtras.getBoolean(MailboxListFragment.REQUEST_BUNDLE_RENAME)
                            && (s.toString().equals(mDefaultString)
                            || length == 0 || s.toString().equals(""))) {
                        if (null != d.getButton(AlertDialog.BUTTON_POSITIVE)) {
                            d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                }

            }

            public void afterTextChanged(Editable s) {
            }
        };

        // Added after setText, so the default text does not trigger the watcher.
        text.addTextChangedListener(textwatcher);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss( DialogInterface dialog) {
                mActivity = null;
            }
        });
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // In rename mode the field starts with the unchanged default name and the watcher
                // has not run yet, so OK is disabled here.
                if ( mExtras != null && mExtras.getBoolean( MailboxListFragment.REQUEST_BUNDLE_RENAME)) {
                    ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the soft keyboard on show and pans the window so the field stays
                // visible.
                d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
                if ((mActivity.getResources().getConfiguration().hardKeyboardHidden
                        == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0) == 0) {
                    imm.showSoftInputUnchecked(0, null);
                }
            }
        });
        return d;
    }

    /**
     * the dummy folder name length filter class.
     */
    private static class NameInputFilter implements InputFilter {
        NameInputDialog owner;
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                          int dstart, int dend) {
            // An insertion from an empty source, such as a deletion, is accepted unchanged.
            if (start == 0 && end == 0) return null;

            // Room left once the replaced range is removed, before counting the new text.
            int keep = NAMES_TEXT_MAX_LENGTH - (dest.length() - (dend - dstart));
            // With no room left, the whole insertion is rejected and an empty string is returned.
            if (keep <= 0) {
                if (owner.mToast == null) {
                    owner.mToast = Toast.makeText(
                            owner.mActivity
                        , owner.mActivity.getString( R.string.saveas_max_character, NAMES_TEXT_MAX_LENGTH)
                        , Toast.LENGTH_SHORT);
                } else {
                    // Reuses the existing toast and only updates its text, so one toast stays on
                    // screen.
                    owner.mToast.setText(
                            owner.mActivity.getString( R.string.saveas_max_character, NAMES_TEXT_MAX_LENGTH));
                }
                owner.mToast.show();
                return "";
            } else if (keep < end - start) {
                if (keep >= end - start) {
                    return null; // use source passed in
                } else {
                    try {
                        if (owner.mToast == null) {
                            owner.mToast = Toast.makeText(
                                    owner.mActivity
                                , owner.mActivity.getString(
                                        R.string.saveas_max_character, NAMES_TEXT_MAX_LENGTH)
                                , Toast.LENGTH_SHORT);
                        } else {
                            owner.mToast.setText(owner.mActivity.getString(
                                    R.string.saveas_max_character, NAMES_TEXT_MAX_LENGTH));
                        }
                        owner.mToast.show();
                        // Example: max 50, 47 existing characters and 5 pasted gives keep 3, so
                        // only the first 3 are inserted.
                        return source.subSequence(start, start + keep);
                    } catch (IndexOutOfBoundsException e) {
                        return "";
                    }
                }
            } else {
                // Returning null keeps the source text as typed.
                return null;
            }
        }
    };

    /**
     * Shared by NameInputFilter so that its overflow messages reuse one toast.
     */
    public Toast mToast = null;
}
