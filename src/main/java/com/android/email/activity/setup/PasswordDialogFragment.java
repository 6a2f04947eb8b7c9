/*
 * Shows a non-cancelable dialog for entering a new account password, with a checkbox that shows or
 * hides the typed characters. The account is passed in through the fragment arguments, and the
 * target fragment supplies the preference whose shared preferences receive the encrypted password
 * on OK. After storing it, OK hands the plain password to the callback. The OK button is enabled
 * only while the field holds non-blank text: onResume sets the initial state, and a text watcher
 * updates it on every edit and shows a length-limit toast.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.util.EmailToast;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

public class PasswordDialogFragment extends DialogFragment {
    private static final String ARG_ACCOUNT = "account";

    /**
     * Read from the fragment arguments, so each instance keeps its own account across recreation.
     */
    private Account mAccount = null;

    /**
     * Assigned in onCreateDialog; the watcher and onResume expect it to be set by then.
     */
    private EditText mPasswordView;
    private LinearLayout mCheckBoxLayout;
    private CheckBox mPasswordCheckBox;
    /**
     * Length limit handed to the toast helper on each text change.
     */
    private static int EDIT_TEXT_POPUP_MAX_LENGTH = 320;

    /**
     * The target fragment must be a PreferenceFragment that has an "account_password" preference,
     * because the OK handler casts it and looks that key up.
     */
    public static PasswordDialogFragment newInstance(AccountSettingsFragment targetFragment,
            Account account) {
        PasswordDialogFragment passwordDialogFragment = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);
        passwordDialogFragment.setArguments(args);
        passwordDialogFragment.setTargetFragment(targetFragment, 0);
        return passwordDialogFragment;
    }

    /**
     * Default callback with an empty body, so OK can call mCallback without a null check when no
     * callback was set.
     */
    private static class EmptyCallback implements Callback {
        public final static Callback INSTANCE = new EmptyCallback();

        @Override
        public void onValidatePassword(String newPw) { }
    }

    private Callback mCallback = EmptyCallback.INSTANCE;
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onValidatePassword(String newPw);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Bundle args = getArguments();
        if (args != null) {
            mAccount = args.getParcelable(ARG_ACCOUNT);
        }
        View mDialogMainView = LayoutInflater.from(getActivity()).inflate(
                R.layout.account_password_checkbox_layout, null);

        mPasswordView = (EditText) mDialogMainView.findViewById(R.id.account_password_editText);
        mCheckBoxLayout = (LinearLayout) mDialogMainView.findViewById(
                R.id.account_require_login_checkbox_layout);
        mCheckBoxLayout.setSoundEffectsEnabled(false);
        mPasswordCheckBox = (CheckBox) mDialogMainView.findViewById(R.id.show_password_checkbox);
        mPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved first because changing the input type can move the
                // selection, and it is restored afterwards.
                int selectionStart = 0;
                int inputType = 0;
                inputType = mPasswordView.getInputType();
                selectionStart = mPasswordView.getSelectionStart();
                if (isChecked) {
                    // The mask check leaves the input type unchanged when it already matches the
                    // checkbox state.
                    if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                            != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        mPasswordView.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                } else {
                    if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                            == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        mPasswordView.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
                mPasswordView.setSelection(selectionStart);
                mPasswordView.invalidate();
            }
        });

        mPasswordView.addTextChangedListener(mAccountPasswordTextWatcher);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(mDialogMainView)
                .setTitle(context.getString(R.string.account_setup_basics_password_label))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.okay_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newPassword = mPasswordView.getText().toString();
                                EditTextPreference mAccountPassword = (EditTextPreference)
                                        ((PreferenceFragment) getTargetFragment())
                                        .findPreference("account_password");
                                // With no account in the arguments, OK stores nothing and does not
                                // call the callback.
                                if (mAccount != null) {
                                    SharedPreferences preferences = mAccountPassword
                                            .getPreferenceManager().getSharedPreferences();
                                    // The encrypted text is saved under the same key as the
                                    // preference, and commit writes it before the callback runs,
                                    // so the callback can read the stored value.
                                    preferences.edit()
                                            .putString("account_password",
                                                    AESEncryptionUtil.AESEncryption(newPassword))
                                            .commit();
                                    mCallback.onValidatePassword(newPassword);
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create();

        // The keyboard is forced open in portrait and kept hidden in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPasswordView != null) {
            // An empty field disables OK; otherwise the button keeps whatever state the text
            // watcher last gave it.
            if (mPasswordView.length() == 0) {
                ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            }
        } else {
            ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Holds the last length toast so it can be canceled before the next one appears, which stops
     * toasts from stacking while typing.
     */
    private Toast mToast;
    private TextWatcher mAccountPasswordTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mToast != null) {
                mToast.cancel();
            }
            // The helper may return null, in which case no toast is shown on this change.
            mToast = EmailToast.maxTextToastPopup(s, start, before, count,
                    EDIT_TEXT_POPUP_MAX_LENGTH, mPasswordView, getActivity());
            if (mToast != null) {
                mToast.show();
            }
            setChangeStatusPositiveButton(s);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables OK only when the text has something other than surrounding whitespace: "   "
     * disables it, while " a " enables it. The newline replacement runs after trim and does not
     * change this result.
     */
    private void setChangeStatusPositiveButton(CharSequence s) {
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            String mText = s.toString().trim().replaceAll("\n", " ");
            if (TextUtils.isEmpty(mText)) {
                dlg.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dlg.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }
}
