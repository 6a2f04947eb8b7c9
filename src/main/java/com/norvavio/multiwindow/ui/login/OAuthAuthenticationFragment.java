/*
 * Runs the OAuth sign-in page for mail accounts: it builds one of four web sign-in views, or none
 * when no branch matches, from the address domain and login type, then turns the outcome into a
 * finished setup or an updated stored token. onCreate fills OAuthViewModel from the arguments,
 * onInflateView2 picks the matching layout, and onViewCreated registers observers on
 * AccountSetupViewModel before setupWebView builds the view. Provider config results flow back
 * through forwardAuthResult into the web view. For Gmail and Microsoft-type logins, check results
 * reach onAuthResult. webViewType records the chosen branch for telemetry, the title bar and state
 * saving.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velberia.email.activity.setup.LoginServiceErrProm;

import account.AccountHelper;

import com.android.email.R;
import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.AccountInfo2;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.mail.utils.Utils;
import com.velberia.email.activity.setup.DomainHelper;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.velberia.mailstat.EventId;
import com.velberia.special.OauthInfo;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.main.viewmode.ShareData;
import com.norvavio.multiwindow.ui.login.controller.FragmentOAuthWebViewListener;
import com.norvavio.multiwindow.ui.login.setup.PadSetupFragment;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

import setupresult.BodyPartHeader;
import setupresult.ServerConfigResult;

import com.norvavio.multiwindow.ui.login.oauthview.OAuthBaseView;
import com.norvavio.multiwindow.ui.login.oauthview.PadGmailWebView2;
import com.norvavio.multiwindow.ui.login.oauthview.PadNetsWebView;
import com.norvavio.multiwindow.ui.login.oauthview.PadOutLookWebView;
import com.norvavio.multiwindow.ui.login.oauthview.PadQQWebView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import livedata.EventLiveData;

import setupmodel.AccountSetupViewModel;

import miuix.appcompat.app.WpsAlertDialog;

import navoptions.NavArgsFactory;

import com.norvavio.mail.appcompat.app.WpsProgressDialog;

import observer.SafeObserver;

import logging.Logger2;
import prefs.AccountPrefs;
import statistics.StatisticsTracker;
import com.velberia.email.statistics.event.LoginStatusEvent;
import util.ToastUtils;

/**
 * Hosts the web sign-in view and acts as its FragmentOAuthWebViewListener, so the view reports
 * success or failure back here.
 */
public class OAuthAuthenticationFragment extends BaseFragmentWithBundle implements
        FragmentOAuthWebViewListener {
    private OAuthViewModel oauthViewModel;
    private AccountSetupViewModel setupViewModel;

    /**
     * Assigned in onInflateView2 from the action bar layout; setProgressDrawableRes and
     * setProgressValue need the view to be inflated first.
     */
    WpsProgressBar progressBar;
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so each
     * show after a dismiss builds a fresh dialog.
     */
    private WpsProgressDialog progressDialog;
    /**
     * The sign-in view built by setupWebView; it stays null when no branch matches, and every
     * caller checks for that.
     */
    private OAuthBaseView webViewAction;
    /**
     * Branch code set in setupWebView: 0 Gmail, 1 QQ, 2 Outlook/Microsoft, 3 NTES. It starts at 0,
     * the same value as the Gmail branch, so with no match the close icon is hidden as it is for
     * Gmail.
     */
    private int webViewType;

    @Override
    protected Set<ShareData> getInSharedData() {
        // Declares a single shared-data entry, the one sharedViewModel keeps for this fragment.
        Set<ShareData> set = new HashSet<>();
        set.add(sharedViewModel.getShareData(this));
        return set;
    }

    @Override
    protected void initBundleViewModel(Consumer<BaseViewModelWithBundle> out) {
        // Both view models are obtained through the base class and handed to out; parseArguments
        // and the observers need them, so this must run before onCreate's later steps.
        oauthViewModel = getFragmentViewModelWithOnCreate(OAuthViewModel.class, out);
        setupViewModel = getFragmentViewModelWithOnCreate(AccountSetupViewModel.class, out);
    }

    /**
     * Parses the arguments while shielding creation from WebView failures. A WebView error found
     * by ToastUtils.isWebViewError is logged and closes the page; any other Throwable is rethrown
     * unchanged.
     */
    private void initLoginState(Bundle savedInstanceState) {
        try {
            parseArguments(savedInstanceState);
        } catch (Throwable throwable) {
            if (ToastUtils.isWebViewError(getContext(), throwable)) {
                Logger2.logError(throwable, "WebViewError-OAuthAuthenticationActivity");
                //如果是 WebViewError 异常，直接finish页面
                finish();
            } else {
                throw throwable;
            }
        }
    }

    /**
     * Must run before setupWebView so the observers exist before fetchProviderConfig requests a
     * config.
     */
    private void observeViewModels(Bundle savedInstanceState) {
        int currentLoginType = oauthViewModel.getLoginType();
        String email = oauthViewModel.getEmail();

        EventLiveData<ServerConfigResult> resultData = setupViewModel.getServerConfigData();
        // Registered for every login type, because QQ and NTES pages and onOAuthFailed all depend
        // on the provider config arriving here.
        resultData.observeEvent(getViewLifecycleOwner(), new SafeObserver<ServerConfigResult>() {
            @Override
            protected void onValueChanged(ServerConfigResult result) {
                // Each result is consumed once: the stored value is cleared before it is passed to
                // the web view.
                resultData.clearValue();

                forwardAuthResult(result.getAddress(), result.getIncomingServer(), result.getOutgoingServer());
            }
        });

        // Check results are observed only for Gmail and Outlook/Microsoft logins; for other types
        // the method returns here and onAuthResult is never reached through this path.
        if (!Utils.isGmail(email) && currentLoginType != Account2.TYPE_GMAIL && !Utils.isOutlookDomainsMail(email) && !Account2.Companion.isMicrosoftType(currentLoginType)) {
            return;
        }

        EventLiveData<BodyPartHeader> authResultData = setupViewModel.getCheckResultData();
        authResultData.observeEvent(getViewLifecycleOwner(), new SafeObserver<BodyPartHeader>() {
            @Override
            protected void onValueChanged(BodyPartHeader result) {
                onAuthResult(result.getSetupData(), result.getException(), result.getCheckResult());
            }
        });
    }

    /**
     * Picks the sign-in view by checking Gmail first, then QQ, Outlook/Microsoft and NTES domains.
     * Each non-Gmail branch puts a fresh WebView into a container from the layout that
     * onInflateView2 chose, so the branch order in the two methods has to stay aligned.
     */
    private void setupWebView(Bundle savedInstanceState) {
        int currentLoginType = oauthViewModel.getLoginType();
        String email = oauthViewModel.getEmail();
        String providerName = oauthViewModel.getProviderName();
        boolean isFromAddAccount = oauthViewModel.isFromAddAccount();

        if (!Utils.isGmail(email) && currentLoginType != Account2.TYPE_GMAIL) {
            if (Utils.isQQDomainsMail(email)) {
                LinearLayout qqLayout = (LinearLayout) findViewById(R.id.qq_webview_layout);
                ViewGroup webContainer = (ViewGroup) qqLayout.findViewById(R.id.qq_login_webview_container);
                webContainer.removeAllViews();
                // The WebView is built on the application context and sized MATCH_PARENT in both
                // directions (-1, -1).
                WebView webView = new WebView(getApplicationContext());
                webContainer.addView(webView, new ViewGroup.LayoutParams(-1, -1));
                webViewAction = new PadQQWebView(this, webView, qqLayout, savedInstanceState);
                webViewAction.init(providerName, email, isFromAddAccount);
                StatisticsTracker.getInstance().track(new PageViewEvent("oauth", "qq"));
                webViewType = 1;
                // QQ pages need the domain's server config; it comes back through the server
                // config observer into forwardAuthResult.
                fetchProviderConfig(email);
            } else if (Utils.isOutlookDomainsMail(email) || Account2.Companion.isMicrosoftType(currentLoginType)) {
                // Only the telemetry label depends on the type: 6 reports outlook; 15, 16 and 17
                // report office; any other Microsoft type reports hotmail.
                if (currentLoginType == 6) {
                    StatisticsTracker.getInstance().track(new PageViewEvent("oauth", "outlook"));
                } else if (currentLoginType == 15 || currentLoginType == 16 || currentLoginType == 17) {
                    StatisticsTracker.getInstance().track(new PageViewEvent("oauth", "office"));
                } else {
                    StatisticsTracker.getInstance().track(new PageViewEvent("oauth", "hotmail"));
                }
                ViewGroup webContainer = (LinearLayout) findViewById(R.id.webview_layout);
                webContainer.removeAllViews();
                WebView webView = new WebView(getApplicationContext());
                webContainer.addView(webView, new ViewGroup.LayoutParams(-1, -1));
                // This branch does not request provider config up front; onOAuthFailed requests it
                // on failure.
                webViewAction = new PadOutLookWebView(this, webView, currentLoginType, this, savedInstanceState);
                webViewAction.init(providerName, email, isFromAddAccount);
                webViewType = 2;
            } else if (Utils.isNTESDomainsMail(email)) {
                RelativeLayout layout163 = (RelativeLayout) findViewById(R.id.ntes_webview_layout);
                ViewGroup webContainer = (ViewGroup) layout163.findViewById(R.id.ntes_login_webview_container);
                webContainer.removeAllViews();
                WebView webView = new WebView(getApplicationContext());
                webContainer.addView(webView, new ViewGroup.LayoutParams(-1, -1));
                webViewAction = new PadNetsWebView(this, webView, layout163, email, currentLoginType, savedInstanceState);
                webViewAction.init(providerName, email, isFromAddAccount);

                String host = DomainHelper.getDomainNoAt(email);
                String reportHost = "";
                switch (host) {
                    case "163.com":
                        reportHost = "163";
                        break;
                    case "126.com":
                        reportHost = "126";
                        break;
                    case "yeah.net":
                        reportHost = "yeah";
                        break;
                    default:
                        reportHost = "ntes";
                        break;
                }
                StatisticsTracker.getInstance().track(new PageViewEvent("oauth", reportHost));
                webViewType = 3;
                fetchProviderConfig(email);
            }
        } else {
            // The Gmail view gets no WebView container from this fragment; it receives the
            // fragment twice in its constructor.
            webViewAction = new PadGmailWebView2(this, this);
            webViewAction.init(providerName, email, isFromAddAccount);
            StatisticsTracker.getInstance().track(new PageViewEvent("oauth", "gmail"));
            webViewType = 0;
        }
        // Runs after webViewType is set, because the title bar hides the close icon for type 0.
        setupTitleBar();
        if (webViewAction != null) {
            webViewAction.setLoginType(currentLoginType);
            webViewAction.setOauthViewModel(oauthViewModel);
            // The auth code saved in the view model (see setEmailAddress) is passed to the loader
            // with the address.
            webViewAction.initLoader(email, oauthViewModel.getAuthCode());
        }
    }



    /**
     * For the Outlook view with stored web info, the user is sent to manual server setup with that
     * OauthInfo instead of seeing an error. Otherwise it shows a toast, which is chosen by
     * noUsefulProvider, then records a return click and closes the page.
     */
    private void showLoginError(boolean noUsefulProvider) {
        if (webViewAction instanceof PadOutLookWebView) {
            OAuthViewModel.PadOAuthWebInfo padOAuthWebInfo = oauthViewModel.getOAuthWebInfo();
            if (padOAuthWebInfo != null) {
                OauthInfo oauthInfo = padOAuthWebInfo.getOauthInfo();
                ((PadOutLookWebView) webViewAction).toAccountSetupServer(oauthInfo);
                return;
            }
        }
        ToastUtils.showToastRes(noUsefulProvider ? R.string.sign_in_no_useful_provider_error : R.string.system_account_create_failed);
        reportReturnClick();
        finish();
    }


    private void fetchProviderConfig(String emailAddress) {
        String extractDomain = DomainHelper.getDomainNoAt(emailAddress);
        setupViewModel.loadProviderConfig(extractDomain, oauthViewModel.getLoginType());
    }

    /**
     * Records which sign-in page the user left, keyed by webViewType. For type 2 only login types
     * 6, 15, 16 and 7 are reported; any other type records nothing.
     */
    private void reportReturnClick() {
        switch (webViewType) {
            case 1:
                StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", "qq"));
                return;

            case 2:
                int loginType = oauthViewModel.getLoginType();
                if (loginType == 6) {
                    StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", "outlook"));
                    return;
                } else if (loginType == 15 || loginType == 16) {
                    StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", "office"));
                    return;
                } else if (loginType == 7) {
                    StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", "hotmail"));
                    return;
                } else {
                    return;
                }

            case 3:
                String host = DomainHelper.getDomainNoAt(oauthViewModel.getEmail());
                String reportHost = "";
                switch (host) {
                    case "163.com":
                        reportHost = "163";
                        break;
                    case "126.com":
                        reportHost = "126";
                        break;
                    case "yeah.net":
                        reportHost = "yeah";
                        break;
                    default:
                        reportHost = "ntes";
                        break;
                }
                StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", reportHost));
                break;

            case 0:
                StatisticsTracker.getInstance().track(new PageClickEvent("oauth", "return", "gmail"));
                return;

            default:
                return;
        }
    }

    /**
     * Only G_MAIL and OUTLOOK web types act here, and G_MAIL first clears the pending Gmail auth
     * flag and then falls into the OUTLOOK steps. Any other type does nothing. It relies on
     * onOAuthSuccess having stored the web info first.
     */
    private void handleOAuthSuccess(SetupData setupData) {
        Account2 oauthAccount = setupData.getAccount();
        OAuthViewModel.PadOAuthWebInfo padOAuthWebInfo = oauthViewModel.getOAuthWebInfo();
        switch (padOAuthWebInfo.getOAuthType()) {
            case G_MAIL:
                AccountPrefs prefs = AccountPrefs.getInstance(thisActivity);
                prefs.setGmailAuthPending(false);
                // falls through

            case OUTLOOK:
                // Marks the account as permanent and gives it the login type kept in the view
                // model before any save.
                oauthAccount.setTemporary(false);
                oauthAccount.setType(oauthViewModel.getLoginType());

                //认证成功
                OauthInfo oauthInfo = padOAuthWebInfo.getOauthInfo();
                saveSenderInfo(oauthAccount.getSenderName(), oauthInfo.getEmail(), setupData);
                // Mode 1 updates an existing account; any other mode runs a full account setup
                // through AccountHelper and logs a success event.
                if (oauthInfo.getMode() == 1) {
                    // The address's account is there already: its stored sign-in (the receiving
                    // server's credential) takes the new token. The id stays -1 without one.
                    long accountId = -1L;
                    com.android.emailcommon.provider.Account exist = com.android.emailcommon.provider.Account
                            .restoreAccountWithAddress(getContext(), oauthAccount.getEmailAddress());
                    if (exist != null) {
                        accountId = exist.mId;
                        // Only a credential that is already saved is updated; an unsaved or
                        // missing credential is left alone.
                        Credential edi = exist.getOrCreateHostAuthRecv(getContext()).getCredential(getContext());
                        if (edi != null && edi.isSaved()) {
                            edi.mAccessToken = oauthInfo.getAccessToken();
                            edi.mRefreshToken = oauthInfo.getRefreshToken();
                            // expiresIn is treated as seconds: with expiresIn 3600 the expiry
                            // becomes the current time plus 3,600,000 ms.
                            edi.mExpiration = System.currentTimeMillis() + oauthInfo.getExpiresIn() * 1000L;
                            edi.update(getContext(), edi.toContentValues());
                        }
                    }
                    ToastHelper.sendToastBarStatusBroadcast(true, 64, accountId);
                    // Goes to the main screen and pops the whole nav graph, so back does not
                    // return to sign-in.
                    navigate(R.id.mainfragment, null,
                            NavArgsFactory.defaultOptionsBuilder().setPopUpTo(R.id.nav_graph, true).build());
                } else {
                    OAuthViewModel.OAuthWebType authType = padOAuthWebInfo.getOAuthType();
                    AccountHelper setupController = new AccountHelper(thisActivity, this);
                    setupController.finishSetup(setupData);
                    StatisticsTracker.getInstance().track(new LoginStatusEvent(
                            "oauth",
                            "success",
                            authType == OAuthViewModel.OAuthWebType.OUTLOOK ? "outlook" : "gmail",
                            EventId.emptyString));
                }
        }
    }


    /**
     * Shared by the close icon and the back handler. Telemetry is recorded first, while
     * webViewType still holds the branch.
     */
    private void cancelLogin() {
        reportReturnClick();
        finish();

        KeyboardUtil.hideSoftInput(thisActivity);
    }

    private void setupTitleBar() {
        setTitle(R.string.login_mail);
        setStartIcon(R.drawable.ic_close_normal, getString(R.string.back));
        if (webViewType == 0) {
            setStartIconVisible(false);
        }
        setTitleResizable();
    }

    /**
     * The callback is bound to this fragment's lifecycle. QQ and NTES pages ask for confirmation
     * before leaving. Other pages step back in the web history, and cancel the login only when
     * there is none or no view was built.
     */
    private void registerBackHandler() {
        thisActivity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                String email = oauthViewModel.getEmail();
                if (!Utils.isQQDomainsMail(email) && !Utils.isNTESDomainsMail(email)) {
                    if (webViewAction == null || !webViewAction.canGoBack()) {
                        cancelLogin();
                    } else {
                        webViewAction.goBack();
                    }
                    return;
                }
                WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(thisActivity);
                builder.setMessage(R.string.webview_logout);
                // This button records the return click and closes the page; the negative button
                // only dismisses the dialog and stays on sign-in.
                builder.setPositiveButton(R.string.webview_logout_cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    reportReturnClick();
                    finish();
                });
                builder.setNegativeButton(R.string.webview_logout_sure, (dialogInterface, i) ->
                        dialogInterface.dismiss());
                builder.show();
            }
        });
    }

    /**
     * Arguments are read only on a fresh start; on a restore, the values already in the view model
     * are kept. A login type of 0 is then guessed from the address, with the qq.com test last so
     * that it wins.
     */
    private void parseArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            oauthViewModel.setEmail(getStringExtra("email_address"));
            oauthViewModel.setProviderName(getStringExtra("provider"));
            oauthViewModel.setFromAddAccount(getBooleanExtra("from_add_account", false));
            oauthViewModel.setLoginType(getIntExtra("loginType", 0));
        }
        int loginType = oauthViewModel.getLoginType();
        String email = oauthViewModel.getEmail();
        if (loginType == 0) {
            if (Utils.isGmail(email)) {
                loginType = Account2.TYPE_GMAIL;
            }
            if (!TextUtils.isEmpty(email) && email.endsWith("@qq.com")) {
                loginType = Account2.TYPE_QQ;
            }
        }
        oauthViewModel.setLoginType(loginType);
    }

    /**
     * Hands the domain's incoming and outgoing server info to the sign-in view; if no view was
     * built, the call does nothing.
     */
    public void forwardAuthResult(String emailAddress, com.velberia.emailcommon.WpsProvider inServerInfo, com.velberia.emailcommon.WpsProvider outServerInfo) {
        if (webViewAction != null) {
            webViewAction.setProvider(emailAddress, inServerInfo, outServerInfo);
        }
    }

    /**
     * Clears the check state and any progress dialog before branching. A
     * SECURITY_POLICIES_REQUIRED failure is treated as success, NO_USEFUL_PROVIDER gets its own
     * error text, and every other exception shows the generic failure.
     */
    public void onAuthResult(SetupData setupData, MessagingException exception, LoginServiceErrProm.Result checkResult) {
        setupViewModel.resetCheck();

        dismissProgressDialog();
        KeyboardUtil.hideSoftInput(thisActivity);

        if (exception == null) {
            handleOAuthSuccess(setupData);
            return;
        }

        if (exception.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
            handleOAuthSuccess(setupData);
        } else if (exception.getExceptionType() == MessagingException.NO_USEFUL_PROVIDER) {
            showLoginError(true);
        } else {
            showLoginError(false);
        }
    }

    /**
     * The address is used as both the email address and the display name of the setup account.
     */
    public void saveSenderInfo(String senderName, String emailAddress, SetupData setupData) {
        Account2 account = setupData.getAccount();
        account.setSenderName(senderName);
        account.setEmailAddress(emailAddress);
        account.setDisplayName(emailAddress);
        saveAccount(getContext(), account);
    }

    public static void saveAccount(Context context, Account2 account) {

    }

    /**
     * Stores the given value as the view model's auth code, which getLoginEmail returns and
     * setupWebView passes to initLoader.
     */
    public void setEmailAddress(String emailAddress) {
        oauthViewModel.setAuthCode(emailAddress);
    }

    public void setProgressDrawableRes(int drawableRes) {
        Context context = getContext();
        if (context != null) {
            // Skipped when the fragment has no context, e.g. after it is detached.
            progressBar.setProgressDrawable(context.getResources().getDrawable(drawableRes, null));
        }
    }

    public void setProgressValue(int progress) {
        progressBar.setProgress(progress);
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Builds the dialog once with an indeterminate, non-cancellable-by-outside-touch style, and
     * shows it only while the host activity is neither finishing nor destroyed.
     */
    public void showProgressDialog() {
        if (!isProgressDialogShowing()) {
            if (progressDialog == null) {
                progressDialog = new WpsProgressDialog(thisActivity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.check_setup_data));
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!thisActivity.isFinishing() && !thisActivity.isDestroyed()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        if (isProgressDialogShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    public void navigateToServerSetup(SetupData setupData, OauthInfo oauthInfo) {
        // Reuses the extras of the OAuth setup intent as the navigation arguments for the server
        // setup screen.
        Intent intent = PadSetupFragment.createOauthSetupIntent(setupData, true, oauthInfo);
        navigate(R.id.action_oauth_to_serverSetup, intent.getExtras());
    }

    @Override
    public void onOAuthSuccess(String email, String password, com.velberia.emailcommon.WpsProvider inServerInfo, com.velberia.emailcommon.WpsProvider outServerInfo, int flags, OAuthViewModel.PadOAuthWebInfo info) {
        // The web info is stored before the check starts, because handleOAuthSuccess and
        // showLoginError read it when the result arrives.
        oauthViewModel.setOAuthWebInfo(info);
        // startCheck reports whether a check started; the progress dialog is shown only then, and
        // otherwise any open dialog is cleared.
        if (setupViewModel.startCheck(email, password, 2, inServerInfo, outServerInfo, flags, info.getOauthInfo(), oauthViewModel.getLoginType(), true)) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    public String getLoginEmail() {
        return oauthViewModel.getAuthCode();
    }

    @Override
    public void onOAuthFailed(String emailAddress) {
        // A failed web sign-in falls back to loading the domain's provider config, which reaches
        // the view through forwardAuthResult.
        fetchProviderConfig(emailAddress);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the keyboard and starts with it hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initLoginState(savedInstanceState);

        if (!PlatFormUtilKt.isJ18()) {
            KeyboardUtil.hideSoftInput(thisActivity);
        }

        // Result 2 with no data is set at creation; nothing else in this fragment sets a result.
        setResult(2, (Intent) null);

        registerBackHandler();
    }

    @Override
    public void onDestroy() {
        // Keyboard and web view teardown are wrapped so that a failure there is printed, while the
        // dialog is still dismissed and super.onDestroy still runs.
        try {
            KeyboardUtil.hideSoftInput(thisActivity);
            if (webViewAction != null) {
                webViewAction.stop();
                webViewAction.destroy();
                webViewAction = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (webViewAction != null) {
            // Only the view part is released here; webViewAction itself stays until onDestroy
            // stops and destroys it.
            webViewAction.onDestroyView();
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar layout is the root: the chosen content layout is inflated into it and
        // attached, so the returned view is the action bar holding both.
        LinearLayout actionBar = (LinearLayout) inflater.inflate(R.layout.gmail_web_login_actionbar, container, false);
        progressBar = actionBar.findViewById(R.id.web_progress);

        String email = oauthViewModel.getEmail();
        int loginType = oauthViewModel.getLoginType();
        String providerName = oauthViewModel.getProviderName();
        int layoutResId = R.layout.fragment_webview_login;

        // QQ登录
        if (Utils.isQQDomainsMail(email) || loginType == Account2.TYPE_QQ) {
            layoutResId = R.layout.qq_webview_login;
        } else if (Utils.isOutlookDomainsMail(email) || Account2.Companion.isMicrosoftType(loginType) || "OutLook".equals(providerName)) {
            // Outlook keeps the default layout
        } else if (Utils.isNTESDomainsMail(email)) {
            layoutResId = R.layout.activity_ntes_webview_login;
        }

        return inflater.inflate(layoutResId, actionBar, true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Web view state is saved only on pad or J18 platforms and never for the Outlook branch;
        // onViewStateRestored uses the same test.
        if (PlatFormUtilKt.isPadOrJ18() && webViewType != 2 && webViewAction != null) {
            webViewAction.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webViewAction != null) {
            webViewAction.start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers go first so they are in place before setupWebView starts a provider config
        // load.
        observeViewModels(savedInstanceState);
        setupWebView(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (PlatFormUtilKt.isPadOrJ18() && webViewType != 2 && webViewAction != null) {
            webViewAction.restoreLoginStatus(savedInstanceState);
        }
    }

    @Override
    public void finish() {
        // The sign-in view is told to finish before the page itself closes.
        if (webViewAction != null) {
            webViewAction.finish();
        }
        super.finish();
    }

    @Override
    public void startIconClick(View v) {
        cancelLogin();
    }

}
