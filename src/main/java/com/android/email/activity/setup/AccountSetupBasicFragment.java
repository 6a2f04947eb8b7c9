package com.android.email.activity.setup;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.amazon.pim.platform.DemoModeHelper;
import com.amazon.pim.platform.api.DemoModeInterface;
import com.amazon.pim.platform.widget.PlatButton;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.util.SetupUtils;

/**
 *  Base class for the first screen of the account setup flow, where the user enters an
 *  email address.
 */
public class AccountSetupBasicFragment extends Fragment implements TextWatcher {
    /**
     * Common mistype at position 0 and its correction at position 1.
     */
    private static final String[] EMAIL_MISTYPE_DOTCOM = { "..com", ".com" };

    private float mAdvancedSetupButtonAlpha;
    protected EditText mEmailView;
    protected PlatButton mNextButton;
    protected View mAdvancedSetupButton;
    protected DemoModeInterface mDemoModeHelper;
    private String mNextActionString;
    private String mManualSetupActionString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(getActivity());
        final Resources res = getResources();
        // A percentage resource converted to an alpha between 0 and 1. For example, 40 becomes
        // 0.4f.
        mAdvancedSetupButtonAlpha =
                res.getInteger(R.integer.advanced_setup_link_disabled_alpha_percent) / 100.0f;
        mNextActionString = res.getString(R.string.next_action);
        mManualSetupActionString = res.getString(R.string.tte_advanced_setup_button);
        mDemoModeHelper = DemoModeHelper.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(), getTitle());
    }

    @Override
    public void onPause() {
        // The address is stored on every pause, so it is kept when leaving this screen.
        SetupData.setEmailAddress(getEmail());
        super.onPause();
    }

    /**
     * Empty hooks, so subclasses can override only what they need.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected String getTitle() {
        return getString(R.string.account_setup_actionbar_title);
    }

    /**
     * Apply the button enabled/focusable parameters to all buttons used in the basics flow.
     * @param enableCustom whether the proceed buttons may be enabled
     * @param message an accessibility message to read if buttons aren't enabled
     */
    protected void onEnableProceedButtons(final boolean enableCustom, final String message) {
        // Don't allow proceeding if running a Demo.
        final boolean enabled = enableCustom && !mDemoModeHelper.isDemo();
        mNextButton.setEnabled(enabled);
        mNextButton.setFocusable(enabled);

        final String nextMessage, manualSetupMessage;
        // The message is prefixed only when the caller disables and supplies text, e.g. "Invalid
        // address, Next". Demo mode alone disables the buttons with the plain description.
        if (enableCustom || TextUtils.isEmpty(message)) {
            nextMessage = mNextActionString;
            manualSetupMessage = mManualSetupActionString;
        } else {
            nextMessage = message + ", " + mNextActionString;
            manualSetupMessage = message + ", " + mManualSetupActionString;
        }
        mNextButton.setContentDescription(nextMessage);
        mAdvancedSetupButton.setContentDescription(manualSetupMessage);
        mAdvancedSetupButton.setEnabled(enabled);
        mAdvancedSetupButton.setFocusable(enabled);
        mAdvancedSetupButton.setAlpha(enabled ? 1.0f : mAdvancedSetupButtonAlpha);
    }

    /**
     * Returns the trimmed email address. If it ends with a mistyped "..com", the field is
     * corrected afterwards.
     *
     * @return The trimmed email address, with a mistyped "..com" corrected.
     */
    protected String getEmail() {
        String email = mEmailView.getText().toString().trim();

        if (email.endsWith(EMAIL_MISTYPE_DOTCOM[0])) {
            final String corrected = email.replace(EMAIL_MISTYPE_DOTCOM[0], EMAIL_MISTYPE_DOTCOM[1]);
            mEmailView.post(new Runnable() {
                @Override
                public void run() {
                    mEmailView.setText(corrected);
                    mEmailView.setSelection(corrected.length());
                }
            });
            email = corrected;
        }
        return email;
    }
}
