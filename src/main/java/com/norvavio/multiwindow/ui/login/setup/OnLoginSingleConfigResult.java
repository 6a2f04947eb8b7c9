/*
 * Observes the results of a single account-configuration check and turns each into UI and
 * navigation. Progress states open a checking dialog, failures open an error or reauthorization
 * dialog, and outcomes call overridable hooks. The source is either a SingleConfigChecker, whose
 * CheckResult goes through handleLoginState, or a LoginActualSingleConfigViewModel, whose result
 * bean goes through handleActualState; onChanged tells them apart by type. The checking dialog is
 * a navigation destination, and checkingDialogShown records whether this object opened it. While
 * it is open, later progress is posted to it over the event bus, and a cancel event from it stops
 * the check. Dismissals run later on a main-thread Handler, and subclasses decide where each
 * outcome leads by overriding the empty protected methods.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;

import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.email.sdk.mail.setup.AccountServerConfigCheckTask;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.HostAuth;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mailstat.EventId;
import com.velberia.special.GmailHandle;
import com.norvavio.multiwindow.ui.login.BaseOwner;
import com.norvavio.multiwindow.ui.login.dialog.PadCheckingSingleConfigDialogFragment;
import com.norvavio.multiwindow.ui.login.dialog.PadErrorDialog;
import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualSingleConfigViewModel;
import com.velberia.mail.utils.Utils;

import accounts.AccountTypeHelper;

import bus.EventBus;

import com.norvavio.multiwindow.ui.login.busevent.OnSignlConfigCheckingDialogCancelEvent;
import com.norvavio.multiwindow.ui.login.busevent.OnSignlConfigCheckingDialogProgressEvent;

import configcheck.SingleConfigChecker;

import io.reactivex.functions.Consumer;

import logging.Logger2;

import miuix.appcompat.app.WpsAlertDialog;

import com.velberia.email.statistics.event.LoginStatusEvent;

import statistics.LoginResultReporter;
import statistics.StatisticsTracker;

public abstract class OnLoginSingleConfigResult implements Observer {

    private final BaseOwner owner;
    FragmentActivity activity;
    private NavController navController;
    private final Context appContext;
    private final boolean autoRetry;
    private final boolean forceShowError;
    /**
     * True from opening the checking dialog until dismissing it. It decides whether a progress
     * state opens the dialog or only updates it.
     */
    private boolean checkingDialogShown = false;
    /**
     * Set when the cancel-event subscription is made, so that subscription happens at most once
     * per instance however often the dialog opens.
     */
    private boolean cancelObserved = false;
    private final int dialogId = R.id.checking_single_config_dialog;
    /**
     * Null when the view-model constructor is used. stopConfigCheck tests actualChecker first, so
     * this field is then never dereferenced there.
     */
    private final SingleConfigChecker configChecker;
    /**
     * Created lazily on the main looper by getHandler.
     */
    private Handler handler = null;
    /** The WPS account's check (the change-password form), when this observes it instead of configChecker. */
    private LoginActualSingleConfigViewModel actualChecker;

    /**
     * Forwards each cancel event from the checking dialog to onCheckingDialogEvent. The
     * subscription is made in handleLoginState the first time the dialog opens.
     */
    Consumer<OnSignlConfigCheckingDialogCancelEvent> resultConsumer = event -> OnLoginSingleConfigResult.this.onCheckingDialogEvent(event);

    public OnLoginSingleConfigResult(BaseOwner owner, SingleConfigChecker configChecker, boolean autoRetry,
            boolean forceShowError) {
        this.owner = owner;
        // The nav controller and activity are taken once, here. All later navigation and dialogs
        // use these captured instances.
        this.navController = owner.getActivityNavController();
        this.activity = owner.requireActivity();
        this.appContext = this.activity.getApplicationContext();
        this.configChecker = configChecker;
        this.autoRetry = autoRetry;
        this.forceShowError = forceShowError;
    }

    /**
     * The change-password form: observes the WPS account's check and hands its outcome to the
     * step hooks (onLoginSingleConfigCheckSettingsComplete: 0 passed, 1 the incoming and 4 the
     * outgoing sign-in refused, 2 another failure; onCanceled when the checking dialog is cancelled).
     */
    public OnLoginSingleConfigResult(BaseOwner owner, LoginActualSingleConfigViewModel checker, boolean autoRetry,
            boolean forceShowError) {
        // The cast selects the SingleConfigChecker overload, because a bare null would match both
        // constructors.
        this(owner, (SingleConfigChecker) null, autoRetry, forceShowError);
        this.actualChecker = checker;
    }

    private Handler getHandler(){
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void postDismissDialog(){
        // The dismissal is queued on the main looper, so it runs on the main thread after the
        // current handling returns, not inline.
        getHandler().post(this::dismissCheckingDialog);
    }

    private void dismissCheckingDialog(){
        // Pops only a dialog this object opened. Clearing the flag lets the next progress state
        // open the dialog again.
        if(checkingDialogShown) {
            navController.popBackStack(R.id.checking_single_config_dialog, true);
            checkingDialogShown = false;
        }
    }

    private void onCheckingDialogEvent(OnSignlConfigCheckingDialogCancelEvent event) {
        // The dialog reported a cancel, so it is popped without testing the flag. The check is
        // then stopped and the progress cleared; for the view-model source, clearing also calls
        // onCanceled.
        if(navController != null){
            navController.popBackStack(R.id.checking_single_config_dialog, true);
        }
        checkingDialogShown = false;
        stopConfigCheck();
        clearLoginProgress();
    }

    private void stopConfigCheck() {
        // Only one source is active: the view model when set, otherwise configChecker.
        if (actualChecker != null) {
            actualChecker.cancel();
            return;
        }
        this.configChecker.stopCheck();
    }

    /**
     * Decides where the error dialog's edit action leads. The autodiscover-auth state goes to
     * setup with 1. Other states go to step 4 when the account is to be removed on failure,
     * otherwise to step 1.
     */
    private void retryLogin(AccountServerConfigCheckTask.LoginState loginState,SetupData setupData,boolean removeAccountOnFailure) {
        if(loginState == AccountServerConfigCheckTask.LoginState.STATE_AUTODISCOVER_AUTH_DIALOG) {
            onNavigateToSetup(1, setupData);
        }else{
            if(removeAccountOnFailure){
                navigateToStep(4, setupData);
            }else{
                navigateToStep(1, setupData);
            }
        }
    }

    private void handleLoginState(SingleConfigChecker.CheckResult setupParams){
        SetupData setupData = setupParams.getSetupData();
        AccountServerConfigCheckTask.LoginState loginState = setupParams.getLoginState();
        Account2 account = setupParams.getAccount();
        MessagingException exception = setupParams.getException();
        String errorMsg = setupParams.getErrorMessage();
        boolean removeAccountOnFailure = setupParams.isRemoveAccountOnFailure();


        Logger2.log("OnLoginSingleConfigResult","onchanged:loginState->" + loginState +",MessagingException:"+
                exception + ", err_msg:" + errorMsg);

        switch (loginState){
            case STATE_CHECK_OK:
                // Success: stop the check, close the dialog, go to step 0, and report success with
                // -1 as the code when there is an account.
                stopConfigCheck();
                postDismissDialog();
                navigateToStep(0, setupData);
                if(account != null) {
                    LoginResultReporter.report(AccountTypeHelper.getStatType(account.getType(), false), -1,
                            "Login Success!", null, account.getEmailAddress(), "AccountCheckSettingsFragment");
                }
                break;
            case STATE_CHECK_SHOW_SECURITY:
                // The security state also goes to step 0, but without a success report.
                postDismissDialog();
                stopConfigCheck();
                navigateToStep(0, setupData);
                break;
            case STATE_CHECK_ERROR:
            case STATE_AUTODISCOVER_AUTH_DIALOG:
                // Failure: progress is cleared and the checking dialog closed before an error or
                // reauthorization dialog is shown.
                clearLoginProgress();
                postDismissDialog();

                // A Gmail account whose authorization was deleted gets the reauthorization dialog
                // and skips both the error dialog and the failure report. Any other Gmail failure
                // falls through to the error dialog. A Microsoft OAuth account gets its
                // reauthorization dialog whatever the error.
                if(ActionBarUtils.isGmailAccount(account)){
                    if (GmailHandle.isAuthorizationDeleted(exception.getMessage())){
                        showGmailAuthDeletedDialog(activity, account.getEmailAddress());
                        break;
                    }
                }else if(account != null && account.isMicrosoftOAuth()){
                    showOutlookAuthDeletedDialog(activity,account.getEmailAddress());
                    break;
                }

                // The error dialog appears only when there is an error message. Its retry action
                // goes to step 3 and its edit action to retryLogin. After it is shown, the check
                // is stopped and a fail event is tracked with the domain, or with an empty string
                // when there is no account.
                if(errorMsg != null) {
                    PadErrorDialog errorDialog = new PadErrorDialog(activity, errorMsg, exception.getMessage(), exception.getExceptionType(), autoRetry, forceShowError);
                    errorDialog.setCallBack(new PadErrorDialog.OnErrorDialogCallBack() {
                        @Override
                        public void onRetry() {
                            navigateToStep(3, setupData);
                        }

                        @Override
                        public void onEdit() {
                            retryLogin(loginState, setupData, removeAccountOnFailure);
                        }

                        @Override
                        public void onAutoDiscover(boolean useXOauth) {
                        }

                        @Override
                        public void onSmsOpen() {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + appContext.getString(R.string.uri_139_mail_open_pop3_imap)));
                            intent.putExtra("sms_body", appContext.getString(R.string.command_139_mail_open_pop3_imap));
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onAuthHelp() {
                            String title = appContext.getString(R.string.disallow_qq_auth_how_get_auth_code);
                            Bundle args = new Bundle();
                            args.putString("url_web", "https://docs.example/help/qq/QQ%20aouth.html");
                            args.putString("actionbar_title_text", title);
                            OnLoginSingleConfigResult.this.navController.navigate(R.id.privacy_help_to_only_web, args);
                        }
                    });
                    errorDialog.show();
                    stopConfigCheck();
                    StatisticsTracker.getInstance().track(new LoginStatusEvent("login",
                            "fail", account != null ? account.getDomain() : EventId.emptyString, EventId.emptyString));
                }

                // The failure report runs whenever there is an account, whether or not the error
                // dialog was shown.
                if(account != null) {
                    int accountType = AccountTypeHelper.getStatType(account.getType(), false);
                    LoginResultReporter.report(accountType, exception.getExceptionType(), exception.getMessage(),
                            Logger2.getStackTrace(exception), account.getEmailAddress(), errorMsg);
                }
                break;
            case STATE_AUTODISCOVER_RESULT:
                // In this state, the exception field carries the discovery result. A missing
                // HostAuth sends setup to 1, a found one to 0.
                AutoDiscoverResults autoDiscoverResults = (AutoDiscoverResults) exception;
                HostAuth hostAuth = autoDiscoverResults.mHostAuth;
                postDismissDialog();
                stopConfigCheck();
                onNavigateToSetup(hostAuth == null ? 1 : 0, setupData);
                break;
            // Every other state is a progress step of the running check.
            default:
                if(checkingDialogShown){
                    // The dialog is already open, so it receives the new state over the event bus
                    // instead of being opened a second time.
                    EventBus.getInstance().post(new OnSignlConfigCheckingDialogProgressEvent(loginState));
                }else {

                    Bundle args = new Bundle();
                    // First progress step: the state goes into both the dialog's shared data and
                    // the navigation arguments, and then the dialog opens.
                    args.putSerializable("CheckProgressProgress", loginState);
                    owner.getSharedViewModel()
                            .getShareDataWithDialogFragment(PadCheckingSingleConfigDialogFragment.class)
                            .mergeData(args);
                    navController.navigate(R.id.checking_single_config_dialog, args);
                    checkingDialogShown = true;
                    // A subscription is added only when the dialog first opens.
                    if (!cancelObserved) {
                        cancelObserved = true;
                        EventBus.getInstance().observe(owner, OnSignlConfigCheckingDialogCancelEvent.class)
                                .subscribe(resultConsumer);
                    }
                }
                break;
        }
    }

    private boolean showGmailAuthDeletedDialog(Activity context,final String account) {
        // The OK button passes the address to onGmailReauth; the dialog has no other button.
        new WpsAlertDialog.Builder(context)
                .setTitle(R.string.gmail_login_failed_non_proxy_title)
                .setMessage(R.string.gmail_server_authorization_deleted).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onGmailReauth(account);
                            }
                        }).create().show();
        return true;
    }

    private boolean showOutlookAuthDeletedDialog(Activity context,final String account) {
        // Uses the Outlook title with the same message resource as the Gmail dialog; OK passes the
        // address to onOutlookReauth.
        new WpsAlertDialog.Builder(context)
                .setTitle(R.string.outlook_login_failed_non_proxy_title)
                .setMessage(R.string.gmail_server_authorization_deleted).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onOutlookReauth(account);
                            }
                        }).create().show();
        return true;
    }

    @Override
    public void onChanged(Object result) {
        // A null result is not a bean, so it is cast to CheckResult as null and onLoginResult
        // returns without doing anything. Any other non-bean type fails the cast with
        // ClassCastException.
        if (result instanceof LoginActualSingleConfigViewModel.OnLoginSingleConfigResultBean) {
            handleActualState((LoginActualSingleConfigViewModel.OnLoginSingleConfigResultBean) result);
            return;
        }
        onLoginResult((SingleConfigChecker.CheckResult) result);
    }

    /**
     * Hooks for the SDK path. They are empty here, so a subclass gives the numbers 0, 1, 3 and 4
     * their destinations.
     */
    protected void onNavigateToSetup(int destinationId,SetupData setupData) {}
    protected void navigateToStep(int destinationId,SetupData setupData) {}
    protected void clearLoginProgress() {
        // For the view-model source, cleared progress counts as a cancel, so it reaches
        // onCanceled. Both the SDK path's failure handling and a dialog cancel pass through here.
        if (actualChecker != null) {
            onCanceled();
        }
    }

    public void onLoginResult(SingleConfigChecker.CheckResult setupParams){
        if(setupParams == null){
            return;
        }
        handleLoginState(setupParams);
    }

    public void onGmailReauth(String account) {}
    protected void onOutlookReauth(String account) {}

    /** The WPS check's state: progress opens the checking dialog, an outcome goes to the step hooks. */
    private void handleActualState(LoginActualSingleConfigViewModel.OnLoginSingleConfigResultBean bean) {
        // These SetupData and MessagingException types come from a different package than those
        // used by the SDK path.
        com.velberia.email.activity.setup.SetupData setupData = bean.getSetupData();
        com.velberia.emailcommon.mail.MessagingException exception = bean.getEx();
        // The message and address may be null; they are passed as they are to the Gmail and
        // Outlook tests below.
        String message = exception == null ? null : exception.getMessage();
        String email = bean.getAccount() == null ? null : bean.getAccount().getEmailAddress();
        switch (bean.getLoginState()) {
            case STATE_CHECK_OK:
            case STATE_CHECK_SHOW_SECURITY:
                // OK and security both count as passed (0), with no report or tracking on this
                // path.
                postDismissDialog();
                onLoginSingleConfigCheckSettingsComplete(0, setupData);
                break;
            case STATE_AUTODISCOVER_RESULT:
                postDismissDialog();
                onLoginSingleConfigAutoDiscoverComplete(0, setupData);
                break;
            case STATE_CHECK_ERROR:
            case STATE_AUTODISCOVER_AUTH_DIALOG:
                postDismissDialog();
                // A Gmail address whose authorization was deleted restarts OAuth. So does an
                // Outlook-domain address in the autodiscover-auth state. Neither case shows the
                // error dialog.
                if (ActionBarUtils.isGmailAccount(email) && GmailHandle.isAuthorizationDeleted(message)) {
                    onStartGmailOauth(message);
                    break;
                }
                if (bean.getLoginState() == LoginActualSingleConfigViewModel.LoginState.STATE_AUTODISCOVER_AUTH_DIALOG
                        && Utils.isOutlookDomainsMail(email)) {
                    onStartOutLookOauth(message);
                    break;
                }
                // Maps the exception type to the hook's failure code. Authentication failed gives
                // 4 when the error came from sending and 1 otherwise. Any other type gives 2, and
                // no exception counts as type 0.
                int exceptionType = exception == null ? 0 : exception.getExceptionType();
                int result = exceptionType == com.velberia.emailcommon.mail.MessagingException.AUTHENTICATION_FAILED
                        ? (bean.ismErrorFromSent() ? 4 : 1) : 2;
                String errorMsg = bean.getErr_msg();
                // The dialog shows err_msg when it has text, and the exception's message
                // otherwise.
                PadErrorDialog errorDialog = new PadErrorDialog(activity, errorMsg == null || errorMsg.isEmpty()
                        ? message : errorMsg, message, exceptionType, autoRetry, forceShowError);
                // Retry and edit both report the same failure code, and the other actions do
                // nothing on this path.
                errorDialog.setCallBack(new PadErrorDialog.OnErrorDialogCallBack() {
                    @Override
                    public void onRetry() {
                        onLoginSingleConfigCheckSettingsComplete(result, setupData);
                    }

                    @Override
                    public void onEdit() {
                        onLoginSingleConfigCheckSettingsComplete(result, setupData);
                    }

                    @Override
                    public void onAutoDiscover(boolean useXOauth) {
                    }

                    @Override
                    public void onSmsOpen() {
                    }

                    @Override
                    public void onAuthHelp() {
                    }
                });
                errorDialog.show();
                break;
            default:
                // A progress state: the checking dialog shows it as it does the SDK check's.
                handleLoginState(new SingleConfigChecker.CheckResult(null,
                        AccountServerConfigCheckTask.LoginState.valueOf(bean.getLoginState().name()), null, null,
                        null, false));
                break;
        }
    }

    /** The WPS check passed (0) or failed (1, 4: a sign-in refused; 2: another failure). */
    protected void onLoginSingleConfigCheckSettingsComplete(int result,
            com.velberia.email.activity.setup.SetupData setupData) {
    }

    /** The WPS check's server discovery ended. */
    protected void onLoginSingleConfigAutoDiscoverComplete(int result,
            com.velberia.email.activity.setup.SetupData setupData) {
    }

    /** The WPS check was cancelled from its checking dialog. */
    protected void onCanceled() {
    }

    /** The Gmail account's authorization was withdrawn: it signs in again through OAuth. */
    public void onStartGmailOauth(String errorMessage) {
    }

    /** The Outlook account's OAuth sign-in was refused: it signs in again through OAuth. */
    protected void onStartOutLookOauth(String errorMessage) {
    }

    /**
     * A MessagingException used to carry an autodiscovery result, read back in the
     * STATE_AUTODISCOVER_RESULT branch of handleLoginState. It carries no message.
     */
    public static class AutoDiscoverResults extends MessagingException {

        /**
         * May be null; handleLoginState then routes setup to 1 instead of 0.
         */
        public final HostAuth mHostAuth;

        public AutoDiscoverResults(boolean discoveredUseHttps, HostAuth result) {
            super(null);
            // The exception type records whether HTTPS was discovered: 11 if so, 12 if not.
            if (discoveredUseHttps) {
                setExceptionType(11);
            } else {
                setExceptionType(12);
            }
            mHostAuth = result;
        }
    }
}
