/*
 * Email-and-password step of account setup. Live validation of both fields enables the proceed
 * buttons or shows an error. Next, Advanced setup and the keyboard Done action all end in onNext.
 * onNext writes the entries into the shared SetupData and its Account, then moves SetupData to
 * AUTO_SETUP, or to INCOMING_CHECK when restoring. It also disables Next until onResume or the
 * controller's onCancel callback enables it again. The hide-password checkbox and a stored
 * preference decide whether the password is masked.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.pim.contacts.Rfc822Validator;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.widget.PlatButton;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.AccountSetupFragmentCallback;
import com.android.email.util.StringUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

public class AccountSetupBasicWithPasswordFragment extends AccountSetupBasicFragment implements View.OnClickListener, AccountSetupFragmentCallback {
    public static final String TAG = "AccountSetupBasicWithPasswordFragment";
    /**
     * Error texts are resolved once in onCreateView and handed to onEnableProceedButtons by
     * afterTextChanged.
     */
    private String mEmailFormatError;
    private String mEmptyPasswordError;
    private String mEnterEmailPasswordError;
    /**
     * Checked means the password is masked; its state is mirrored into the hide-password
     * preference.
     */
    private CheckBox mHidePasswordView;
    private EditText mPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Logging.log("Email", "AccountSetupBasicWithPasswordFragment onCreateView");
        }
        final Activity activity = getActivity();
        View rootView = inflater.inflate(R.layout.account_setup_basics, container, false);
        this.mEmailView = (EditText) rootView.findViewById(R.id.account_email);
        // During a restore the address cannot be edited, and the Advanced setup button is hidden
        // for the same case below.
        this.mEmailView.setEnabled(!SetupData.isRestore());
        rootView.findViewById(R.id.password_views).setVisibility(View.VISIBLE);
        this.mPasswordView = (EditText) rootView.findViewById(R.id.account_password);
        this.mHidePasswordView = (CheckBox) rootView.findViewById(R.id.hide_password);
        // A format error is shown only when focus leaves the field with an invalid address;
        // re-entering a field that is empty clears any stale error.
        this.mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String email = AccountSetupBasicWithPasswordFragment.this.getEmail();
                if (!hasFocus) {
                    if (!Rfc822Validator.isValidAddress(email)) {
                        AccountSetupBasicWithPasswordFragment.this.mEmailView.setError(AccountSetupBasicWithPasswordFragment.this.getString(R.string.email_format_error));
                    }
                } else if (email.isEmpty()) {
                    AccountSetupBasicWithPasswordFragment.this.mEmailView.setError(null);
                }
            }
        });
        // Both fields report to this fragment's afterTextChanged, so an edit in either one
        // re-evaluates the whole form.
        this.mEmailView.addTextChangedListener(this);
        final PasswordTransformationMethod passwordTransformationMethod = new PasswordTransformationMethod();
        this.mHidePasswordView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is read before the transformation is swapped and restored
                // afterwards, so toggling masking leaves the cursor where it was.
                int sel = AccountSetupBasicWithPasswordFragment.this.mPasswordView.getSelectionStart();
                AccountSettingsUtils.setTransformationMethod(activity, AccountSetupBasicWithPasswordFragment.this.mPasswordView, isChecked ? passwordTransformationMethod : null);
                Preferences.getPreferences(activity).setHidePasswordPreference(isChecked);
                AccountSetupBasicWithPasswordFragment.this.mPasswordView.setSelection(sel);
            }
        });
        this.mPasswordView.addTextChangedListener(this);
        this.mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // 6 is EditorInfo.IME_ACTION_DONE; any other action returns false so the default
                // editor handling still runs.
                if (actionId == 6) {
                    AccountSetupBasicWithPasswordFragment.this.onNext();
                    handled = true;
                }
                return handled;
            }
        });
        this.mNextButton = (PlatButton) rootView.findViewById(R.id.setup_account);
        this.mNextButton.setOnClickListener(this);
        ((PlatButton) rootView.findViewById(R.id.cancel)).setOnClickListener(this);
        this.mAdvancedSetupButton = rootView.findViewById(R.id.advanced_setup);
        this.mAdvancedSetupButton.setVisibility(SetupData.isRestore() ? View.GONE : View.VISIBLE);
        this.mAdvancedSetupButton.setOnClickListener(this);
        // These are loaded before the SetupData values are set below, because setText fires
        // afterTextChanged, which reads them.
        this.mEnterEmailPasswordError = getString(R.string.account_setup_username_password_toast);
        this.mEmptyPasswordError = getString(R.string.account_setup_names_password_empty_error);
        this.mEmailFormatError = getString(R.string.email_format_error);
        // Buttons start disabled; prefilling the fields below re-runs validation, which can enable
        // them.
        onEnableProceedButtons(false, null);
        String userName = SetupData.getEmailAddress();
        if (userName != null) {
            this.mEmailView.setText(userName);
        }
        String password = SetupData.getPassword();
        if (password != null) {
            this.mPasswordView.setText(password);
        }
        // Only on first creation; after recreation the restored focus is kept.
        if (savedInstanceState == null) {
            this.mPasswordView.requestFocus();
            AccessibilityManager am = (AccessibilityManager) activity.getSystemService("accessibility");
            if (am.isEnabled()) {
                // Posting defers the focus event until the view is attached, so accessibility
                // services announce the password field.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountSetupBasicWithPasswordFragment.this.mPasswordView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled here because onNext disables Next after handing the step off.
        this.mNextButton.setEnabled(true);
        Activity activity = getActivity();
        // When the preference says show, masking is removed directly. When it says hide, checking
        // the box applies the mask through its listener if the box was unchecked.
        if (!Preferences.getPreferences(activity).shouldHidePassword()) {
            AccountSettingsUtils.setTransformationMethod(activity, this.mPasswordView, null);
        } else {
            this.mHidePasswordView.setChecked(true);
        }
        // Registering as the fragment callback lets the controller call onCancel, which enables
        // Next again; nothing is registered when getInstance returns null.
        AccountSetupController passwordSetupController = AccountSetupController.getInstance();
        if (passwordSetupController != null) {
            passwordSetupController.setFragmentCallback(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, a valid address with an empty password gives the empty-password error and
        // disabled buttons. An invalid address with an empty password gives the combined message,
        // and an invalid address with a password gives the format error.
        boolean passwordNotEmpty = true;
        boolean validPassword = false;
        boolean validEmail = Rfc822Validator.isValidAddress(getEmail());
        if (!Utility.isTextViewNotEmpty(this.mPasswordView)) {
            passwordNotEmpty = false;
        } else {
            validPassword = true;
        }
        String errMesg = null;
        if (!validEmail) {
            if (!passwordNotEmpty) {
                errMesg = this.mEnterEmailPasswordError;
            } else {
                errMesg = this.mEmailFormatError;
            }
        } else if (!validPassword) {
            errMesg = this.mEmptyPasswordError;
        }
        // Buttons stay disabled whenever the address is invalid, even if a password was typed.
        if (!validEmail || !passwordNotEmpty) {
            validPassword = false;
        }
        onEnableProceedButtons(validPassword, errMesg);
        if (validEmail) {
            // Only a valid address clears the field error; an error set by the focus listener
            // stays while the address is invalid.
            this.mEmailView.setError(null);
        }
        // The spaces check runs after every edit of either field, not only the password.
        AccountSettingsUtils.checkPasswordSpaces(getActivity(), this.mPasswordView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.advanced_setup:
                PimMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.ACCOUNT_SETUP, EmailMetricsLoggingHelper.Events.ACCOUNT_SETUP_ADVANCED);
                // The manual flag is set before onNext, so the state chosen there carries it.
                SetupData.setManualSetup(true);
                onNext();
                return;
            case R.id.cancel:
                // Cancel goes through the activity's back handling rather than closing the
                // fragment directly.
                getActivity().onBackPressed();
                return;
            case R.id.setup_account:
                SetupData.setManualSetup(false);
                onNext();
                return;
            default:
                return;
        }
    }

    @Override
    protected String getTitle() {
        // Restore uses its own action-bar title; otherwise the base title is kept.
        return SetupData.isRestore() ? getString(R.string.account_setup_actionbar_restore_title) : super.getTitle();
    }

    private void onNext() {
        Context context = getActivity();
        // Because of &&, the password is validated only once the address passes.
        if (InputValidator.isEmailValid(context, this.mEmailView, true) && InputValidator.isPasswordValid(context, this.mPasswordView, true)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            // The keyboard is hidden only when an input method is active.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            String email = getEmail();
            String password = getPassword();
            // Special credentials open the debug settings instead of creating an account
            if ("d@d.d".equals(email) && "debug".equals(password)) {
                this.mEmailView.setText("");
                this.mPasswordView.setText("");
                AccountSettings.actionSettingsWithDebug(getActivity());
            } else if (ConnectionUtils.checkConnectivity(getActivity(), true)) {
                // The password is stored on both the restore and the new-account paths.
                SetupData.setPassword(password);
                Account account = SetupData.getAccount();
                if (SetupData.isRestore()) {
                    // A restore keeps the existing account and only sets its host password before
                    // moving to the incoming check.
                    AccountSetupUtils.setHostAuthPassword(getActivity(), account, password);
                    SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
                } else {
                    account.setEmailAddress(email);
                    String senderName = AccountManagerHelper.getInstance(context).getAmazonUserName();
                    // A null or whitespace-only user name falls back to the address; for example,
                    // a name of two spaces becomes the email.
                    if (StringUtils.trimToNull(senderName) == null) {
                        senderName = email;
                    }
                    account.setSenderName(senderName);
                    account.setDisplayName(AccountSettingsUtils.getDefaultAccountName(context, email));
                    SetupData.setEmailAddress(email);
                    SetupData.setState(SetupData.SetupState.AUTO_SETUP);
                }
                // Disabling Next blocks a second submission until onResume or onCancel enables it.
                // If the connectivity check fails, nothing is changed and Next stays enabled.
                this.mNextButton.setEnabled(false);
            }
        }
    }

    /**
     * The password as typed, leading and trailing spaces included.
     */
    private String getPassword() {
        return this.mPasswordView.getText().toString();
    }

    @Override
    public void onCancel() {
        // The button is null before onCreateView, and the callback may arrive after the fragment
        // is detached; both cases are skipped.
        if (this.mNextButton != null && isAdded()) {
            this.mNextButton.setEnabled(true);
        }
    }
}
