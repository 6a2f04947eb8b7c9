/*
 * Runs the manual server setup screen, where a radio group picks IMAP, POP3 or Exchange. A
 * ViewSwitcher toggles between the incoming panel and the Exchange panel, and an SMTP panel sits
 * beside them. Every panel reads from and writes to the receive and send HostAuth objects of the
 * account held in SetupData. Text watchers recompute cached validation flags that enable Next.
 * Next saves the edits, validates, checks connectivity, may warn about a username that differs
 * from the email address, and then moves SetupData to the duplicate-check state. Until a scheme is
 * picked once, an overlay hides the tabs and swallows touches.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.amazon.pim.platform.api.OnPlatCheckedChangeListener;
import com.amazon.pim.platform.widget.PlatButton;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.AccountSetupFragmentCallback;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.SetupUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public class AccountSetupAdvancedFragment extends Fragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AccountSetupFragmentCallback {

    public static final String TAG = "AccountSetupAdvanced";


    /**
     * Delay in milliseconds before the soft keyboard is requested for the server field.
     */
    private static final int INPUT_DELAY_MSECS = 200;

    // State
    private static final String STATE_KEY_USERNAME_EDITED = null;
    /**
     * Key under which onSaveInstanceState records whether the overlay is hidden.
     */
    private static final String HIDE_OVERLAY =
            "AdvancedSetup.HideOverlay";

    // Configuration/cached data
    private Context mContext;
    /**
     * Makes the first selectScheme call reset the default incoming port even though it passes
     * changePort false.
     */
    private boolean mFirstStart = true;

    private PlatButton mNextButton;
    private PlatButton mPreviousButton;
    private View mSecuritySettingsView;
    private RadioGroup mSchemeSelector;

    private TextWatcher mIncomingTextWatcher;
    /**
     * The incoming watcher is shared by the incoming and Exchange panels; this one serves only the
     * SMTP panel.
     */
    private TextWatcher mOutgoingTextWatcher;

    // Per-Service views helper
    AdvancedViewsContainer mOutgoingView;
    AdvancedViewsContainer mIncomingView;
    /**
     * Shown instead of mIncomingView when the service type is "eas"; getIncomingView picks between
     * the two.
     */
    AdvancedViewsContainer mExchangeView;
    // Switches between the incoming and the exchange settings views
    private ViewSwitcher mViewSwitcher;

    // Per-Service UI data/flags
    private String mServiceType;
    HostAuth mRecvAuth;
    HostAuth mSendAuth;
    // Validation status
    private boolean mIncomingValidated;
    /**
     * Cached validation results, refreshed by loadSettings and by the text watchers, that
     * validateFields combines.
     */
    private boolean mOutgoingValidated;
    /**
     * Only ever ORed with the active panel's flag, so once true it stays true and stops
     * selectScheme from rewriting the login.
     */
    private boolean mUsernameEdited;
    /**
     * Mirrors the overlay state set by hideOverlay; showSoftInput and onStart branch on it.
     */
    private boolean mHideOverlay;
    private View mAdvancedOverlay;
    private View mAdvancedTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        Account account = SetupData.getAccount();
        // This is the starting scheme; onCheckedChanged replaces it when the user picks another
        // radio button.
        mServiceType = account.getProtocol(mContext);
        mRecvAuth = account.getOrCreateHostAuthRecv(mContext);
        mSendAuth = account.getOrCreateHostAuthSend(mContext);

        if (savedInstanceState != null) {
            // Fetch the current edit state, in case it was modified before being recreated
            mUsernameEdited = savedInstanceState.getBoolean(STATE_KEY_USERNAME_EDITED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_setup_advanced_fragment, container, false);

        mIncomingView = new AdvancedViewsContainer();
        mOutgoingView = new AdvancedViewsContainer();
        mExchangeView = new AdvancedViewsContainer();

        // Which child is showing tells selectScheme whether the Exchange panel is active.
        mViewSwitcher = (ViewSwitcher) v.findViewById(R.id.advanced_setup_switcher);

        // Initialize views
        mPreviousButton = (PlatButton) UiUtilities.getView(v, R.id.previous);
        mSchemeSelector = (RadioGroup) UiUtilities.getView(v, R.id.scheme_picker);
        mNextButton = (PlatButton) UiUtilities.getView(v, R.id.next);
        mSecuritySettingsView = UiUtilities.getView(v, R.id.security_settings);

        mIncomingTextWatcher = newTextWatcher(true);
        mOutgoingTextWatcher = newTextWatcher(false);

        mAdvancedOverlay = UiUtilities.getView(v, R.id.advanced_setup_overlay);
        mAdvancedTabs = UiUtilities.getView(v, R.id.advanced_setup_tabs);

        // The overlay is skipped when the provider is already known or the user dismissed it
        // earlier in this setup.
        final boolean previouslyUsed = SetupData.hasKnownProvider()
                || SetupData.overlayDismissed();

        hideOverlay(previouslyUsed);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(), getString(R.string.account_setup_actionbar_title));
    }

    private void hideOverlay(boolean hideOverlay) {
        mHideOverlay = hideOverlay;
        if (hideOverlay) {
            // Restores full opacity so the tabs look fully shown once the overlay is gone.
            mAdvancedTabs.setAlpha(1f);
            mAdvancedOverlay.setOnTouchListener(null);
            UiUtilities.setVisibilitySafe(mAdvancedOverlay, View.GONE);
            UiUtilities.setVisibilitySafe(mAdvancedTabs, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(mAdvancedOverlay, View.VISIBLE);
            UiUtilities.setVisibilitySafe(mAdvancedTabs, View.GONE);
            // Consuming every touch on the visible overlay keeps taps from reaching the views
            // beneath it; hiding the overlay removes this listener.
            mAdvancedOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View v = getView();
        // Panels are re-bound on each start because they are looked up from the current fragment
        // view.
        mIncomingView.initView(mContext, v.findViewById(R.id.incoming_settings));
        mOutgoingView.initView(mContext, v.findViewById(R.id.outgoing_settings));
        mExchangeView.initView(mContext, v.findViewById(R.id.exchange_settings));

        addDoneListeners();

        mSecuritySettingsView.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPreviousButton.setOnClickListener(this);

        // Runs before loadSettings because it may switch panels and change mRecvAuth's login and
        // port, and the load must see those values.
        selectScheme(false);

        loadSettings();

        setHidePasswordListeners();

        // With the overlay hidden, the radio matching the service type is checked before the
        // listener is registered below, so on first start this check does not run
        // onCheckedChanged.
        if (mHideOverlay) {
            initSchemeSelector();
        } else {
            mSchemeSelector.requestFocus();
        }

        mSchemeSelector.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers added here are removed in onPause, so validation runs only while the screen is
        // resumed.
        addValidationTextWatchers();
        showSoftInput();
        AccountSetupController controller = AccountSetupController.getInstance();
        if (controller != null) {
            // Registers this fragment so the controller can call onCancel, which re-evaluates
            // Next.
            controller.setFragmentCallback(this);
        }
    }

    private void setHidePasswordListeners() {

        // One listener serves all three panels, so toggling in any panel stores the preference and
        // updates every password field the same way.
        OnPlatCheckedChangeListener hidePasswordListener = new OnPlatCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View compoundButton, boolean hidePasswordChecked) {
                Preferences.getPreferences(mContext).setHidePasswordPreference(hidePasswordChecked);
                mIncomingView.updatePasswordViewTransformation(hidePasswordChecked);
                mOutgoingView.updatePasswordViewTransformation(hidePasswordChecked);
                mExchangeView.updatePasswordViewTransformation(hidePasswordChecked);
            }
        };
        mIncomingView.setHidePasswordListener(hidePasswordListener);
        mOutgoingView.setHidePasswordListener(hidePasswordListener);
        mExchangeView.setHidePasswordListener(hidePasswordListener);
    }

    private void loadSettings() {
        mIncomingView.loadSettings(mServiceType, mRecvAuth);
        // The incoming and Exchange panels both load from mRecvAuth; only the one for the current
        // scheme is later saved back.
        mExchangeView.loadSettings(mServiceType, mRecvAuth);
        mOutgoingView.loadSettings("smtp", mSendAuth);

        // A first argument of false computes validity without exposing field errors; onNext passes
        // true to show them.
        mIncomingValidated = getIncomingView().validateFields(false, false);
        mOutgoingValidated = mOutgoingView.validateFields(false, true);

        evaluateNextButtonState();
    }

    private void addDoneListeners() {
        final AccountSetupViewUtils.DoneCallback doneCallback =
                new AccountSetupViewUtils.DoneCallback() {
                    @Override
                    public void onDone() {
                        onNext();
                    }
                };
        final TextView.OnEditorActionListener dismissImeOnDoneListener =
                AccountSetupViewUtils.createDoneListener(doneCallback);

        mOutgoingView.setOnEditorActionListener(dismissImeOnDoneListener,
                mOutgoingView.mServerView);
        mExchangeView.setOnEditorActionListener(dismissImeOnDoneListener,
                mExchangeView.mServerView);
    }

    private void evaluateNextButtonState() {
        // Text watchers can fire before the view exists or after the fragment is detached, so this
        // guard skips those calls.
        if (mNextButton == null || !isAdded()) {
            return;
        }
        mNextButton.setEnabled(validateFields());
    }

    protected boolean validateFields() {
        final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext, mServiceType);

        final boolean fieldsValid;
        // When the service does not use SMTP, an invalid outgoing panel does not block Next; when
        // it does, both flags must be true.
        if (info.usesSmtp) {
            fieldsValid = mIncomingValidated & mOutgoingValidated;
        } else {
            fieldsValid = mIncomingValidated;
        }
        return fieldsValid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes current edits into the HostAuth objects before the state bundle is saved.
        saveViewUpdatesToSettings();

        // Write out current "edit field has been modified" state
        outState.putBoolean(STATE_KEY_USERNAME_EDITED, mUsernameEdited);
        outState.putBoolean(HIDE_OVERLAY, mHideOverlay);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        removeValidationTextWatchers();;
        super.onPause();
    }

    private void addValidationTextWatchers() {
        addContainerListener(mIncomingView, mIncomingTextWatcher);
        addContainerListener(mExchangeView, mIncomingTextWatcher);
        addContainerListener(mOutgoingView, mOutgoingTextWatcher);
    }

    private void addContainerListener(AdvancedViewsContainer container, TextWatcher textWatcher) {
        // Lets add and remove calls run even when a container has not been created yet.
        if (container == null) {
            return;
        }
        container.initListeners();
        if (textWatcher != null) {
            container.addTextWatchers(textWatcher);
        }
    }

    private void removeContainerListener(AdvancedViewsContainer container, TextWatcher textWatcher) {
        if (container == null) {
            return;
        }
        container.removeListeners();
        if (textWatcher != null) {
            container.removeTextWatchers(textWatcher);
        }
    }

    private void removeValidationTextWatchers() {
        removeContainerListener(mIncomingView, mIncomingTextWatcher);
        removeContainerListener(mExchangeView, mIncomingTextWatcher);
        removeContainerListener(mOutgoingView, mOutgoingTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                getActivity().onBackPressed();
                break;
            case R.id.next:
                onNext();
                break;
            case R.id.security_settings:
                // Saves the edits before the state change so the security settings step sees the
                // latest values.
                saveViewUpdatesToSettings();
                SetupData.setState(SetupData.SetupState.SECURITY_SETTINGS_EDIT);
                break;
        }
    }

    public void onNext() {
        // Disabled at once to ignore repeated taps; only evaluateNextButtonState enables it again,
        // through a text watcher or onCancel.
        mNextButton.setEnabled(false);

        final Account account = SetupData.getAccount();
        // Default flags for the chosen service are applied before the view values are saved over
        // the account's host auths.
        AccountSettingsUtils.setDefaultFlagsForServiceType(
                getActivity(), account, mServiceType, true);
        saveViewUpdatesToSettings();

        // Uses the cached flags, which the watchers keep in step with the fields.
        if (!validateFields()) {
            // Field validation failed - expose the bad field(s) and return
            getIncomingView().validateFields(true, false);
            mOutgoingView.validateFields(true, true);
            AccountSetupViewUtils.dismissKeyboard(getActivity(), getView().getWindowToken());
            return;
        }

        final Activity activity = getActivity();
        // Without connectivity nothing further happens and Next stays disabled until the next
        // validation.
        if (ConnectionUtils.checkConnectivity(activity, true)) {
            // If the login does not match the email address, a dialog asks first, and setup
            // continues only when it reports activate as true.
            if (getIncomingView().matchedEmailUsername()) {
                onContinue();
            } else {
                final SetupDialogsHelper.Callback callback = new SetupDialogsHelper.Callback() {
                    @Override
                    public void onSecurityRequiredDialogResultOk(boolean show) {}

                    @Override
                    public void onCheckingDialog(boolean activate) {
                        if (activate) {
                            onContinue();
                        }
                    }

                    @Override
                    public void onTryTrustCertificatesDialogResult(boolean trustAndRetry) {}
                };

                SetupDialogsHelper.newAlertDialog(activity, R.string.account_setup_alert_dlg_title,
                        R.string.account_setup_email_username_mismatched,
                        R.string.continue_action, R.string.account_setup_failed_dlg_edit_details_action,
                        callback).show();
            }
        }
    }

    /**
     * Hides the keyboard before the state change moves setup on to the duplicate check.
     */
    public void onContinue() {
        AccountSetupViewUtils.dismissKeyboard(getActivity(), getView().getWindowToken());
        SetupData.setState(SetupData.SetupState.DUPLICATE_CHECK);
    }

    /**
     * Any service type other than "imap" or "pop3" checks the Exchange button.
     */
    private void initSchemeSelector() {
        if ("imap".equals(mServiceType)) {
            mSchemeSelector.check(R.id.imap);
        } else if ("pop3".equals(mServiceType)) {
            mSchemeSelector.check(R.id.pop);
        } else {
            // default to exchange
            mSchemeSelector.check(R.id.exchange);
        }
    }

    private void selectScheme(boolean changePort) {
        // The Exchange panel counts as active when the current child contains the
        // exchange_settings view.
        boolean exchangeSelected = mViewSwitcher.getCurrentView()
                .findViewById(R.id.exchange_settings) != null;
        if ("eas".equals(mServiceType)) {
            if (!exchangeSelected) {
                mViewSwitcher.showNext();
                // Moving to Exchange for an unknown provider with an untouched username replaces
                // the login with the result of getUsername applied to it.
                if (!SetupData.hasKnownProvider() && !mUsernameEdited) {
                    mRecvAuth.mLogin = AccountSettingsUtils.getUsername(mRecvAuth.mLogin);
                }
            }
        } else if (exchangeSelected){
            mViewSwitcher.showPrevious();
            // Leaving Exchange under the same conditions resets the login to the email address
            // entered earlier.
            if (!SetupData.hasKnownProvider() && !mUsernameEdited) {
                mRecvAuth.mLogin = SetupData.getEmailAddress();
            }
        }
        mViewSwitcher.getCurrentView().requestFocus();
        // Default ports are reset on the first call and whenever the scheme changes, but not on
        // later starts.
        if (mFirstStart || changePort) {
            updateDefaultIncomingPort(getActivity(), mRecvAuth);
            mFirstStart = false;
        }
        showSoftInput();
    }

    private void showSoftInput() {
        // The keyboard is shown only once the overlay is gone, so nothing pops up behind it.
        if (mHideOverlay) {
            final EditText serverView = getIncomingView().mServerView;
            serverView.setFocusableInTouchMode(true);
            serverView.requestFocus();
            serverView.postDelayed(new Runnable() {
                // The input manager is fetched when the Runnable is created, while the activity is
                // still attached; the null check covers a missing service.
                final InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                @Override
                public void run() {
                    if (imm != null) {
                        imm.showSoftInput(serverView, 0);
                    }
                }
            }, INPUT_DELAY_MSECS);
        }
    }

    private AdvancedViewsContainer getIncomingView() {
        if ("eas".equals(mServiceType)) {
            return mExchangeView;
        } else {
            return mIncomingView;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int radioButton) {
        // Watchers are removed first so that saving and reloading during the switch do not run
        // validation partway through.
        removeValidationTextWatchers();
        // Saves under the old scheme, since getIncomingView still follows the old mServiceType, so
        // edits go from the panel the user was typing in.
        saveViewUpdatesToSettings();
        // An id not listed here leaves mServiceType unchanged.
        switch (radioButton) {
            case R.id.pop:
                mServiceType = "pop3";
                break;
            case R.id.imap:
                mServiceType = "imap";
                break;
            case R.id.exchange:
                mServiceType = "eas";
                break;
        }
        // set new service type
        SetupData.getAccount().getOrCreateHostAuthRecv(mContext).mProtocol = mServiceType;
        EmailServiceUtils.getServiceInfo(mContext, mServiceType);
        // Passes true so that a port still on a default value is reset for the new scheme.
        selectScheme(true);

        // The first scheme pick permanently dismisses the overlay for this setup.
        if (!mHideOverlay) {
            SetupData.setOverlayDismissed(true);
            hideOverlay(true);
            showSoftInput();
        }

        // Reloading the panels from the host auths also recomputes both validation flags and the
        // Next button state.
        loadSettings();

        addValidationTextWatchers();
    }

    /**
     * Changes only a port that equals a default for IMAP, POP3 or Exchange, so a custom port is
     * kept. A default port with SSL on gets the SSL defaults, or the trust-all SSL defaults when
     * all certificates may be trusted; with SSL off it gets the plain defaults.
     */
    static void updateDefaultIncomingPort(Context context, HostAuth auth) {
        final Account acct = SetupData.getAccount();
        if (SecuritySettings.isDefaultPort(context, auth.mPort, "imap")
                || SecuritySettings.isDefaultPort(context, auth.mPort, "pop3")
                || SecuritySettings.isDefaultPort(context, auth.mPort, "eas")) {
            if (HostAuth.isSSLOn(auth)) {
                if (HostAuth.canTrustAllCertificates(auth)) {
                    SecuritySettings.setDefaultIncomingSSLTrustSettings(context, acct, auth);
                } else {
                    SecuritySettings.setDefaultIncomingSSLSettings(context, acct, auth);
                }
            } else {
                SecuritySettings.setDefaultIncomingPlainSettings(context, acct, auth);
            }
        }
    }

    /**
     * Returns a new TextWatcher which hooks onto an EditText and checks for valid input on each key
     * press.
     */
    private TextWatcher newTextWatcher(final boolean incoming) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (incoming) {
                    // The incoming watcher checks whichever panel matches the current scheme, with
                    // errors shown as the user types.
                    mIncomingValidated = getIncomingView().validateFields(true, false);
                } else {
                    mOutgoingValidated = mOutgoingView.validateFields(true, true);
                }
                evaluateNextButtonState();
            }
        };
    }

    /**
     * Given the current View state, stores the values into the incoming and outgoing
     * HostAuth objects.
     */
    private void saveViewUpdatesToSettings() {
        // Only the active incoming panel is saved, so values left in the hidden panel never reach
        // mRecvAuth.
        final AdvancedViewsContainer incomingView = getIncomingView();
        if(incomingView != null) {
            incomingView.saveUpdates(mRecvAuth);
            mUsernameEdited |= incomingView.mUsernameEdited;
        }

        if (mOutgoingView != null) {
            mOutgoingView.saveUpdates(mSendAuth);
            // Runs after the outgoing panel is saved, so the incoming login and password replace
            // whatever was typed for SMTP.
            if (AccountSettingsUtils.isSameLoginFlagSet()) {
                mSendAuth.mLogin = mRecvAuth.mLogin;
                mSendAuth.mPassword = mRecvAuth.mPassword;
            }
        }
    }

    @Override
    public void onCancel() {
        evaluateNextButtonState();
    }
}
