/*
 * Runs the add-account login form: the user types a full address or a local part that is joined to
 * a fixed domain suffix, and the form reshapes itself for the provider family that DomainHelper
 * detects. Domain lookups go through checkViewModel and come back in onDomainResult, which fills
 * detectedAccountInfo, currentAccountInfo and fallbackAccountInfo; later steps read these fields.
 * Pressing Next first runs a lookup when needed, then a duplicate-account check. After that it
 * does one of three things: a password login behind a checking dialog, a hand-off to an OAuth
 * screen, or the manual server settings page. The SetupData that is passed between these steps
 * lives in loginViewModel. getSetupData reads loginViewModel, so initBundleViewModel must have run
 * before onCreate first calls it.
 */
package com.norvavio.multiwindow.ui.login;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;

import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;

import com.norvavio.multiwindow.ui.login.controller.AccountLoginResultBean;
import com.norvavio.multiwindow.ui.login.controller.GetDomainSetupData;

import com.android.email.R;
import com.email.sdk.mail.AccountInfo2;
import com.email.sdk.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.HostAuth;
import com.email.sdk.provider.Utilities;
import com.email.sdk.service.MailServiceProxy;
import com.velberia.email.activity.setup.AutoDomainPrompt;
import com.velberia.email.data.AccountInfo;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.LoginConfig;
import com.velberia.mail.widget.SafeEditText;
import com.velberia.mailstat.EventId;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.main.viewmode.ShareData;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.login.dialog.MultiThreadErrorDialogFragment;
import com.norvavio.multiwindow.ui.login.setup.AccountSetupHelperFragment;
import com.norvavio.multiwindow.ui.login.setup.PadSetupFragment;
import com.norvavio.multiwindow.ui.login.setup.SetupDataContainer;
import com.norvavio.multiwindow.view.PadCustomSpinner;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import logging.Logger2;

import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualMultiConfigViewModel;
import com.norvavio.multiwindow.ui.login.viewmodel.LoginBasicViewModel;

import com.velberia.email.statistics.event.LoginStatusEvent;


import miuix.core.util.n_2;

import com.norvavio.multiwindow.utils.KeyboardUtil;
import navoptions.NavArgsFactory;

import com.norvavio.multiwindow.arch.OnFragmentResult;
import bus.EventBus;
import com.norvavio.multiwindow.arch.IgnoreNullObserver;

import prefs.AccountPrefs;
import prefs.LoginFlags;

import account.AccountHelper;

import setuputils.BodyPartHeader;
import setuputils.DialogFragmentHolder;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.NetCheckDialogFragment;
import setuputils.ProtocolItem;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import setuputils.SuggestionAdapter;
import com.velberia.email.activity.setup.ValidateAccountInputDialogFragment;


import com.velberia.email.statistics.ExceptionUtils;
import statistics.StatisticsTracker;

import util.ToastUtils;

import com.velberia.email.EmailAddressValidator;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.utils.BundleUtils;

/**
 * The fragment is also the email field's TextWatcher, the click listener for the Next, clear,
 * QQ-help and iCloud-help views, the editor-action listener for both fields, and the callback that
 * GmailHandle reports OAuth tokens to.
 */
public class LoginBasicFragment extends BaseFragmentWithBundle implements View.OnClickListener, TextWatcher,
        GmailHandle.OauthCallback, TextView.OnEditorActionListener, SetupDataContainer {
    /**
     * Always false here, so initViews allows forced account creation in flow mode 4 only when
     * ActivityManager.isRunningInTestHarness returns true.
     */
    public static final Boolean TEST_RUNNING_IN_CTS_MODE = Boolean.FALSE;
    TextView qqHelpLink;
    View qqHelpContainer;
    View icloudTipsContainer;
    TextView outlookLoginTips;
    View outlookTipsContainer;
    TextView outlookLoginSwitch;
    TextView manualSettingView;
    TextView icloudLoginTips;
    TextView howToLoginIcloud;
    /**
     * Created once and then reused. While this dialog is showing, onDomainResult treats the lookup
     * as one started by Next, or by a prefilled account, and goes straight on to checkAccount.
     */
    DialogFragmentHolder.Loading loadingDialog;
    /**
     * Kept in a field so that onSpinnerLayout and onDestroyView can remove the same listener
     * instance they added.
     */
    ViewTreeObserver.OnGlobalLayoutListener spinnerLayoutListener;
    private AccountHelper setupCallback;
    PadCustomSpinner domainSpinner;
    /**
     * Read from the "domain_flag" extra. Values for which isDomainOthers holds mean the user types
     * the whole address. Any other value is a suffix that getEmailAddress appends to the typed
     * text, and getDomainNoAt turns it into the domain. "EXCHANGE" is also compared literally
     * throughout the class.
     */
    private String domainFlag;
    private WpsProgressDialog progressDialog;
    /**
     * Copied from the QQ auto-login preference in initViews. When it is false, auth-code login is
     * forced off, and the QQ help link opens the help page instead of toggling the mode.
     */
    private boolean qqAuthAllowed;
    private String statisticsKey;
    private LoginBasicViewModel loginViewModel;
    private ApplicationViewModel accountsViewModel;
    private LoginActualMultiConfigViewModel checkViewModel;
    private String senderName;
    private ShareData shareData;
    private FragmentManager activityFragmentManager;
    /**
     * Taken from the "provider_type" extra, defaulting to 0, and passed to both view models before
     * domain results are observed.
     */
    private int providerType;
    AutoCompleteTextView emailView;
    private SuggestionAdapter suggestionAdapter;
    private TextWatcher passwordWatcher;
    EditText passwordView;
    /**
     * Head of a chain of server configs for the looked-up domain, linked through getNext.
     * findAccountInfo searches this chain.
     */
    public AccountInfo2 detectedAccountInfo;
    /**
     * The config actually used for login or manual setup. It is usually picked from the detected
     * chain by protocol type, and it may be null when no config of that type exists.
     */
    public AccountInfo2 currentAccountInfo;
    public AccountInfo2 fallbackAccountInfo;
    Button nextButton;
    /**
     * Set from the moment a duplicate check starts until its result arrives. onClick ignores Next
     * while it is true, so one press cannot start two checks.
     */
    private boolean checking;
    private boolean fromAuthenticator;
    /**
     * Mirrors the lookup's getDomainInvalid. onNextClicked clears it whenever the typed domain
     * differs from the last checked domain.
     */
    private boolean domainUnrecognized;
    public View dividerLine;
    public View passwordContainer;
    public TextView gmailNotify;
    public TextView miMailLoginHelp;
    ImageView accountClear;
    ImageView passwordShow;
    ImageView passwordClear;
    TextView loginTip;
    private AccountInfo accountInfo;
    private final EmailAddressValidator emailValidator = new EmailAddressValidator();
    private boolean resumed = false;
    private boolean passwordVisible = false;
    /**
     * The protocol selector views and their items are only built when domainFlag is "others". They
     * stay null otherwise, which is why every use checks them first.
     */
    ViewGroup protocolSelector = null;
    TextView protocolLabel = null;
    Spinner protocolSpinner = null;
    private ArrayAdapter<ProtocolItem> protocolAdapter = null;
    private ArrayList<ProtocolItem> protocolItems = null;
    private ProtocolItem exchangeItem = null;
    private Handler handler = new Handler();
    /**
     * False after a failed address validation, while the field shows the error colour. The next
     * edit restores it in afterTextChanged.
     */
    private boolean emailValid = true;
    /**
     * While true, updateProtocolSelection marks the recommend item as the default. It turns false
     * for the EXCHANGE flag, or when the user picks an item other than the recommend one.
     */
    private boolean recommendProtocol = true;
    int checkingDialogId = R.id.checking_multi_config_dialog;
    /**
     * Set by startManualSetup so that the next matching onDomainResult opens the server settings
     * once the lookup finishes.
     */
    boolean manualSetupPending = false;
    private String lastManualDomain = "";
    /**
     * Stays false until the user taps the selector or a saved selection index is restored. Until
     * then onProtocolSelected ignores spinner callbacks, including those caused by programmatic
     * setSelection calls.
     */
    private boolean protocolChosen = false;

    /**
     * Dismissing the multi-thread error dialog cancels any login tasks that are still running in
     * the view model.
     */
    private void onCancelEvent(MultiThreadErrorDialogFragment.DismissEvent event) {
        checkViewModel.cancelLoginAccountTasks();
    }

    /**
     * Flips the password container. When it is hidden the button reads next_action and the hidden
     * state is stored in the view model; when it is shown the button reads the add label. Next
     * enablement is then recomputed from the new visibility.
     */
    private void togglePasswordContainer() {
        String email = getEmailInput();
        String password = getPassword();
        if (passwordContainer.getVisibility() == View.VISIBLE) {
            emailView.requestFocus();
            passwordContainer.setVisibility(View.GONE);
            passwordClear.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.next_action));
            loginViewModel.setPasswordHidden(true);
        } else {
            passwordContainer.setVisibility(View.VISIBLE);
            nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
            loginViewModel.setPasswordHidden(false);
        }
        // Outlook-style addresses can continue with the password hidden, because that path leads
        // to OAuth rather than a password login. The check covers the raw input, the domain flag,
        // or an OAuth mode already set in the view model.
        boolean directLogin = Utils.isOutlookDomainsMail(email) || DomainHelper.isOutlook(domainFlag)
                || loginViewModel.isOutlookOauthLoginMode();
        // Worked cases: with both fields filled, Next is enabled. With the container hidden, an
        // Outlook-style address and a non-empty email, Next is enabled with no password. Anything
        // else disables it.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
            nextButton.setEnabled(true);
        } else if (directLogin && passwordContainer.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(email)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private void onSenderNameLoaded(String name) {
        senderName = name;
    }

    /**
     * Switches between auth-code mode, where the password is hidden and the button asks for a
     * code, and manual password mode. The choice is stored through setQQAuthCodeLogin so that
     * later UI refreshes read the same state.
     */
    private void toggleQqAuthMode() {
        String email = getEmailInput();
        String password = getPassword();
        if (!loginViewModel.getQQAuthCodeLogin()) {
            emailView.requestFocus();
            passwordContainer.setVisibility(View.GONE);
            passwordClear.setVisibility(View.GONE);
            loginViewModel.setQQAuthCodeLogin(true);
            setQqHelpText(R.string.login_qq_psw);
            nextButton.setText(getResources().getString(R.string.get_oauth_code));
        } else {
            StatisticsTracker.getInstance().track(new PageClickEvent("login", "manualpswd", statisticsKey));
            passwordContainer.setVisibility(View.VISIBLE);
            loginViewModel.setQQAuthCodeLogin(false);
            setQqHelpText(R.string.help_me_get_qq_auth);
            nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
        }
        // In auth-code mode the email alone is enough to enable Next. In password mode both fields
        // must be non-empty.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
            nextButton.setEnabled(true);
        } else if (loginViewModel.getQQAuthCodeLogin() && !TextUtils.isEmpty(email)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Gaining focus shows the clear button, clears stored credentials for free-typed domains and
     * raises the keyboard after 300 ms. Losing focus starts a background lookup for the typed
     * domain, and the result arrives in onDomainResult.
     */
    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            updateAccountClearButton(true);
            if (DomainHelper.isDomainOthers(domainFlag)) {
                loginViewModel.resetCredentials();
            }
            showKeyboardDelayed();
        } else {
            accountClear.setVisibility(View.GONE);
            updateSuggestions();
            String domain = getDomain();
            // Skips the lookup when the current config already belongs to this domain, so moving
            // focus back and forth does not fetch it again.
            if (detectedAccountInfo != null && domain.equals(detectedAccountInfo.getDomain())) {
                return;
            }
            // An invalid address only turns the text to the error colour. No lookup is started.
            if (emailValidator.isValid(getEmailAddress())) {
                setEmailValid(true);
                checkViewModel.getLoginConfig(domain);
            } else {
                setEmailValid(false);
            }
        }
    }

    /**
     * Maps the current config's account type to a default label and spinner position: 0 gives
     * exchange at index 2, 1 keeps pop3 at index 0, 2 gives imap at index 1, and any other type
     * returns with nothing changed.
     */
    private void updateProtocolSelection() {
        if (protocolItems == null) {
            return;
        }
        int size = protocolItems.size();
        int index = 0;
        int label = R.string.default_pop3;
        // When currentAccountInfo is null, getAccountType throws and the catch keeps the pop3
        // defaults. onDomainResult relies on this when it calls this method without a config.
        try {
            switch (currentAccountInfo.getAccountType()) {
                case 0:
                    label = R.string.default_exchange;
                    index = 2;
                    break;
                case 1:
                    break;
                case 2:
                    label = R.string.default_imap;
                    index = 1;
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
        }
        // The recommend item outranks the protocol mapping. initProtocolItems always builds four
        // items, so the index becomes 3; a three-item list would use 2.
        if (recommendProtocol) {
            label = R.string.recommend_protocal;
            index = size != 3 ? 3 : 2;
        }
        setProtocolSelectorEnabled(true);
        // Labels are rewritten from resources first so that the "(default)" suffix from an earlier
        // call does not pile up. Example: type 2 with recommendProtocol false turns item 1 into
        // the imap label followed by "(" + default_ + ")".
        resetProtocolLabels();
        ProtocolItem defaultItem = protocolItems.get(index);
        defaultItem.label = defaultItem.label + "(" + getString(R.string.default_) + ")";
        // After a user choice, the header shows the default_setup form only when the picked item
        // is the default one, and shows the picked label otherwise. In both cases the config
        // follows the picked item's type.
        if (protocolChosen) {
            ProtocolItem selectedItem = (ProtocolItem) protocolSpinner.getSelectedItem();
            if (selectedItem.label.equals(getString(label) + "(" + getString(R.string.default_) + ")")) {
                protocolLabel.setText(getString(R.string.default_setup) + "(" + getString(label) + ")");
                currentAccountInfo = findAccountInfo((Integer) selectedItem.type);
                return;
            }
            protocolLabel.setText(selectedItem.label);
            currentAccountInfo = findAccountInfo((Integer) selectedItem.type);
        } else {
            // Without a user choice, the spinner is moved to the default position. Because
            // protocolChosen is false, the resulting selection callback changes nothing.
            protocolLabel.setText(getString(R.string.default_setup) + "(" + getString(label) + ")");
            protocolSpinner.setSelection(index);
        }
    }

    private void onPasswordShowClicked(View view) {
        passwordVisible = !passwordVisible;
        setPasswordVisible((ImageView) view, passwordVisible);
    }

    /**
     * Empty text always hides the clear button and disables Next. Non-empty text shows the button
     * only when show is true and otherwise leaves its visibility as it was.
     */
    private void updateAccountClearButton(boolean show) {
        if (TextUtils.isEmpty(emailView.getText())) {
            accountClear.setVisibility(View.GONE);
            nextButton.setEnabled(false);
        } else if (show) {
            accountClear.setVisibility(View.VISIBLE);
        }
    }

    private void onContentClicked(View view) {
        KeyboardUtil.hideSoftInput(thisActivity);
    }

    /**
     * Sends the event type and the typed address to ExceptionUtils for upload. The OAuth hand-offs
     * call this before navigating.
     */
    private static void logLoginEvent(String type, String address) {
        ExceptionUtils.convertToJsonAndUpload(type, -48, null, null, address, null, null);
    }

    private void onManualSettingClicked(View view) {
        startManualSetup();
    }

    /**
     * Picks the statistics event from the button's current text: the add label records a login
     * click, get_oauth_code records an OAuth click, and other labels such as next_action record
     * nothing.
     */
    private void trackNextClick() {
        String key = nextButton.getText().toString();
        if (key.equals(getString(R.string.contact_list_add_btn))) {
            StatisticsTracker.getInstance().track(new PageClickEvent("login", "login", statisticsKey));
        } else if (key.equals(getString(R.string.get_oauth_code))) {
            StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "login", statisticsKey));
        }
    }

    /**
     * Follows the InputFilter contract: null keeps the inserted text and "" drops it. An insertion
     * that is exactly one space is always dropped. When the domain is a fixed suffix, any
     * insertion containing '@' is dropped whole; for example, pasting "x@y" adds nothing.
     */
    private CharSequence filterEmailInput(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        if (!source.equals(" ") && (DomainHelper.isDomainOthers(domainFlag) || !source.toString().contains("@"))) {
            return null;
        }
        return "";
    }

    private void onPasswordClearClicked(View view) {
        passwordView.setText("");
    }

    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        updatePasswordClearButton(hasFocus);
    }

    /**
     * Runs on the first global layout, once the domain spinner has been measured, so the
     * suggestion dropdown can be as wide as the spinner. The listener is then removed so this
     * happens only once.
     */
    private void onSpinnerLayout() {
        if (domainSpinner == null) {
            return;
        }
        emailView.setDropDownWidth(domainSpinner.getMeasuredWidth());
        domainSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(spinnerLayoutListener);
        updateSuggestions();
    }

    /**
     * Clears the suggestion list after a pick so the dropdown does not reopen for the completed
     * address. Focus moves to the password only while the fragment is resumed.
     */
    private void onSuggestionClicked(AdapterView<?> adapterView, View view, int position, long id) {
        suggestionAdapter.getItems().clear();
        suggestionAdapter.notifyDataSetChanged();
        if (resumed) {
            passwordView.requestFocus();
        }
    }

    private void onAccountChecked(String email, Boolean checkResult) {
        checking = false;
        // Passes along whether the password is visible, which decides between the password login
        // path and the OAuth or settings paths.
        handleAccountChecked(email, checkResult, passwordContainer.getVisibility() == View.VISIBLE);
    }

    private void showEmailKeyboard() {
        KeyboardUtil.showSoftInput(emailView);
    }

    /**
     * Hands the adapter's current items to the view model. Results come back through the returned
     * LiveData and onSuggestionsLoaded appends them.
     */
    private void loadSuggestions(String input) {
        loginViewModel.autoEmailAddressPrompt(input, suggestionAdapter.getItems())
                .observe(getViewLifecycleOwner(), this::onSuggestionsLoaded);
    }

    /**
     * After the validation dialog closes, focus returns to the email field. The keyboard is
     * requested 100 ms later, once the dialog's window is gone.
     */
    private void onValidateDialogClicked(DialogInterface dialog, int which) {
        if (emailView == null) {
            return;
        }
        if (resumed) {
            emailView.requestFocus();
        }
        emailView.postDelayed(this::showEmailKeyboard, 100L);
    }

    /**
     * The clear icon shows only while the password field has focus and holds text. A null icon is
     * skipped.
     */
    private void updatePasswordClearButton(boolean hasFocus) {
        boolean isEmpty = TextUtils.isEmpty(getPassword());
        if (passwordClear != null) {
            if (hasFocus && !isEmpty) {
                passwordClear.setVisibility(View.VISIBLE);
            } else {
                passwordClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a press on Next with an unrecognized domain, the first two presses show a toast and the
     * third opens manual settings. Example: the count goes 0 to 1, then 1 to 2, and the next press
     * opens settings. onNextClicked resets the count when the domain changes.
     */
    private void checkAccount(String email, boolean fromNextButton) {
        if (fromNextButton) {
            if (domainUnrecognized) {
                if (checkViewModel.mDomainInvalidCount < 2) {
                    ToastUtils.showToastRes(R.string.account_setup_domain_invalid_toast);
                    checkViewModel.mDomainInvalidCount++;
                } else {
                    openServerSettings(false);
                }
                StatisticsTracker.getInstance()
                        .track(new LoginStatusEvent("login", "ineffective", getDomain(), EventId.emptyString));
                return;
            }
            trackNextClick();
        }
        // The duplicate check is asynchronous; its result reaches onAccountChecked, which clears
        // checking again.
        checking = true;
        checkViewModel.getDuplicateCheckLiveData(loginViewModel.getLoginType(), accountInfo, email)
                .observe(getViewLifecycleOwner(), checkResult -> onAccountChecked(email, checkResult));
    }

    /**
     * Hides the keyboard and opens the iCloud help page in the in-app web destination, passing the
     * page address and title as arguments.
     */
    private void openIcloudHelp() {
        KeyboardUtil.hideSoftInput(emailView);
        String title = getString(R.string.how_to_login_icloud);
        Bundle bundle = new Bundle();
        bundle.putString("url_web", "https://help.example/icloud-help-page/index.html");
        bundle.putString("actionbar_title_text", title);
        navigate(R.id.privacy_help_to_only_web, bundle);
    }

    /**
     * Shares the extras with OAuthAuthenticationFragment and navigates to the OAuth screen. It
     * then registers for that screen's result with EXTRA_FROM_KEY 1, so the outcome reaches
     * handleActivityResult as request 1, including after a restore through
     * onFragmentRestoreResult.
     */
    private void startGmailOauth(String address) {
        Intent intent = new Intent();
        intent.putExtra("email_address", address);
        intent.putExtra("provider", "Gmail");
        intent.putExtra("from_add_account", true);
        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
        Bundle from = new Bundle();
        from.putInt("EXTRA_FROM_KEY", 1);
        registerFragmentResult(R.id.oauth_login, new OnFragmentResult() {
            @Override
            protected void onResult(int resultCode, Intent data) {
                handleActivityResult(1, resultCode, intent);
            }
        }, from);
    }

    /**
     * Builds the protocol spinner, which only happens for the "others" flag. A saved selection
     * index from the view model counts as a user choice and is applied through onProtocolSelected.
     */
    private void setupProtocolSpinner() {
        protocolSelector = (ViewGroup) findViewById(R.id.account_require_exchange_ui);
        protocolSelector.setVisibility(View.VISIBLE);
        protocolLabel = (TextView) protocolSelector.findViewById(R.id.txt);
        protocolSelector.setOnClickListener(this::onProtocolSelectorClicked);
        protocolSpinner = (Spinner) findViewById(R.id.account_require_type);
        protocolItems = new ArrayList<>();
        initProtocolItems();
        protocolAdapter = new ArrayAdapter<>(thisActivity, android.R.layout.simple_spinner_item, protocolItems);
        protocolAdapter.setDropDownViewResource(R.layout.miuix_appcompat_simple_spinner_dropdown_item);
        protocolSpinner.setAdapter(protocolAdapter);
        int selectedProtocol = loginViewModel.getSelectLoginAccountTypeIndex();
        if (selectedProtocol != -1) {
            protocolChosen = true;
            onProtocolSelected(selectedProtocol);
        } else {
            protocolLabel.setText(getString(R.string.default_setup));
        }
        // Registered after the adapter is set. Selections only take effect once protocolChosen is
        // true.
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onProtocolSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Runs a fresh lookup behind a progress dialog when a domain is typed and either no config
     * exists yet or it differs from the last manual request; onDomainResult then opens the
     * settings. Example: a second press for the same domain with a config already loaded opens the
     * settings at once.
     */
    private void startManualSetup() {
        String domain = getDomain();
        if (!TextUtils.isEmpty(domain) && (detectedAccountInfo == null || !domain.equals(lastManualDomain))) {
            manualSetupPending = true;
            lastManualDomain = domain;
            showProgressDialog();
            checkViewModel.getLoginConfig(domain);
        } else {
            openServerSettings(false);
        }
    }

    /**
     * Adapts the login form to the provider detected from the typed address.
     */
    private void updateProviderUi(boolean fromEmailChange) {
        // Returns without changes until initViews has bound the help container. The provider
        // methods below use these views without null checks.
        if (qqHelpContainer == null) {
            return;
        }
        // Provider codes are used as returned by DomainHelper.getMailType. Code 40 returns early,
        // so updateLoginButton is skipped for it.
        int provider = DomainHelper.getMailType(getEmailAddress());
        // For free-typed domains, the QQ help row is hidden for every provider except 43, which
        // shows it again in showQqUi.
        if (provider != 43 && DomainHelper.isDomainOthers(domainFlag)) {
            qqHelpContainer.setVisibility(View.GONE);
        }
        if (provider == 40) {
            showGmailUi(fromEmailChange);
            return;
        }
        if (provider == 45) {
            showIcloudUi();
        } else if (provider == 42) {
            // For provider 42, a preference switch chooses between the auth-code layout of
            // showQqUi without a forced password, and the plain password layout.
            if (MailPrefs.get(thisActivity.getApplication()).getNtesAutoLoginSwitch()) {
                showQqUi(false);
            } else {
                showPasswordUi(provider);
            }
        } else if (provider == 43) {
            showQqUi(true);
        } else {
            showPasswordUi(provider);
        }
        // The extra help text is shown for provider 44 only and hidden for every other provider.
        if (provider == 44) {
            miMailLoginHelp.setVisibility(View.VISIBLE);
        } else {
            miMailLoginHelp.setVisibility(View.GONE);
        }
        // Final step: reconciles password visibility, the button label and Next enablement for the
        // provider just shown.
        updateLoginButton(fromEmailChange, provider);
    }

    /**
     * The 300 ms delay lets the focus change settle before the soft keyboard is requested.
     */
    private void showKeyboardDelayed() {
        emailView.postDelayed(this::showKeyboardNow, 300L);
    }

    /**
     * A false check result means the address is already configured, so a dialog is shown and
     * nothing else happens. Otherwise the visible password decides between a password login and
     * the OAuth or settings paths.
     */
    private void handleAccountChecked(String email, boolean checkResult, boolean passwordShown) {
        if (!checkResult) {
            DialogFragmentHolder.newDuplicateAccount(email).show(activityFragmentManager,
                    "DuplicateAccountDialogFragment");
        } else {
            int currentVisibility = passwordContainer != null ? passwordContainer.getVisibility() : View.VISIBLE;
            int accountType = 0;
            // Account type for the login: QQ- or NetEase-style addresses use 2. The Outlook flag
            // and EXCHANGE keep 0. Other addresses use the selected spinner item's type, or 2 when
            // there is no spinner.
            if (passwordShown) {
                String password = getPassword();
                if (!Utils.isQQDomainsMail(email) && !DomainHelper.isContainNetEase2(email)) {
                    if (!DomainHelper.isOutlook(domainFlag) && !"EXCHANGE".equals(domainFlag)) {
                        if (protocolSpinner == null) {
                            accountType = 2;
                        } else {
                            accountType = (Integer) ((ProtocolItem) protocolSpinner.getSelectedItem()).type;
                        }
                    }
                } else {
                    accountType = 2;
                }
                // With the password shown but empty, nothing happens. This path requires a
                // password.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                // A true return means a login task started. Its outcome arrives later through the
                // login LiveData into onAccountError, so only the checking dialog is shown here.
                if (checkViewModel.loginAccount(email, password, accountType, currentAccountInfo, fallbackAccountInfo,
                        getSetupData().getFlowMode(), null, DomainHelper.getDomainType(domainFlag), false)) {
                    if (!isCheckingDialogShown()) {
                        showCheckingDialog();
                    }
                } else {
                    // When no login task could start, the typed credentials are stored in the
                    // setup data and the manual settings open as a persistent setup.
                    getSetupData().setEmail(email);
                    getSetupData().setPassword(password);
                    openServerSettings(true);
                }
            } else if ((Utils.isGmail(email) || Utils.isOutlookDomainsMail(email) || Utils.isQQDomainsMail(email)
                    || Utils.isNTESDomainsMail(email)) && currentVisibility != View.VISIBLE) {
                if (ActionBarUtils.isGmailAccount(email)) {
                    startGmailOauth(email);
                } else if (Utils.isOutlookDomainsMail(email)) {
                    startOutlookOauth(email);
                } else if (Utils.isQQDomainsMail(email)) {
                    startOauthLogin(this, email);
                } else {
                    startProviderOauth(thisActivity, email, loginViewModel.getLoginType());
                }
            } else {
                openServerSettings(true);
            }
        }
    }

    private void dismissCheckingDialog() {
        // Pops the back stack up to and including the checking dialog destination. With the
        // inclusive flag the dialog itself is also removed.
        getNavController().popBackStack(checkingDialogId, true);
    }

    /**
     * Enables the row and its label together, and does nothing when the selector was never built.
     */
    private void setProtocolSelectorEnabled(boolean enabled) {
        if (protocolSelector != null) {
            protocolSelector.setEnabled(enabled);
            protocolLabel.setEnabled(enabled);
        }
    }

    private void setSuggestionThreshold(int threshold) {
        emailView.setThreshold(threshold);
    }

    /**
     * Takes a finished domain lookup. A result for a domain other than the one now typed is
     * ignored, compared case-insensitively, so a slow lookup cannot overwrite the config of an
     * edited address.
     */
    private void onDomainResult(GetDomainSetupData result) {
        String lastChecked = result.getDomain();
        AccountInfo2 provider = AccountHelper.toAccountInfo(result.getProvider());
        AccountInfo2 fallback = AccountHelper.toAccountInfo(result.getDefaultProvider());
        domainUnrecognized = result.getDomainInvalid();
        if (lastChecked.equalsIgnoreCase(getDomain())) {
            detectedAccountInfo = provider;
            currentAccountInfo = provider;
            fallbackAccountInfo = fallback;
            // With the EXCHANGE flag, the config for account type 0 is used directly. It is null
            // when the lookup found none.
            if ("EXCHANGE".equals(domainFlag)) {
                recommendProtocol = false;
                currentAccountInfo = findAccountInfo(0);
            }
            if (currentAccountInfo != null) {
                updateProtocolSelection();
            } else if (!protocolChosen) {
                if (protocolLabel != null) {
                    protocolLabel.setText(getString(R.string.default_setup) + "("
                            + getString(R.string.default_pop3) + ")");
                }
                updateProtocolSelection();
            }
            // A visible loading dialog means Next, or a prefilled account, is waiting on this
            // lookup. The dialog is dismissed and the check runs as if Next had been pressed.
            if (loadingDialog != null && loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing()) {
                loadingDialog.dismissAllowingStateLoss();
                // The protocol comes from the prefilled account, then from the user's spinner
                // choice, then -1, which selects the head of the chain. Example: a prefilled
                // protocol "imap" gives 2, so findAccountInfo(2) is used.
                currentAccountInfo = findAccountInfo(accountInfo != null ? getProtocolType(accountInfo.protocol)
                        : protocolChosen ? ((Integer) ((ProtocolItem) protocolSpinner.getSelectedItem()).type).intValue()
                        : -1);
                checkAccount(getEmailAddress(), true);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A lookup started by startManualSetup continues into the manual settings once its
            // result is in.
            if (manualSetupPending) {
                manualSetupPending = false;
                openServerSettings(false);
            }
        }
    }

    /**
     * Builds the receive and send host auths straight from the given URIs and records sender
     * details. Any parse failure only shows a toast.
     */
    private void forceCreateAccount(String email, String user, String incoming, String outgoing) {
        Account2 account = getSetupData().getAccount();
        try {
            HostAuth recvAuth = account.getOrCreateHostAuthRecv();
            HostAuth.Companion companion = HostAuth.Companion;
            companion.setHostAuthFromUri(recvAuth, incoming);
            companion.setHostAuthFromUri(account.getOrCreateHostAuthSend(), outgoing);
            saveSenderInfo(user, email);
        } catch (Exception e) {
            ToastUtils.show(R.string.account_setup_username_password_toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Ignored until protocolChosen is true. Otherwise it saves the position for recreation, clears
     * recommendProtocol unless the recommend item was picked, and selects the config for the
     * item's type.
     */
    private void onProtocolSelected(int position) {
        if (!protocolChosen) {
            return;
        }
        loginViewModel.setSelectLoginAccountTypeIndex(position);
        ProtocolItem item = protocolAdapter.getItem(position);
        recommendProtocol = item.label.equals(getString(R.string.recommend_protocal));
        protocolLabel.setText(item.label);
        currentAccountInfo = findAccountInfo((Integer) item.type);
    }

    /**
     * Matches by substring, in this order: "eas" gives 0, "pop" gives 1, "imap" gives 2. Example:
     * "pop3" gives 1. Anything else gives -1, which findAccountInfo treats as no preference.
     */
    public static int getProtocolType(String type) {
        if (type.contains("eas")) {
            return 0;
        }
        if (type.contains("pop")) {
            return 1;
        }
        if (type.contains("imap")) {
            return 2;
        }
        return -1;
    }

    private String getDomain() {
        if (DomainHelper.isDomainOthers(domainFlag)) {
            try {
                return getEmailInput().split("@")[1].trim();
            } catch (Exception e) {
                return "";
            }
        }
        return DomainHelper.getDomainNoAt(domainFlag);
    }

    /**
     * Handles Next in a fixed order: network check, normalization, validation, domain bookkeeping,
     * then either a lookup or the duplicate check.
     */
    private void onNextClicked() {
        LoginFlags.getInstance(getContext()).setLoginStarted(true);
        hideKeyboards();
        // Without a network only a notice dialog is shown. commitAllowingStateLoss lets the dialog
        // be added even after state has been saved.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetCheckDialogFragment dialog = NetCheckDialogFragment.newInstance();
            FragmentTransaction transaction = activityFragmentManager.beginTransaction();
            transaction.add(dialog, "NetCheckDialogFragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        String input = getEmailInput().toLowerCase();
        // Compares the lower-cased input with its normalized form. When they differ, the field is
        // rewritten with this watcher detached, so afterTextChanged does not reset the provider UI
        // or credentials.
        if (!input.equals(com.email.sdk.utils.Utility.INSTANCE.normalizeEmail(input))) {
            String normalized = com.email.sdk.utils.Utility.INSTANCE.normalizeEmail(input);
            emailView.removeTextChangedListener(this);
            emailView.setText(normalized);
            emailView.setSelection(normalized.length());
            emailView.addTextChangedListener(this);
        }
        if (!emailValidator.isValid(getEmailAddress())) {
            showValidateDialog();
            setEmailValid(false);
            return;
        }
        String email = getEmailInput();
        String domain;
        if (DomainHelper.isDomainOthers(domainFlag)) {
            String[] parts = email.split("@");
            if (parts.length > 1) {
                domain = parts[1].trim();
            } else {
                domain = "";
            }
        } else {
            // A fixed suffix is joined to the typed local part to make the address that is
            // checked.
            email = email + domainFlag;
            domain = DomainHelper.getDomainNoAt(domainFlag);
        }
        // A new domain starts with a clean unrecognized flag and invalid-press count and becomes
        // the view model's last checked domain.
        if (!domain.equals(checkViewModel.getLastCheckDomain())) {
            domainUnrecognized = false;
            checkViewModel.mDomainInvalidCount = 0;
            checkViewModel.setLastCheckDomain(domain);
        }
        if (DomainHelper.isHotDomain(email)) {
            LoginFlags.getInstance(thisActivity).setEnabled(true);
        }
        // Both branches wait on a lookup behind the loading dialog, and onDomainResult continues
        // to checkAccount. Only when a matching config is already loaded does the check run
        // directly.
        if (shouldCheckDomain(domain)) {
            showLoadingDialog();
            checkViewModel.getLoginConfig(domain);
        } else if (needsDomainCheck()) {
            showLoadingDialog();
            checkViewModel.getLoginConfig(domain);
        } else {
            checkAccount(email, true);
        }
    }

    private String getEmailInput() {
        // Trimmed text, or "" when the field has not been bound.
        return emailView != null ? emailView.getText().toString().trim() : "";
    }

    private String getEmailAddress() {
        String input = getEmailInput();
        // Fixed suffixes are appended to the raw text; free-typed addresses are returned
        // unchanged.
        return !DomainHelper.isDomainOthers(domainFlag) ? input + domainFlag : input;
    }

    /**
     * Walks the detected chain for the first config of the given type and returns null when none
     * matches. -1 and 3, the recommend item's type, both return the head. Example: for a chain
     * imap then pop3, type 1 returns the second entry.
     */
    private AccountInfo2 findAccountInfo(int accountType) {
        AccountInfo2 info = detectedAccountInfo;
        if (info == null) {
            return null;
        }
        if (accountType != -1 && accountType != 3) {
            do {
                if (accountType == info.getAccountType()) {
                    return info;
                }
                info = info.getNext();
            } while (info != null);
            return null;
        }
        return info;
    }

    private String getSenderName() {
        // Filled asynchronously by observeSenderName and null until that lookup reports.
        return senderName;
    }

    private String getPassword() {
        // Trimmed, so surrounding spaces in a password are dropped. Returns "" once onDestroyView
        // has cleared passwordView.
        return passwordView != null ? passwordView.getText().toString().trim() : "";
    }

    /**
     * Removes the internal change watchers of the TextView from its text.
     */
    private void removeChangeWatchers(EditText editText) {
        if (editText == null) {
            return;
        }
        // The ChangeWatcher spans link the text back to its TextView. The class is looked up by
        // name through reflection because it is not public API. If the lookup fails, only the
        // stack trace is printed and no spans are removed.
        Editable text = editText.getText();
        try {
            Class<?> watcherClass = Class.forName("android.widget.TextView$ChangeWatcher");
            Object[] spans = text.getSpans(0, text.length(), watcherClass);
            if (spans != null) {
                for (Object span : spans) {
                    text.removeSpan(span);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 gives the EAS name and 1 gives POP3. Every other value, including -1 and the
     * recommend type 3, gives IMAP.
     */
    private String getProtocolName(int type) {
        switch (type) {
            case 0:
                return getString(R.string.protocol_eas);
            case 1:
                return getString(R.string.protocol_pop3);
            default:
                return getString(R.string.protocol_imap);
        }
    }

    private void updateTitle() {
        setTitle(getString(R.string.account_login_type_title, loginViewModel.getTitleExtraRes()));
    }

    /**
     * Password layout is restored for providers other than 41 and 45. This happens either when
     * neither the input nor the flag is QQ- or NetEase-style and auth-code mode is off, or when
     * the provider is neither 42 nor 43. Example: provider 43 in auth-code mode keeps the password
     * hidden.
     */
    private void updateLoginButton(boolean fromEmailChange, int provider) {
        String address = getEmailAddress();
        String input = getEmailInput();
        String password = getPassword();
        if ((!DomainHelper.isContainQQ2(input) && !DomainHelper.isContainNetEase2(input) && !DomainHelper.isContainQQ2(domainFlag)
                && !DomainHelper.isContainNetEase2(domainFlag) && !loginViewModel.getQQAuthCodeLogin()
                || provider != 43 && provider != 42) && provider != 41 && provider != 45) {
            passwordContainer.setVisibility(View.VISIBLE);
            boolean byExchange = "EXCHANGE".equals(domainFlag);
            if (protocolSelector != null) {
                protocolSelector.setVisibility(byExchange ? View.GONE : View.VISIBLE);
            }
            nextButton.setText(R.string.contact_list_add_btn);
            loginViewModel.setQQAuthCodeLogin(false);
        }
        dividerLine.setVisibility(View.GONE);
        gmailNotify.setVisibility(View.GONE);
        // An edited free-typed address drops stored credentials and asks the view model for a
        // fresh prompt for the new address.
        if (fromEmailChange && DomainHelper.isDomainOthers(domainFlag)) {
            loginViewModel.resetCredentials();
            loginViewModel.requestPrompt(address);
        }
        // Non-empty input needs a password, except for providers 42 and 43 in auth-code mode, or
        // provider 41 with the password hidden; those enable Next on the address alone.
        if (!TextUtils.isEmpty(input)) {
            if ((provider != 43 && provider != 42 || !loginViewModel.getQQAuthCodeLogin())
                    && (provider != 41 || !loginViewModel.isPasswordHidden())) {
                nextButton.setEnabled(!TextUtils.isEmpty(password));
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            nextButton.setEnabled(false);
        }
        // The protocol selector is usable only once a domain can be parsed from the full address.
        setProtocolSelectorEnabled(!TextUtils.isEmpty(com.android.email.utils.AccountUtils.INSTANCE.parseDomain(address, false)));
    }

    private void hideKeyboards() {
        KeyboardUtil.hideSoftInput(emailView);
        KeyboardUtil.hideSoftInput(passwordView);
    }

    /**
     * Rewrites labels by position to drop any "(default)" suffix. The four-item layout from
     * initProtocolItems holds exchange at index 2 and recommend at index 3.
     */
    private void resetProtocolLabels() {
        if (protocolItems.size() == 3) {
            protocolItems.get(0).label = getString(R.string.default_pop3);
            protocolItems.get(1).label = getString(R.string.default_imap);
            protocolItems.get(2).label = getString(R.string.recommend_protocal);
        } else {
            protocolItems.get(0).label = getString(R.string.default_pop3);
            protocolItems.get(1).label = getString(R.string.default_imap);
            protocolItems.get(2).label = getString(R.string.default_exchange);
            protocolItems.get(3).label = getString(R.string.recommend_protocal);
        }
    }

    /**
     * Domain suggestions arrive in onDomainsLoaded for the lifetime of the view.
     */
    private void observeDomainSuggestions() {
        loginViewModel.getAutoDomainPromptLiveData().observe(getViewLifecycleOwner(), this::onDomainsLoaded);
    }

    /**
     * Records the receive protocol as the last used one in MailServiceProxy. If there is no
     * receive auth or no protocol, nothing is recorded.
     */
    public static void recordProtocol(Context context, Account2 account) {
        String protocol;
        if (account.getHostAuthRecv() == null) {
            protocol = null;
        } else {
            protocol = account.getHostAuthRecv().getProtocol();
        }
        if (protocol == null) {
            return;
        }
        MailServiceProxy.instance.setLastProtocol(protocol);
    }

    /** The part of the text becomes a link to the url. */
    private static void setUrlSpan(SpannableString text, String part, String url) {
        // Only the first occurrence gets the link. If the part is absent, the text is left
        // unchanged.
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            text.setSpan(new android.text.style.URLSpan(url), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The WPS check's failure as the program's exception, which the page's error handling takes. */
    private static MessagingException toProgramException(com.velberia.emailcommon.mail.MessagingException e) {
        // A null stays null and an exception that already has the target type is cast. Any other
        // exception is rebuilt with the same exception type and message.
        return e == null || e instanceof MessagingException ? (MessagingException) e
                : new MessagingException(e.getExceptionType(), e.getMessage());
    }

    /**
     * Shows the text in bold with the given colour, the style shared by the help links.
     */
    private void setLinkText(TextView view, int textRes, int colorRes) {
        view.setText(textRes);
        view.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * A valid address uses the day or night text colour; an invalid one uses the delete-button
     * colour as an error mark.
     */
    private void setEmailValid(boolean valid) {
        if (emailView == null) {
            return;
        }
        emailValid = valid;
        if (valid) {
            if (ActionBarUtils.isNightMode()) {
                emailView.setTextColor(getResources().getColor(R.color.auto_complete_text_color_dark));
            } else {
                emailView.setTextColor(getResources().getColor(R.color.login_tv_color));
            }
        } else {
            emailView.setTextColor(getResources().getColor(R.color.conversation_item_btn_delete));
        }
    }

    private void observeDomainResults(int type) {
        checkViewModel.getLoginDomainLiveData().observe(getViewLifecycleOwner(), this::onDomainResult);
    }

    /**
     * Code 40 layout: the password and provider tips are hidden and a notice is shown. The button
     * label comes from LoginConfig.showContinueLabel. Next ends up enabled exactly when the
     * address field is non-empty.
     */
    private void showGmailUi(boolean clearPassword) {
        dividerLine.setVisibility(View.GONE);
        // Only an edit to the email clears the password. Password edits call this with false, so
        // the text just typed survives.
        if (clearPassword) {
            passwordView.setText("");
        }
        miMailLoginHelp.setVisibility(View.GONE);
        nextButton.setEnabled(true);
        setProtocolSelectorEnabled(true);
        if (protocolSelector != null) {
            protocolSelector.setVisibility(View.GONE);
        }
        if (LoginConfig.showContinueLabel) {
            nextButton.setText(R.string.oauth_login_continue);
        } else {
            nextButton.setText(R.string.next_action);
        }
        passwordContainer.setVisibility(View.GONE);
        passwordClear.setVisibility(View.GONE);
        gmailNotify.setVisibility(View.VISIBLE);
        gmailNotify.setText(R.string.oauth_gmail_login_notify);
        qqHelpContainer.setVisibility(View.GONE);
        outlookLoginTips.setVisibility(View.GONE);
        icloudTipsContainer.setVisibility(View.GONE);
        if (TextUtils.isEmpty(getEmailInput())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        loginViewModel.setAuthorEmail(false);
    }

    /**
     * Observed only in flow mode 7. The first emission finishes the fragment with result 0 when
     * accounts exist, and with -1 otherwise.
     */
    private void observeAccounts() {
        accountsViewModel.getAccounts().observe(getViewLifecycleOwner(), this::onAccountsLoaded);
    }

    /**
     * Shows the password with its own hint, hides the protocol row, and turns the official-page
     * phrase inside the tips into a clickable link.
     */
    private void showIcloudUi() {
        qqHelpContainer.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.VISIBLE);
        icloudTipsContainer.setVisibility(View.VISIBLE);
        passwordView.setHint(R.string.icoud_login_pw_hint);
        if (protocolSelector != null) {
            protocolSelector.setVisibility(View.GONE);
        }
        SpannableString tips = new SpannableString(getString(R.string.icloud_login_tips));
        setUrlSpan(tips, getString(R.string.icloud_login_tips_url_part),
                getString(R.string.icloud_official_url));
        icloudLoginTips.setText(tips);
        icloudLoginTips.setMovementMethod(new LinkMovementMethod());
        setLinkText(howToLoginIcloud, R.string.how_to_login_icloud, R.color.login_click_span_color);
        nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
    }

    /**
     * Every login result reaches onAccountError, which also handles success when the exception is
     * null. The three dialog events are routed to setup results, manual settings and task
     * cancellation. All of them are bound to the view lifecycle.
     */
    private void observeCheckResults() {
        checkViewModel.getLoginAccountLiveData().observe(getViewLifecycleOwner(), new IgnoreNullObserver<AccountLoginResultBean>() {
            @Override
            protected void onChagned(AccountLoginResultBean result) {
                onAccountError(AccountHelper.toSdkSetupData(result.getSetup()), toProgramException(result.getResult()), result.getBean());
            }
        });
        EventBus.getInstance().observe(getViewLifecycleOwner(), MultiThreadErrorDialogFragment.ErrorActionEvent.class)
                .subscribe(this::onResultEvent);
        EventBus.getInstance()
                .observe(getViewLifecycleOwner(), MultiThreadErrorDialogFragment.AutoDiscoverEvent.class)
                .subscribe(this::onManualSetupEvent);
        EventBus.getInstance().observe(getViewLifecycleOwner(), MultiThreadErrorDialogFragment.DismissEvent.class)
                .subscribe(this::onCancelEvent);
    }

    /**
     * QQ- and NetEase-style domains get the auth-code hint; all others get the normal password
     * hint.
     */
    private void showPasswordUi(int provider) {
        passwordView.setHint((DomainHelper.isContainNetEase2(getDomain()) || DomainHelper.isContainQQ2(getDomain()))
                ? R.string.account_setup_basics_password_label_authcode
                : R.string.account_setup_basics_password_label);
        qqHelpContainer.setVisibility(View.GONE);
        icloudTipsContainer.setVisibility(View.GONE);
        loginViewModel.setAuthorEmail(false);
        // For provider 41 outside OAuth mode, the container is made visible only so that
        // togglePasswordContainer sees it visible and hides it. The net result is a hidden
        // password, the hidden flag stored, and a next_action label.
        if (provider == 41 && !loginViewModel.isOutlookOauthLoginMode()) {
            passwordContainer.setVisibility(View.VISIBLE);
            if (protocolSelector != null) {
                protocolSelector.setVisibility(View.GONE);
            }
            togglePasswordContainer();
            nextButton.setText(getResources().getString(R.string.next_action));
        } else if (provider != 41) {
            outlookLoginTips.setVisibility(View.GONE);
        }
    }

    /**
     * Initial layout for a NetEase flag, driven by the view model's auth-code flag: hidden
     * password and code button, or the manual password form with a statistics event.
     */
    private void initOauthMode() {
        if (loginViewModel.getNetsAuthCodeLogin()) {
            passwordContainer.setVisibility(View.GONE);
            passwordClear.setVisibility(View.GONE);
            setQqHelpText(R.string.login_qq_psw);
            nextButton.setText(getResources().getString(R.string.get_oauth_code));
        } else {
            StatisticsTracker.getInstance().track(new PageClickEvent("login", "manualpswd", statisticsKey));
            passwordContainer.setVisibility(View.VISIBLE);
            setQqHelpText(R.string.help_me_get_qq_auth);
            nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
        }
    }

    /**
     * Changing the transformation moves the cursor, so it is placed at the end again. The content
     * description names the action the next tap will take.
     */
    private void setPasswordVisible(ImageView view, boolean visible) {
        view.setSelected(visible);
        if (visible) {
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordView.setSelection(getPassword().length());
            view.setContentDescription(getResources().getString(R.string.hide_password));
        } else {
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordView.setSelection(getPassword().length());
            view.setContentDescription(getResources().getString(R.string.show_password));
        }
    }

    private void initPasswordContainer() {
        // After recreation, restores a hidden password when the view model recorded it hidden but
        // the container came back visible.
        if (loginViewModel.isPasswordHidden() && passwordContainer.getVisibility() == View.VISIBLE) {
            togglePasswordContainer();
        }
    }

    private void showQqUi(boolean requireAuthCode) {
        // Provider 43 with QQ auth disallowed is forced into password mode, and the help text
        // explains how to get a code.
        if (requireAuthCode && !qqAuthAllowed) {
            passwordContainer.setVisibility(View.VISIBLE);
            setQqHelpText(R.string.disallow_qq_auth_how_get_auth_code);
            nextButton.setText(R.string.contact_list_add_btn);
            loginViewModel.setQQAuthCodeLogin(false);
        } else if (!loginViewModel.isQqOauthSkipped() && loginViewModel.getQQAuthCodeLogin()) {
            passwordContainer.setVisibility(View.GONE);
            passwordClear.setVisibility(View.GONE);
            loginViewModel.setQQAuthCodeLogin(true);
            setQqHelpText(R.string.login_qq_psw);
            nextButton.setText(getResources().getString(R.string.get_oauth_code));
        } else if (!loginViewModel.getQQAuthCodeLogin()) {
            passwordContainer.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.contact_list_add_btn);
            loginViewModel.setQQAuthCodeLogin(false);
            setQqHelpText(R.string.help_me_get_qq_auth);
        }
        // Settings common to every QQ layout: no protocol row, the combined password-or-code hint,
        // a visible help row, and the author-email flag set.
        if (protocolSelector != null) {
            protocolSelector.setVisibility(View.GONE);
        }
        passwordView.setHint(R.string.qq_pwd_or_qq_auth_code);
        qqHelpContainer.setVisibility(View.VISIBLE);
        loginViewModel.setAuthorEmail(true);
        outlookLoginTips.setVisibility(View.GONE);
        icloudTipsContainer.setVisibility(View.GONE);
    }

    private void observeSenderName() {
        loginViewModel.getOwnerLookup().observe(getViewLifecycleOwner(), this::onSenderNameLoaded);
    }

    /**
     * Initial layout for a QQ flag. Auth-code mode is turned off first when the preference
     * disallows it, so the branch below sees the final state.
     */
    private void initQqMode() {
        if (!qqAuthAllowed) {
            loginViewModel.setQQAuthCodeLogin(false);
        }
        if (loginViewModel.getQQAuthCodeLogin()) {
            passwordContainer.setVisibility(View.GONE);
            passwordClear.setVisibility(View.GONE);
            setQqHelpText(R.string.login_qq_psw);
            nextButton.setText(getResources().getString(R.string.get_oauth_code));
        } else {
            StatisticsTracker.getInstance().track(new PageClickEvent("login", "manualpswd", statisticsKey));
            passwordContainer.setVisibility(View.VISIBLE);
            if (qqAuthAllowed) {
                setQqHelpText(R.string.help_me_get_qq_auth);
            } else {
                setQqHelpText(R.string.disallow_qq_auth_how_get_auth_code);
            }
            nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
        }
    }

    private void setQqHelpText(int textRes) {
        setLinkText(qqHelpLink, textRes, R.color.login_click_span_color);
    }

    /**
     * Positions 0 to 3 hold types 1, 2, 0 and 3. updateProtocolSelection and resetProtocolLabels
     * both index this list by position.
     */
    private void initProtocolItems() {
        exchangeItem = new ProtocolItem(0, getString(R.string.default_exchange));
        protocolItems.add(new ProtocolItem(Integer.valueOf(1), getString(R.string.default_pop3)));
        protocolItems.add(new ProtocolItem(Integer.valueOf(2), getString(R.string.default_imap)));
        protocolItems.add(exchangeItem);
        protocolItems.add(new ProtocolItem(Integer.valueOf(3), getString(R.string.recommend_protocal)));
    }

    /**
     * Called from onResume so the tip follows changes in multi-window mode. It is hidden while in
     * multi-window mode or when the flag does not call for it.
     */
    private void updateLoginTip() {
        if (loginTip != null) {
            if (thisActivity != null && DomainHelper.shouldShowLoginTips(domainFlag)
                    && !thisActivity.isInMultiWindowMode()) {
                loginTip.setVisibility(View.VISIBLE);
            } else {
                loginTip.setVisibility(View.GONE);
            }
        }
    }

    private void initViews(Bundle savedInstanceState) {
        // Read before the mode setup further down, which depends on it.
        qqAuthAllowed = MailPrefs.get(getApplicationContext()).getQQAutoLoginSwitch();
        activityFragmentManager = thisActivity.getSupportFragmentManager();
        findViewById(miuix.waterbox.R.id.content).setOnClickListener(this::onContentClicked);
        passwordClear = (ImageView) findViewById(R.id.pwd_clear);
        // The selector must exist before any protocol code runs. It stays disabled until
        // updateLoginButton finds a domain in the address.
        if ("others".equals(domainFlag)) {
            setupProtocolSpinner();
        }
        qqHelpLink = (TextView) findViewById(R.id.qq_get_verify);
        qqHelpContainer = findViewById(R.id.ll_qq_help);
        qqHelpLink.setOnClickListener(this);
        domainSpinner = (PadCustomSpinner) findViewById(R.id.custom_spinner);
        outlookLoginTips = (TextView) findViewById(R.id.tv_outlook_login_tips);
        outlookTipsContainer = findViewById(R.id.ll_outlook_tips);
        outlookLoginSwitch = (TextView) findViewById(R.id.tv_outlook_login_switch);
        manualSettingView = (TextView) findViewById(R.id.manual_setting);
        icloudTipsContainer = findViewById(R.id.ll_icould_tips);
        if ("others".equals(domainFlag) || "EXCHANGE".equals(domainFlag)) {
            manualSettingView.setVisibility(View.VISIBLE);
            manualSettingView.setOnClickListener(this::onManualSettingClicked);
        }
        accountClear = (ImageView) findViewById(R.id.account_clear);
        // Both view models get the provider type before the domain result observer is attached.
        providerType = getIntExtra("provider_type", 0);
        checkViewModel.initGetDomainTask(providerType);
        loginViewModel.setLoginType(providerType);
        updateTitle();
        observeDomainResults(providerType);
        setProtocolSelectorEnabled(false);
        // With a fixed suffix the lookup starts at once, so a config is usually ready before Next
        // is pressed.
        if (DomainHelper.isDomainOthers(domainFlag)) {
            domainSpinner.setViewVisible(false);
        } else {
            domainSpinner.setText(domainFlag);
            domainSpinner.setViewVisible(true);
            checkViewModel.getLoginConfig(DomainHelper.getDomainNoAt(domainFlag));
        }
        StatisticsTracker.getInstance().track(new PageViewEvent("login", statisticsKey));
        observeDomainSuggestions();
        loginViewModel.resetCredentials();
        emailView = (AutoCompleteTextView) findViewById(R.id.account_email);
        emailView.setFilters(new InputFilter[]{this::filterEmailInput});
        setEmailValid(true);
        passwordView = (EditText) findViewById(R.id.account_password);
        passwordClear.setOnClickListener(this::onPasswordClearClicked);
        passwordView.setTypeface(emailView.getTypeface());
        passwordView.setOnFocusChangeListener(this::onPasswordFocusChanged);
        if (ToastUtils.isLayoutRtl(getContext())) {
            passwordView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        } else {
            passwordView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }
        nextButton = (Button) findViewById(R.id.next);
        // A positive value from this call is added to the container bottom-margin dimension to
        // raise the Next button.
        if (n_2.l(thisActivity) > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
            layoutParams.bottomMargin = (int) (n_2.l(thisActivity)
                    + getResources().getDimension(R.dimen.miuix_theme_container_margin_bottom));
            nextButton.setLayoutParams(layoutParams);
        }
        dividerLine = findViewById(R.id.divider_line);
        passwordContainer = findViewById(R.id.password_container);
        gmailNotify = (TextView) findViewById(R.id.gmail_notify);
        miMailLoginHelp = (TextView) findViewById(R.id.mi_mail_login_help);
        miMailLoginHelp.setVisibility(View.GONE);
        spinnerLayoutListener = this::onSpinnerLayout;
        domainSpinner.getViewTreeObserver().addOnGlobalLayoutListener(spinnerLayoutListener);
        emailView.setOnItemClickListener(this::onSuggestionClicked);
        emailView.setOnFocusChangeListener(this::onEmailFocusChanged);
        icloudLoginTips = (TextView) findViewById(R.id.tv_icloud_login_tips);
        howToLoginIcloud = (TextView) findViewById(R.id.tv_how_to_login_icloud);
        howToLoginIcloud.setOnClickListener(this);
        suggestionAdapter = new SuggestionAdapter(thisActivity);
        emailView.setAdapter(suggestionAdapter);
        // Integer.MAX_VALUE keeps the dropdown from opening by itself. afterTextChanged lowers the
        // threshold after an '@' is typed.
        emailView.setThreshold(Integer.MAX_VALUE);
        emailView.addTextChangedListener(this);
        // The watcher is already attached, so this empty setText runs afterTextChanged once and
        // gives the provider views their first state.
        emailView.setText("");
        if (savedInstanceState == null) {
            emailView.requestFocus();
        }
        KeyboardUtil.showSoftInput(emailView);
        // Each password edit refreshes the provider UI with fromEmailChange false, so stored
        // credentials are kept, and updates the clear icon.
        passwordWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateProviderUi(false);
                if (passwordView != null) {
                    updatePasswordClearButton(passwordView.isFocused());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        passwordView.addTextChangedListener(passwordWatcher);
        nextButton.setOnClickListener(this);
        checking = false;
        accountClear.setOnClickListener(this);
        passwordShow = (ImageView) findViewById(R.id.account_password_show);
        passwordVisible = false;
        passwordShow.setOnClickListener(this::onPasswordShowClicked);
        if ((AccountAuthenticatorResponse) get("accountAuthenticatorResponse") != null) {
            fromAuthenticator = true;
        }
        // Values left in the setup data by an earlier screen fill the fields and are then cleared,
        // so they are used only once.
        String savedEmail = getSetupData().getEmail();
        if (savedEmail != null) {
            emailView.setText(savedEmail);
            getSetupData().setEmail(null);
        }
        String savedPassword = getSetupData().getPassword();
        if (savedEmail != null) {
            passwordView.setText(savedPassword);
            getSetupData().setPassword(null);
        }
        // Flow mode 4 creates an account directly from the EMAIL, USER, INCOMING and OUTGOING
        // extras. It finishes early outside a test harness or when any of the four is missing.
        if (getSetupData().getFlowMode() == 4) {
            if (!TEST_RUNNING_IN_CTS_MODE && !ActivityManager.isRunningInTestHarness()) {
                Logger2.error(Logger2.TAG, "ERROR: Force account create only allowed while in test harness");
                finish();
                return;
            }
            String email = getStringExtra("EMAIL");
            String user = getStringExtra("USER");
            String incoming = getStringExtra("INCOMING");
            String outgoing = getStringExtra("OUTGOING");
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(incoming)
                    && !TextUtils.isEmpty(outgoing)) {
                forceCreateAccount(email, user, incoming, outgoing);
                onSetupResult(0, getSetupData());
                return;
            }
            Logger2.error(Logger2.TAG,
                    "ERROR: Force account create requires extras EMAIL, USER, INCOMING, OUTGOING");
            finish();
            return;
        }
        // Restores the chosen config saved under this key.
        if (savedInstanceState != null && savedInstanceState.containsKey("AccountSetupBasics.provider")) {
            currentAccountInfo = (AccountInfo2) savedInstanceState.getSerializable("AccountSetupBasics.provider");
        }
        observeSenderName();
        // A prefilled account from shared data fills both fields and starts a lookup behind the
        // loading dialog. onDomainResult then moves straight on to the duplicate check.
        AccountInfo info = AccountInfo.fromShareData(shareData);
        accountInfo = info;
        if (info != null) {
            emailView.setText(info.name);
            passwordView.setText(accountInfo.password);
            emailView.setSelection(emailView.getEditableText().length());
            checkViewModel.getLoginConfig(getDomain());
            showLoadingDialog();
        }
        setupCallback = new AccountHelper(thisActivity, this);
        emailView.setOnEditorActionListener(this);
        passwordView.setOnEditorActionListener(this);
        // Default help text, replaced by the QQ-specific initializer when that flag applies.
        setQqHelpText(R.string.login_qq_psw);
        if (DomainHelper.isContainQQ2(domainFlag)) {
            initQqMode();
        } else if (DomainHelper.isContainNetEase2(domainFlag)) {
            initOauthMode();
        } else if (DomainHelper.isDomainIcloud(domainFlag)) {
            showIcloudUi();
        }
        initPasswordContainer();
        if (DomainHelper.isOutlook(domainFlag)) {
            nextButton.setText(getResources().getString(R.string.contact_list_add_btn));
            loginViewModel.setOutlookOauthLoginMode(true);
        }
        // Records an Exchange entry when the EXCHANGE flag is used and no address has been typed.
        if ("EXCHANGE".equals(domainFlag) && TextUtils.isEmpty(getEmailAddress())) {
            loginViewModel.setExchangeEnter(true);
        }
        loginTip = (TextView) findViewById(R.id.login_tip);
        // Locale.ENGLISH keeps the formatting of the tip independent of the device locale.
        loginTip.setText(String.format(Locale.ENGLISH, getString(R.string.login_tip),
                DomainHelper.isOutlook(domainFlag) ? getString(R.string.default_exchange)
                        : getString(R.string.default_imap)));
        loginTip.setClickable(true);
    }

    private void showValidateDialog() {
        ValidateAccountInputDialogFragment.newInstance(this::onValidateDialogClicked)
                .show(getChildFragmentManager(), "ValidateAccountInputDialogFragment");
    }

    /**
     * Appends without clearing; onSuggestionClicked and onDomainsLoaded are the places that clear
     * the list.
     */
    private void onSuggestionsLoaded(List suggestions) {
        suggestionAdapter.getItems().addAll(suggestions);
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Navigates only when the current destination is not already the checking dialog, so repeated
     * calls do not stack copies.
     */
    private void showCheckingDialog() {
        NavDestination destination = getNavController().getCurrentDestination();
        if (destination != null) {
            if (destination.getId() != checkingDialogId) {
                navigate(checkingDialogId);
            }
        }
    }

    /**
     * Opens the spinner and marks the choice as made, so the next selection callback updates the
     * protocol.
     */
    private void onProtocolSelectorClicked(View view) {
        protocolSpinner.performClick();
        protocolChosen = true;
    }

    /**
     * Reuses one Loading instance; onDomainResult checks this same instance to see whether a
     * lookup was started from Next.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogFragmentHolder.Loading.create();
        }
        loadingDialog.show(activityFragmentManager);
    }

    private void showKeyboardNow() {
        KeyboardUtil.showSoftInput(emailView);
    }

    /**
     * Replaces any dialog still showing with a new indeterminate one that outside touches cannot
     * dismiss.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new WpsProgressDialog(thisActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.translation_loading));
        progressDialog.show();
    }

    private void onAccountsLoaded(List accounts) {
        if (accounts != null && accounts.size() != 0) {
            setResult(0);
        } else {
            setResult(-1);
        }
        finish();
    }

    private void onResultEvent(MultiThreadErrorDialogFragment.ErrorActionEvent event) {
        onSetupResult(event.getAction(), event.getSetupData());
    }

    /**
     * Runs on the UI thread after the keyboard is hidden. It opens the OAuth screen with loginType
     * 6 and registers for its result under EXTRA_FROM_KEY 4.
     */
    private void startOutlookOauth(String address) {
        if (emailView != null) {
            KeyboardUtil.hideSoftInput(emailView);
            emailView.clearFocus();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), OAuthAuthenticationFragment.class);
                intent.putExtra("loginType", 6);
                intent.putExtra("email_address", address);
                intent.putExtra("provider", "OutLook");
                intent.putExtra("from_add_account", true);
                sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
                navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
                Bundle from = new Bundle();
                from.putInt("EXTRA_FROM_KEY", 4);
                registerFragmentResult(R.id.oauth_login, new OnFragmentResult() {
                    @Override
                    protected void onResult(int resultCode, Intent data) {
                        handleActivityResult(4, resultCode, intent);
                    }
                }, from);
            }
        });
    }

    private void onManualSetupEvent(MultiThreadErrorDialogFragment.AutoDiscoverEvent event) {
        openServerSettings(event.isEnabled());
    }

    /**
     * Opens the OAuth screen with loginType 5 for an auth-code login. No result listener is
     * registered here.
     */
    public static void startOauthLogin(BaseFragment fragment, String address) {
        logLoginEvent("WPSMAIL_EXCEPTION_0F", address);
        Intent intent = new Intent();
        intent.putExtra("email_address", address);
        intent.putExtra("REFERRER_FROM_ADD", true);
        intent.putExtra("loginType", 5);
        fragment.navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
    }

    public void openQqAuthHelp() {
        KeyboardUtil.hideSoftInput(emailView);
        String title = getString(R.string.disallow_qq_auth_how_get_auth_code);
        Bundle bundle = new Bundle();
        bundle.putString("url_web", "https://help.example/qq/QQ%20aouth.html");
        bundle.putString("actionbar_title_text", title);
        navigate(R.id.privacy_help_to_only_web, bundle);
    }

    /**
     * Only free-typed domains load suggestions, and only for a simple or well-formed address.
     * Other non-empty text just refreshes the adapter.
     */
    public void updateSuggestions() {
        String address = getEmailAddress();
        boolean simple = !address.contains(" ") && Address.AddressListParser.isSimpleAddress(address);
        if (DomainHelper.isDomainOthers(domainFlag)) {
            boolean wellFormed = Address.AddressListParser.isWellFormed(address);
            if (!simple && !wellFormed) {
                if (!address.isEmpty()) {
                    suggestionAdapter.notifyDataSetChanged();
                }
            } else {
                loadSuggestions(address);
            }
        }
    }

    public boolean needsDomainCheck() {
        return detectedAccountInfo == null;
    }

    /**
     * Always stores the data. Only a result code of 0 records success, finishes setup through
     * AccountHelper and clears the authenticator flag.
     */
    public void onSetupResult(int resultCode, SetupData data) {
        setSetupData(data);
        if (resultCode == 0) {
            StatisticsTracker.getInstance()
                    .track(new LoginStatusEvent("login", "success", data.getAccount().getDomain(), EventId.emptyString));
            if (setupCallback != null) {
                setupCallback.finishSetup(data);
            }
            fromAuthenticator = false;
        }
    }

    /**
     * Filters domain suggestions against the typed text. Empty input leaves the list as it is, and
     * a null or empty list of mails clears it.
     */
    public void onDomainsLoaded(ArrayList mails) {
        String input = getEmailInput();
        if (TextUtils.isEmpty(input)) {
            return;
        }
        List items = suggestionAdapter.getItems();
        if (mails != null && mails.size() != 0) {
            if (!input.contains("@")) {
                List autoCompletionMail = new ArrayList<>();
                for (int i = 0; i < mails.size(); i++) {
                    String mail = (String) mails.get(i);
                    if (mail.length() > input.length() && mail.startsWith(input)) {
                        autoCompletionMail.add((String) mails.get(i));
                    }
                }
                items.clear();
                items.addAll(autoCompletionMail);
                suggestionAdapter.notifyDataSetChanged();
                return;
            }
            int indexOfAt = input.lastIndexOf("@");
            if (indexOfAt == 0) {
                return;
            }
            String typedSuffix = input.substring(indexOfAt + 1);
            if (typedSuffix.length() < 0) {
                return;
            }
            List result = new ArrayList<>();
            String prefix = input.substring(0, indexOfAt);
            for (int i = 0; i < mails.size(); i++) {
                String mail = (String) mails.get(i);
                String suffix = mail.substring(mail.lastIndexOf("@") + 1);
                if (suffix.length() > typedSuffix.length() && suffix.startsWith(typedSuffix)) {
                    result.add(prefix + "@" + suffix);
                    if (result.size() >= AutoDomainPrompt.maxSuggestions) {
                        break;
                    }
                }
            }
            // The list is replaced only when something matched; otherwise the earlier suggestions
            // stay.
            if (result.size() > 0) {
                items.clear();
                items.addAll(result);
                suggestionAdapter.notifyDataSetChanged();
            }
            return;
        }
        items.clear();
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the typed values into the setup data before navigating, so the settings screen opens
     * with them. The account type comes from the current config, or -1 without one.
     */
    public void openServerSettings(boolean fromError) {
        fillSetupData(fromError);
        int accountType = currentAccountInfo != null ? currentAccountInfo.getAccountType() : -1;
        Intent intent = PadSetupFragment.createSetupIntentWithAccountType(getSetupData(), detectedAccountInfo, false,
                "EXCHANGE".equals(domainFlag), accountType);
        sharedViewModel.getShareData(PadSetupFragment.class).mergeData(intent.getExtras());
        navigate(R.id.account_server_setting, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
    }

    /**
     * Request codes come from EXTRA_FROM_KEY: 1 is startGmailOauth, 4 is startOutlookOauth and 2
     * is the setup helper. For OAuth, result 1 counts as success, 3 as failure and 0 as cancel.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    StatisticsTracker.getInstance()
                            .track(new LoginStatusEvent("oauth", "success", "gmail", EventId.emptyString));
                    // A successful token is handed to GmailHandle, which reports back through
                    // onOauthLoginSuccess.
                    GmailHandle.onOauthTokenLoaded(data, getEmailAddress(), this);
                }
            } else if (resultCode == 3) {
                if (data != null) {
                    StatisticsTracker.getInstance().track(new LoginStatusEvent("oauth", "fail", "gmail", "permission"));
                    Logger2.warn("BaseFragment",
                            "Gmail OAuth Failed with error: " + data.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == 0) {
                StatisticsTracker.getInstance().track(new LoginStatusEvent("oauth", "fail", "gmail", "cancle"));
                Logger2.warn("BaseFragment", "Gmail OAuth Canceled");
            }
        }
        if (requestCode == 4) {
            if (resultCode == 3) {
                if (data != null) {
                    Logger2.warn("BaseFragment",
                            "OutLook OAuth Failed with error: " + data.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == 0) {
                Logger2.warn("BaseFragment", "OutLook OAuth Canceled");
            }
        } else if (requestCode == 2 && resultCode == 2) {
            for (int i = 0; protocolSpinner != null && i < protocolSpinner.getCount(); i++) {
                if (i < protocolAdapter.getCount()) {
                    ProtocolItem item = protocolAdapter.getItem(i);
                    if (item.label.equals(getString(R.string.default_exchange))) {
                        protocolSpinner.setSelection(i);
                        protocolLabel.setText(item.label);
                        currentAccountInfo = findAccountInfo((Integer) item.type);
                        break;
                    }
                }
            }
            checkAccount(getEmailAddress(), false);
        }
    }

    /**
     * Watches the email field. Every edit refreshes the provider UI as an email change, updates
     * the OAuth mode and the clear icon, and then adjusts the suggestion threshold.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (emailView == null) {
            return;
        }
        String text = editable.toString();
        updateProviderUi(true);
        if (Utils.isOutlookDomainsMail(getEmailAddress())) {
            loginViewModel.setOutlookOauthLoginMode(true);
        } else {
            loginViewModel.setOutlookOauthLoginMode(false);
        }
        updateAccountClearButton(emailView.isFocused());
        // The first edit after a failed validation restores the normal colour and returns early,
        // skipping the reset of the threshold to its disabled value.
        if (!emailValid) {
            setEmailValid(true);
            if (text.endsWith("@")) {
                setSuggestionThreshold(text.length() + 1);
            }
            return;
        }
        // Typing "bob@" (4 characters) sets the threshold to 5, so the dropdown opens after one
        // more character. Text without '@' disables it again; other text leaves the threshold as
        // it is.
        if (text.endsWith("@")) {
            setSuggestionThreshold(text.length() + 1);
        } else if (!text.contains("@")) {
            emailView.setThreshold(Integer.MAX_VALUE);
        }
    }

    /**
     * Handles every login task result, but only while the checking dialog is the current
     * destination; results that arrive after the user has left it are ignored.
     */
    public void onAccountError(SetupData data, MessagingException exception, LoginServiceErrProm.Result errorInfo) {
        if (isCheckingDialogShown()) {
            String email = getEmailAddress();
            setSetupData(data);
            saveSenderInfo(getSenderName(), email);
            // No exception, or a request for security policies, counts as success.
            if (exception == null) {
                onSetupResult(0, data);
            } else if (exception.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
                onSetupResult(0, data);
            } else {
                dismissCheckingDialog();
                try {
                    AccountSetupHelperFragment.HelperType type =
                            AccountSetupHelperFragment.getHelperTypeByDomain(getDomain());
                    StatisticsTracker.getInstance().track(new LoginStatusEvent("login", "fail",
                            getSetupData().getAccount().getDomain(), EventId.emptyString));
                    // Failures for a known provider that have an error page and an errKey other
                    // than 5 go to the setup helper, whose result returns as request 2. All other
                    // failures show the error dialog on the activity's nav controller.
                    if (type != AccountSetupHelperFragment.HelperType.OTHER && !TextUtils.isEmpty(errorInfo.errUrl)
                            && errorInfo.errKey != 5) {
                        fillSetupData(false);
                        navigate(R.id.action_loginBasic_to_setupHelper,
                                AccountSetupHelperFragment.createIntent(thisActivity, type, errorInfo.errMsg,
                                        exception.getLocalizedMessage(), errorInfo.errUrl, getSetupData(),
                                        currentAccountInfo).getExtras());
                        Bundle from = new Bundle();
                        from.putInt("EXTRA_FROM_KEY", 2);
                        registerFragmentResult(R.id.action_loginBasic_to_setupHelper, new OnFragmentResult() {
                            @Override
                            protected void onResult(int resultCode, Intent result) {
                                handleActivityResult(2, resultCode, result);
                            }
                        }, from);
                    } else {
                        Bundle args = MultiThreadErrorDialogFragment.createArgs(errorInfo.errMsg,
                                exception.getLocalizedMessage(), data, true);
                        getActivityNavController().navigate(R.id.multi_error_dialog, args);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    /**
     * Uses the address as both the email and the display name, then records the receive protocol.
     */
    public void saveSenderInfo(String name, String email) {
        Account2 account = getSetupData().getAccount();
        account.setSenderName(name);
        account.setEmailAddress(email);
        account.setDisplayName(email);
        recordProtocol(thisActivity, account);
    }

    public void fillSetupData(boolean persistent) {
        String email = getEmailAddress();
        String password = getPassword();
        // Only an address that splits into exactly two parts gives a user and a domain; anything
        // else, such as "a@b@c", leaves both blank.
        String[] parts = email.split("@");
        String localPart;
        String domain;
        if (2 == parts.length) {
            localPart = parts[0].trim();
            domain = parts[1].trim();
        } else {
            localPart = "";
            domain = "";
        }
        int accountType;
        if ("EXCHANGE".equals(domainFlag)) {
            accountType = 0;
        } else {
            accountType = -1;
        }
        if (protocolSpinner != null) {
            accountType = (Integer) ((ProtocolItem) protocolSpinner.getSelectedItem()).type;
        }
        String protocol = getProtocolName(accountType);
        Account2 account = getSetupData().getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv();
        recvAuth.setCredentials(localPart, password);
        // Port -1 is passed to both auths. The receive auth gets flag value 9 for type 0 and 0
        // otherwise; the send auth gets no protocol and flag value 0.
        recvAuth.setServer(protocol, domain, -1, accountType == 0 ? 9 : 0);
        HostAuth sendAuth = account.getOrCreateHostAuthSend();
        sendAuth.setCredentials(localPart, password);
        sendAuth.setServer(null, domain, -1, 0);
        saveSenderInfo(getSenderName(), email);
        getSetupData().setPersistent(persistent);
        MailServiceProxy.instance.setLastProtocol(protocol);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The setup data lives in loginViewModel, so it survives recreation of the fragment.
     */
    public SetupData getSetupData() {
        return loginViewModel.getSetupData();
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    /**
     * Also caches shareData, which initViews reads to find a prefilled account.
     */
    @Override
    protected Set getInSharedData() {
        Set set = new HashSet<>();
        shareData = sharedViewModel.getShareData(this);
        set.add(shareData);
        return set;
    }

    /**
     * Both login view models are scoped to this fragment; the accounts view model is shared with
     * the activity.
     */
    @Override
    protected void initBundleViewModel(Consumer bundleConsumer) {
        loginViewModel = getFragmentViewModelWithOnCreate(LoginBasicViewModel.class, bundleConsumer);
        checkViewModel = getFragmentViewModelWithOnCreate(LoginActualMultiConfigViewModel.class, bundleConsumer);
        accountsViewModel = getActivityViewModel(ApplicationViewModel.class);
    }

    @Override
    protected boolean isStoreViewFocus() {
        return false;
    }

    /**
     * Called with a finished Gmail token. An IMAP config is required; without one the manual
     * settings open. Otherwise the config is marked as OAuth, the account is built and saved, and
     * success is reported.
     */
    @Override
    public void onOauthLoginSuccess(OauthInfo result) {
        SetupData setupData = new SetupData();
        setupData.setEmail(result.getEmailAddress());
        if (currentAccountInfo == null || currentAccountInfo.getAccountType() != 2) {
            currentAccountInfo = findAccountInfo(2);
        }
        if (currentAccountInfo == null) {
            openServerSettings(false);
            return;
        }
        currentAccountInfo.setOauth("Gmail");
        BodyPartHeader.launch(thisActivity, setupData, currentAccountInfo, result).setTemporary(false);
        setSetupData(setupData);
        saveSenderInfo(getSenderName(), result.getEmailAddress());
        onSetupResult(0, setupData);
    }

    /**
     * Cancels running login tasks before leaving so that no result arrives for a closed form.
     */
    @Override
    public void onBackPressed() {
        checkViewModel.cancelLoginAccountTasks();
        StatisticsTracker.getInstance().track(new PageClickEvent("login", "return", statisticsKey));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Next is ignored while a duplicate check runs. The QQ link opens help for provider 43
        // when auth is disallowed, and otherwise toggles auth-code mode.
        switch (view.getId()) {
            case R.id.account_clear:
                emailView.setText("");
                break;
            case R.id.next:
                if (checking) {
                    return;
                }
                onNextClicked();
                break;
            case R.id.qq_get_verify:
                if (!qqAuthAllowed && DomainHelper.getMailType(getEmailAddress()) == 43) {
                    openQqAuthHelp();
                    break;
                }
                toggleQqAuthMode();
                break;
            case R.id.tv_how_to_login_icloud:
                openIcloudHelp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Setup data comes from the view model first, then from the "com.android.email.setupdata"
     * argument, then a new instance. Flow mode 5 finishes at once, mode 7 waits for the account
     * list, and mode 6 finishes when the account already has an id of 0 or more.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupData data = getSetupData();
        if (data == null) {
            data = (SetupData) get("com.android.email.setupdata");
        }
        setSetupData(data == null ? new SetupData() : data);
        domainFlag = getStringExtra("domain_flag");
        statisticsKey = DomainHelper.getDomainNoAt(domainFlag);
        int mode = getSetupData().getFlowMode();
        if (mode == 5) {
            finish();
        } else if (mode == 7) {
            observeAccounts();
        } else if (mode == 6) {
            Account2 account = getSetupData().getAccount();
            if (account != null && account.getId() >= 0L) {
                finish();
            }
        }
    }

    /**
     * Drops pending handler messages, closes the checking dialog, and cancels prompt and login
     * work tied to this form.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (isCheckingDialogShown()) {
            dismissCheckingDialog();
        }
        if (setupCallback != null) {
            setupCallback = null;
        }
        hideKeyboards();
        loginViewModel.endGetPrompt();
        checkViewModel.cancelLoginAccountTasks();
    }

    /**
     * Detaches every listener and change watcher from both fields and wipes the password text.
     * After passwordView is nulled, getPassword returns "".
     */
    @Override
    public void onDestroyView() {
        if (emailView != null) {
            removeChangeWatchers(emailView);
            emailView.setOnFocusChangeListener(null);
            emailView.setOnItemClickListener(null);
            emailView.removeTextChangedListener(this);
            emailView.setOnEditorActionListener(null);
        }
        if (passwordView != null) {
            removeChangeWatchers(passwordView);
            passwordView.setTransformationMethod(null);
            passwordView.setOnFocusChangeListener(null);
            passwordView.removeTextChangedListener(passwordWatcher);
            passwordView.setOnEditorActionListener(null);
            passwordView.getText().clear();
            passwordView = null;
            passwordWatcher = null;
        }
        domainSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(spinnerLayoutListener);
        super.onDestroyView();
        // Checked after super.onDestroyView so that the checking dialog does not outlive the view.
        if (isCheckingDialogShown()) {
            dismissCheckingDialog();
        }
    }

    /**
     * Moves focus downward. If the next view refuses focus, the action is consumed. From the email
     * field with the password visible, focus goes to the password. Other cases return false so the
     * default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        View next = view.focusSearch(View.FOCUS_DOWN);
        if (next != null && !next.requestFocus(View.FOCUS_DOWN)) {
            return true;
        }
        if (view == emailView && passwordContainer.getVisibility() == View.VISIBLE) {
            passwordView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * After a restore the original listener is gone, so the request code is recovered from the
     * EXTRA_FROM_KEY saved when the listener was registered.
     */
    @Override
    public void onFragmentRestoreResult(int requestCode, int resultCode, Intent data, Bundle from) {
        super.onFragmentRestoreResult(requestCode, resultCode, data, from);
        if (from != null && (requestCode == R.id.oauth_login
                || requestCode == R.id.action_loginBasic_to_setupHelper)) {
            handleActivityResult(from.getInt("EXTRA_FROM_KEY"), resultCode, data);
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pad_login_basics_real, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            StatisticsTracker.getInstance().track(new PageClickEvent("login", "return", EventId.emptyString));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1015 reruns the duplicate check for the current address.
        if (requestCode == 1015) {
            checkAccount(getEmailAddress(), false);
        }
    }

    @Override
    public void onResume() {
        // Marks the fragment resumed so that focus requests are allowed, closes any stale dropdown
        // and refreshes the login tip.
        super.onResume();
        resumed = true;
        emailView.dismissDropDown();
        updateLoginTip();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the view models configured before the result observers attach.
        initViews(savedInstanceState);
        observeCheckResults();
        setTitleResizable();
    }

    public void setSetupData(SetupData setupData) {
        loginViewModel.setSetupData(setupData);
    }

    /**
     * True only while the navigation graph's current destination is the checking dialog.
     * onAccountError and the teardown methods rely on this check.
     */
    public boolean isCheckingDialogShown() {
        NavDestination destination = getNavController().getCurrentDestination();
        return destination != null && destination.getId() == R.id.checking_multi_config_dialog;
    }

    /**
     * An empty domain, or one that matches the loaded config, needs no lookup. Otherwise a lookup
     * is needed when the domain differs from the view model's domain or that lookup is still
     * running. Example: "a.test" loaded, then "b.test" typed, gives true.
     */
    public boolean shouldCheckDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        if (detectedAccountInfo != null && domain.equalsIgnoreCase(detectedAccountInfo.getDomain())) {
            return false;
        }
        return !domain.equalsIgnoreCase(checkViewModel.getDomain()) || checkViewModel.isRunning();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    /**
     * Opens the OAuth screen with the given login type after logging the event. No result listener
     * is registered for it.
     */
    public void startProviderOauth(Activity activity, String address, int loginType) {
        logLoginEvent("WPSMAIL_EXCEPTION_11", address);
        Intent intent = new Intent(activity, OAuthAuthenticationFragment.class);
        intent.putExtra("email_address", address);
        intent.putExtra("REFERRER_FROM_ADD", true);
        intent.putExtra("loginType", loginType);
        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigate(R.id.oauth_login, intent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
    }
}
