/*
 * Email-only step of account setup. It clears any password in SetupData and validates the address
 * as it is typed. Next, Advanced setup and the keyboard Done action lead to onNext, which fills
 * the shared SetupData account and moves it to AUTO_SETUP. onNext does nothing in demo mode or
 * without connectivity. Tapping the extended_logs view five times toggles protocol logging.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.pim.contacts.Rfc822Validator;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.AccountManagerHelper;
import com.amazon.pim.platform.widget.PlatButton;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

public class AccountSetupBasicWithoutPasswordFragment extends AccountSetupBasicFragment implements View.OnClickListener {
    private static final int HEADER_CLICKS_FOR_ENHANCED_LOGGING = 5;
    public static final String TAG = AccountSetupBasicWithoutPasswordFragment.class.getName();
    private String mEmailFormatError;
    private String mEmptyEmailError;
    /**
     * Taps counted since the last toggle or since onActivityCreated.
     */
    private int mHeaderClicks = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new activity starts the tap count from zero.
        resetEnhancedLoggingCounter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Logging.log("Email", "onCreateView");
        }
        // The service controller is started every time the view is created.
        AccountSetupUtils.startServiceController(getActivity());
        View rootView = inflater.inflate(R.layout.account_setup_basics, container, false);
        rootView.findViewById(R.id.extended_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSetupBasicWithoutPasswordFragment.this.toggleExhancedLogging();
            }
        });
        this.mEmailView = (EditText) rootView.findViewById(R.id.account_email);
        this.mEmailView.addTextChangedListener(this);
        // Done is the editor action, so the check for 6 in the listener below matches it; the
        // extract UI is turned off.
        this.mEmailView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == 6) {
                    AccountSetupBasicWithoutPasswordFragment.this.onNext();
                    handled = true;
                }
                return handled;
            }
        });
        this.mNextButton = (PlatButton) rootView.findViewById(R.id.setup_account);
        this.mNextButton.setOnClickListener(this);
        ((PlatButton) rootView.findViewById(R.id.cancel)).setOnClickListener(this);
        this.mAdvancedSetupButton = rootView.findViewById(R.id.advanced_setup);
        this.mAdvancedSetupButton.setOnClickListener(this);
        this.mEmptyEmailError = getString(R.string.account_setup_names_email_empty_error);
        this.mEmailFormatError = getString(R.string.email_format_error);
        onEnableProceedButtons(false, null);
        String userName = SetupData.getEmailAddress();
        if (userName != null) {
            this.mEmailView.setText(userName);
        }
        // This flow has no password field, so any password left in SetupData is replaced with an
        // empty string.
        SetupData.setPassword("");
        if (savedInstanceState == null) {
            this.mEmailView.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mNextButton.setEnabled(true);
        // Every resume overwrites the field with the address stored in SetupData, discarding
        // unsaved edits.
        this.mEmailView.setText(SetupData.getEmailAddress());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, an empty field gives the empty-email error, "abc" gives the format error,
        // and a valid address enables the buttons with no error.
        boolean isValidEmail = Rfc822Validator.isValidAddress(getEmail());
        String error = null;
        if (!Utility.isTextViewNotEmpty(this.mEmailView)) {
            error = this.mEmptyEmailError;
        } else if (!isValidEmail) {
            error = this.mEmailFormatError;
        }
        onEnableProceedButtons(isValidEmail, error);
        if (isValidEmail) {
            this.mEmailView.setError(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.advanced_setup:
                PimMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.ACCOUNT_SETUP, EmailMetricsLoggingHelper.Events.ACCOUNT_SETUP_ADVANCED);
                // init(0) runs before the manual flag is set and before onNext reads
                // SetupData.getAccount().
                SetupData.init(0);
                SetupData.setManualSetup(true);
                onNext();
                return;
            case R.id.cancel:
                getActivity().onBackPressed();
                return;
            case R.id.setup_account:
                SetupData.init(0);
                SetupData.setManualSetup(false);
                onNext();
                return;
            default:
                return;
        }
    }

    private void onNext() {
        // Checks run in order and stop at the first failure, so demo mode and connectivity are
        // consulted only for a valid address.
        if (InputValidator.isEmailValid(getActivity(), this.mEmailView, true) && !this.mDemoModeHelper.isDemo() && ConnectionUtils.checkConnectivity(getActivity(), true)) {
            Account account = SetupData.getAccount();
            String email = getEmail();
            account.setEmailAddress(email);
            String senderName = AccountManagerHelper.getInstance(getActivity()).getAmazonUserName();
            // Only a null or zero-length name falls back to the address; a name made of spaces is
            // kept.
            if (TextUtils.isEmpty(senderName)) {
                senderName = email;
            }
            account.setSenderName(senderName);
            account.setDisplayName(AccountSettingsUtils.getDefaultAccountName(getActivity(), email));
            SetupData.setEmailAddress(email);
            SetupData.setState(SetupData.SetupState.AUTO_SETUP);
            // Next stays disabled until onResume enables it again.
            this.mNextButton.setEnabled(false);
        }
    }

    private void resetEnhancedLoggingCounter() {
        this.mHeaderClicks = 0;
    }

    // Repeated clicks on the header toggle protocol logging
    private void toggleExhancedLogging() {
        // Taps one to four only count. The fifth flips the stored protocol-logging flag, applies
        // it with updateLoggingFlags, toasts and logs the new state, then resets the count.
        this.mHeaderClicks++;
        if (this.mHeaderClicks >= 5) {
            Context context = getActivity();
            Preferences preferences = Preferences.getPreferences(context);
            boolean oldValue = preferences.getEnableProtocolLogging();
            preferences.setEnableProtocolLogging(!oldValue);
            Email.updateLoggingFlags(context);
            int messageId = R.string.enhanced_loggin_on;
            if (oldValue) {
                messageId = R.string.enhanced_loggin_off;
            }
            Toast.makeText(context, context.getResources().getString(messageId), Toast.LENGTH_SHORT).show();
            Log.i(TAG, context.getResources().getString(messageId));
            this.mHeaderClicks = 0;
        }
    }
}
