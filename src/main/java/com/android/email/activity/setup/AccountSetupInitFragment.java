/*
 * Collects an email address on the first account-setup screen, checks it as the user types, and
 * starts automatic or manual setup. onCreateView notifies ServiceController that an account is
 * being added. It then wires the address field and three buttons and restores any address already
 * held in SetupData. onPause and onResume keep that address in SetupData. The Done key, the next
 * button and the advanced button all reach onNext. onNext fills the setup account and sets the
 * auto-setup state, but only when the address passes InputValidator and the connectivity check.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.AccountManagerHelper;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.service.ServiceController;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;

/**
 * Prompts the user for the email address and starts the account setup,
 * either automatic or manual.
 */
public class AccountSetupInitFragment extends Fragment implements TextWatcher, View.OnClickListener {

    public static final String TAG = "AccountSetupInitFragment";

    private TextView mTitleTextView;
    private EditText mEmailView;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", "AccountSetupBasicFragment onCreateView");
        }

        // Tells the service controller that an account is being added.
        Activity activity = getActivity();
        Intent intent = new Intent(activity, ServiceController.class);
        intent.setAction("com.android.email.ADD_ACCOUNT");
        // This runs on every view creation, so a recreated view sends the ADD_ACCOUNT action
        // again.
        activity.startService(new Intent(intent));

        View view = inflater.inflate(R.layout.account_setup_basics, container, false);

        mTitleTextView = (TextView) view.findViewById(R.id.title);

        mEmailView = (EditText) view.findViewById(R.id.account_email);
        // An empty or malformed address gets an error only when focus leaves the field. Regaining
        // focus clears the error only if the field is empty, so a bad entry keeps its error until
        // afterTextChanged finds the text valid.
        mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String email = getEmail();
                if (!hasFocus) {
                    // focus lost
                    if (!isValidEmail(email)) {
                        mEmailView.setError(getString(R.string.email_format_error));
                    }
                } else {
                    // focus gained
                    if (email.isEmpty()) {
                        mEmailView.setError(null);
                    }
                }
            }
        });

        // The watcher must be added before the restoring setText further down, so that the
        // restored text passes through afterTextChanged.
        mEmailView.addTextChangedListener(this);
        mEmailView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true consumes only the Done action; any other action returns false and falls
        // through to the default handling.
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Proceed to next screen.
                    onNext();
                    return true;
                }
                return false;
            }
        });
        // Updates the title
        mTitleTextView.setText(R.string.account_setup_actionbar_title);

        mNextButton = (Button) view.findViewById(R.id.setup_account);
        mNextButton.setOnClickListener(this);
        Button button = (Button) view.findViewById(R.id.cancel);
        button.setOnClickListener(this);
        view.findViewById(R.id.advanced_setup).setOnClickListener(this);

        // The buttons start disabled. Restoring a valid saved address below fires
        // afterTextChanged, which enables them again.
        onEnableProceedButtons(false);

        // Restore the email address entered earlier in the setup, if any.
        String emailAddress = SetupData.getEmailAddress();
        if (emailAddress != null) {
            mEmailView.setText(emailAddress);
        }
        // Clears any password left from an earlier pass through setup.
        SetupData.setPassword("");

        return view;

    }

    private static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onPause() {
        // The trimmed address is saved here so that onResume and a recreated view can restore it.
        SetupData.setEmailAddress(getEmail());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the text fires afterTextChanged again, so the button state follows whatever
        // address SetupData holds.
        mEmailView.setText(SetupData.getEmailAddress());
    }

    /*
     * TextWatcher
     */
    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit. An invalid address disables the buttons but adds no error;
        // the error is added only on focus loss.
        boolean enabled = isValidEmail(getEmail());
        onEnableProceedButtons(enabled);
        if (enabled) {
            // Drop any error now that fields are edited properly
            mEmailView.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /*
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The cancel button behaves like the back button
                getActivity().onBackPressed();
                break;
            case R.id.advanced_setup:
                PimMetricsLoggingHelper.incrementCounter(
                        EmailMetricsLoggingHelper.Components.ACCOUNT_SETUP,
                        EmailMetricsLoggingHelper.Events.ACCOUNT_SETUP_ADVANCED);

                // The advanced button also logs a metrics counter, then reuses the same onNext
                // path as automatic setup, differing only in the manual flag.
                SetupData.init(0);
                SetupData.setManualSetup(true);
                onNext();
                break;
            case R.id.setup_account:
                SetupData.init(0);
                SetupData.setManualSetup(false);
                onNext();
                break;
        }
    }

    private void onNext() {
        Context context = getActivity();

        // When either check fails, the method returns without touching the account or SetupData.
        if (InputValidator.isEmailValid(context, mEmailView, true)) {
            String email = getEmail();
            if (ConnectionUtils.checkConnectivity(getActivity(), true)) {
                // Fill in the account from the email address and move on to auto setup.
                Account account = SetupData.getAccount();
                account.setEmailAddress(email);
                String amazonUserAlias =
                        AccountManagerHelper.getInstance(context).getAmazonUserName();
                if (TextUtils.isEmpty(amazonUserAlias)) {
                    amazonUserAlias = email;
                }
                account.setSenderName(amazonUserAlias);
                account.setDisplayName(AccountSettingsUtils.getDefaultAccountName(context, email));
                // The address is stored again so that SetupData matches the address just written
                // into the account.
                SetupData.setEmailAddress(email);
                SetupData.setState(SetupData.SetupState.AUTO_SETUP);
            }
        }
    }

    /**
     * Enables or disables the proceed buttons.
     */
    private void onEnableProceedButtons(boolean enabled) {
        mNextButton.setEnabled(enabled);
        // Turning focusability off together with enabled keeps a disabled button out of keyboard
        // focus traversal.
        mNextButton.setFocusable(enabled);
    }

    private String getEmail() {
        // Trimming means that surrounding spaces never reach validation, SetupData or the account.
        return mEmailView.getText().toString().trim();
    }

}
