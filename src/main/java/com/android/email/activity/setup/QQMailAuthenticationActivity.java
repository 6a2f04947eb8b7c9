/*
 * Guides the user through a web flow in a custom WebView to obtain a mail authorization code. It
 * then either returns the address and code to the caller or builds an account from them. The
 * WebView reports page types, progress, target-button steps and security dialogs through
 * callbacks, which update authStep and authPassed. Those callbacks post to a weakly referenced
 * handler that rewrites the two tip lines and the guide button, and the button's current label
 * decides what a tap does. When building locally, a duplicate-account task runs first, then a
 * settings-check fragment if there is no match; a successful check opens the save fragment.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.DuplicateAccountCheckTask;
import com.android.email.EmailUseful;
import com.android.email.R;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.email.activity.UiUtilities;
import com.android.email.view.QQWebView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.ProgressBar;

import flyme.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

import org.joor.Reflect;
import com.velberia.email.activity.setup.SetupData;

public class QQMailAuthenticationActivity extends EmailUseful.ParentNormalActivity implements View.OnClickListener, QQWebView.QQWebViewCallback, DuplicateAccountCheckTask.DuplicateAccountCheckCallback, AccountCheckSettingsFragment.Callbacks {
    /**
     * authPassed and authStep together choose the tips the handler shows. authStep comes from
     * onTargetButtonType and authPassed from onSecurityDialog.
     */
    private boolean authPassed = false;
    private TextView secondLineText;
    private TextView firstLineText;
    private TextView oneLineInfoText;
    private View twoLineLayout;
    private Button guideButton;
    private ProgressBar progressBar;
    private SetupData setupData;
    private int authStep;
    private String currentUrl;
    private QQWebView qqWebView;
    /**
     * True when the start intent carries the address extra, as launchForResult sets it. In that
     * mode the code goes back to the caller instead of creating an account.
     */
    private boolean hasEmailExtra;
    private Dialog quitDialog;
    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Both methods drop the work once the activity has been collected.
     */
    private static class QQMailAuthenticationHandler extends Handler {

        private final WeakReference<QQMailAuthenticationActivity> activityRef;


        private QQMailAuthenticationHandler(QQMailAuthenticationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void sendAuthStatus(boolean authPassed, int step) {
            if (activityRef.get() == null) {
                return;
            }
            // Only the newest status matters, so any unprocessed status message is removed before
            // the new one is posted.
            removeMessages(0);
            Message message = Message.obtain(this, 0);
            message.obj = authPassed;
            message.arg1 = step;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message message) {
            QQMailAuthenticationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (message.what == 0) {
                boolean authPassed = (boolean) message.obj;
                int authStep = message.arg1;
                int firstResId = 0;
                int secondResId = 0;
                int btnResId = 0;
                // Example: passed with step 2 shows the apply-for-security set; passed with any
                // other step shows the send-SMS set. Not passed with step 0 or 2 shows the
                // open-IMAP/SMTP set, and not passed with step 1 shows the obtain-code set.
                if (authPassed) {
                    if (authStep == 2) {
                        firstResId = R.string.qq_mail_apply_for_security_to_obtain_auth_tips;
                        secondResId = R.string.qq_mail_come_back_after_apply_for_security_tips;
                        btnResId = R.string.qq_mail_apply_for_security_protect_tips;
                    } else {
                        firstResId = R.string.qq_mail_use_phone_send_sms_tips;
                        secondResId = R.string.qq_mail_click_is_sent_tips;
                        btnResId = R.string.qq_mail_send_sms_btn_tips;
                    }
                } else {
                    if (authStep == 0 || authStep == 2) {
                        firstResId = R.string.qq_mail_open_imap_smtp_tips;
                        secondResId = R.string.qq_mail_open_imap_smtp_and_obtain_auth_tips;
                        btnResId = R.string.qq_mail_help_open_btn_tips;
                    } else if (authStep == 1) {
                        firstResId = R.string.qq_mail_has_opened_imap_smtp_tips;
                        secondResId = R.string.qq_mail_click_obtain_tips;
                        btnResId = R.string.qq_mail_obtain_btn_tips;
                    }
                }
                activity.firstLineText.setText(firstResId);
                activity.secondLineText.setText(secondResId);
                activity.guideButton.setText(btnResId);
                // Every status update switches from the single info line to the two-line layout
                // with a visible button.
                activity.guideButton.setVisibility(View.VISIBLE);
                activity.oneLineInfoText.setVisibility(View.GONE);
                activity.twoLineLayout.setVisibility(View.VISIBLE);
            }
            super.handleMessage(message);
        }
    }

    /**
     * Records a usage event, then starts without the address extra, so this screen will build the
     * account itself.
     */
    public static void launch(Activity activity) {
       UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_login_pv", String.valueOf(1));
        Intent i = new Intent(activity, QQMailAuthenticationActivity.class);
        activity.startActivity(i);
    }

    /**
     * Adds the address extra, which makes onAuthCodeFetched2 return the address and code as the
     * result instead of creating an account.
     */
    public static void launchForResult(Activity activity, int requestCode, String emailAddress) {
        UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_login_pv", String.valueOf(1));
        Intent i = new Intent(activity, QQMailAuthenticationActivity.class);
        i.putExtra("qqMailAuthenticationActivity_email_address_extra", emailAddress);
        activity.startActivityForResult(i, requestCode);
    }

    private void setupAccountFromEmail(String emailAddress, String authCode) {
        String[] accountInfo = emailAddress.split("@");
        if (accountInfo.length < 2) {
            return;
        }
        String userName = accountInfo[0].trim();
        String emailDomain = accountInfo[1].trim();
        VendorPolicyLoader.Provider provider = AccountSettingsUtils.findProviderForDomainAndProtocol(this, emailDomain, "imap");
        // Replaces setupData on every call; onDuplicateCheckResult later reads this field.
        setupData = new SetupData(0);
        setupData.setAccount(new Account());
        try {
            provider.expandTemplates(emailAddress);
            final Account account = setupData.getAccount();
            HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(this);
            HostAuth hostAuthSend = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(hostAuthRecv, provider.incomingUri);
            hostAuthRecv.setLogin(provider.incomingUsernameTemplate, authCode);
            HostAuth.setHostAuthFromString(hostAuthSend, provider.outgoingUri);
            hostAuthSend.setLogin(provider.outgoingUsernameTemplate, authCode);
            // Must follow setUri, since applyProtocolDefaults reads the incoming protocol just set.
            saveAccountCredentials(setupData, userName, emailAddress);
             // Its result arrives in onDuplicateCheckResult.
             new DuplicateAccountCheckTask(getApplicationContext(), this, emailAddress, hostAuthRecv.mAddress, hostAuthRecv.mLogin).executeParallel();

        } catch (URISyntaxException e) {
            // A malformed provider URI ends the flow here: only the stack trace is printed and no
            // duplicate check starts.
            e.printStackTrace();
        }

    }

    /**
     * Each view is looked up and then used straight away, so the layout must contain every one of
     * these ids.
     */
    private void initViews() {
        progressBar = UiUtilities.getViewOrNull(this, R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progresss_background));
        twoLineLayout = UiUtilities.getViewOrNull(this, R.id.two_line_text_layout);
        oneLineInfoText = UiUtilities.getViewOrNull(this, R.id.one_line_info_text);
        firstLineText = UiUtilities.getViewOrNull(this, R.id.first_line_text);
        secondLineText = UiUtilities.getViewOrNull(this, R.id.second_line_text);
        guideButton = UiUtilities.getViewOrNull(this, R.id.guide_button);
        guideButton.setOnClickListener(this);
        qqWebView = UiUtilities.getViewOrNull(this, R.id.qq_web_view);
        EmptyView emptyToastView=(EmptyView)findViewById(R.id.errorView);
        qqWebView.setErrorView(emptyToastView);
    }

    private void saveAccountCredentials(SetupData data, String displayName, String emailAddress) {
        Account account = data.getAccount();
        account.setDisplayName(displayName);
        account.setEmailAddress(emailAddress);
        account.setSenderAddress(emailAddress);
        AccountSetupBasics.applyProtocolDefaults(account, account.mHostAuthRecv.mProtocol);
    }

    /**
     * The dialog is built once and reused. The positive button only dismisses it. The negative
     * button calls the base back handling directly, which skips this class's override that would
     * otherwise reopen the dialog.
     */
    private void showQuitDialog() {
        if (quitDialog == null) {
            String title = getResources().getString(R.string.qq_mail_quit_dialog_message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setPositiveButton(R.string.qq_mail_quit_dialog_positive_btn_string,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setNegativeButton(R.string.qq_mail_quit_dialog_negative_btn_string,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QQMailAuthenticationActivity.super.onBackPressed();
                        }
                    });
            quitDialog = builder.create();
            quitDialog.setCanceledOnTouchOutside(true);
        }

        // The dialog is shown only while the activity is alive, because showing it on a finishing
        // or destroyed window fails.
        if (!isFinishing() && !isDestroyed()) {
            quitDialog.show();
        }
    }

    @Override
    public void onPageProgress(int pageType, int progress) {
        // For progress strictly between 0 and 100, a loading line replaces the tips, except on
        // page types 3 and 5, whose tips stay on screen.
        if (progress < 100 && progress > 0) {
            if (pageType != 3 && pageType != 5) {
                oneLineInfoText.setText(getResources().getString(R.string.qq_mail_loading_status_tips));
                oneLineInfoText.setVisibility(View.VISIBLE);
                twoLineLayout.setVisibility(View.GONE);
            }
        }
        progressBar.setProgress(progress);
        // At 100 the bar is reset to 0, so a finished load leaves an empty bar rather than a full
        // one.
        if (progress == 100) {
            progressBar.setProgress(0);
        }

    }

    @Override
    public void onMailSettingUrl(String url) {
        // Kept so that the done-applying button can reload this page later.
        this.currentUrl = url;
    }


    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Show the number dialog for sms: and tel: links
        if (url.startsWith("sms:") ||
                url.startsWith("tel:")) {

            // sms: is rewritten to tel: so both kinds reach the same number dialog; for example
            // "sms:123" becomes "tel:123".
            String telUrl = url.replace("sms:", "tel:");
            try {
                // Calls a platform helper by reflection. If that throws, the exception is printed
                // and returning false lets the WebView handle the URL itself.
                Reflect.on("android.text.util.UrlSpanHelper").call("showDialog", view, telUrl, 4);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void onAccountCheckDone(int result, SetupData data) {
        // Only result 0 counts as success and opens the save fragment; any other result does
        // nothing here.
        if (result == 0) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_login_suc", String.valueOf(1));
            AccountSaveFragment.showSaveFragment(this, false, data, result);
        }
    }

    @Override
    public void onTargetButtonType(int type) {
        // Each target-button type becomes the current step and shows the not-yet-passed tips for
        // that step.
        authStep = type;
        handler.sendAuthStatus(false, type);
    }

    @Override
    public void onAuthCodeFetched2(String authCode) {
        UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_code_PV", String.valueOf(1));
        // A null or empty code is ignored, though the usage event has already been logged.
        if (Utility.isNullOrEmpty(authCode)) {
            return;
        }
        String emailAddress = qqWebView.getEmailAddress();
        // In caller mode, both values are returned under extra key names the caller must read, and
        // the screen finishes.
        if (hasEmailExtra) {
            Intent result = new Intent();
            result.putExtra("qqMailAuthenticationActivity_email_address_extra", emailAddress);
            result.putExtra("qqMailAuthenticationActivity_auth_code_extra", authCode);
            setResult(RESULT_OK, result);
            finish();
        } else {
            setupAccountFromEmail(emailAddress, authCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history; the quit dialog appears only when there is no page
        // left to go back to.
        if (qqWebView.canGoBack()) {
            qqWebView.goBack();
        } else {
            showQuitDialog();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_button) {
            // The action is chosen by comparing the button's current label with string resources,
            // so the labels set by the handler and onPageType act as state. Any other label opens
            // the user guide.
            if (guideButton.getText().equals(getResources().getString(R.string.qq_mail_done_apply_for_security_protect_btn_tips))) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQsecure_finish", String.valueOf(1));
                if (!Utility.isNullOrEmpty(currentUrl)) {
                    qqWebView.loadUrl(currentUrl);
                }
            } else if (guideButton.getText().equals(getResources().getString(R.string.qq_mail_send_sms_btn_tips))) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_SMS_send", String.valueOf(1));
                // Opens the SMS app addressed to a fixed number with a fixed message body; the
                // user still has to send it.
                String num = "1069070069";
                String conten = "配置邮件客户端";
                Uri smsToUrl = Uri.parse("smsto:" + num);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUrl);
                intent.putExtra("sms_body", conten);
                startActivity(intent);
            } else if (guideButton.getText().equals(getResources().getString(R.string.qq_mail_apply_for_security_protect_tips))) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_security_apply", String.valueOf(1));
                qqWebView.loadSecurityCenter();
            } else {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_imap_open", String.valueOf(1));
                qqWebView.showUserGuide();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_authenticate_activity_layout);
        initViews();
        qqWebView.setWebViewCallback(this);
        Intent intent = getIntent();
        // The presence of the extra, not its value, turns on caller mode, so an extra holding null
        // still counts.
        hasEmailExtra = intent.hasExtra("qqMailAuthenticationActivity_email_address_extra");
        String authLoginAddress = intent.getStringExtra("qqMailAuthenticationActivity_email_address_extra");
        qqWebView.setDefaultAddress(authLoginAddress);
        handler = new QQMailAuthenticationHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_setup_qq_dependent_option, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() is called.
        if (qqWebView != null) {
            if (qqWebView.getParent() != null) {
                ((ViewGroup) qqWebView.getParent()).removeView(qqWebView);
            }
            qqWebView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up behaves like Back, so it also walks the web history or asks before quitting.
                onBackPressed();
                return true;
            case R.id.btn_auth_login:
                // Starts manual account setup prefilled with a fixed address.
                AccountSetupBasics.startWithAssignedAddress(this, "email@qq.com");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDuplicateCheckResult(final Account account) {
        // A match opens an alert whose confirm and cancel both run the same runnable, which shows
        // the existing account and closes this screen.
        if (account != null && !hasEmailExtra) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AccountSetupSelectActivity.startWithAccount(QQMailAuthenticationActivity.this, account);
                    finish();
                }
            };
            Utility.showAlertDialog(this, getString(R.string.account_setup_basics_account_exists, account.mEmailAddress), runnable, runnable);
        } else if (account == null) {
            // With no match, the setupData built in setupAccountFromEmail is configured and handed
            // to a check fragment, whose outcome arrives in onAccountCheckDone.
            setupData.setAllowAutodiscover(true);
            setupData.setUseSsl(false);
            setupData.setUseTls(false);
            setupData.setFlowMode(3);
            AccountCheckSettingsFragment checkingFragment =
                    AccountCheckSettingsFragment.newInstance(null, setupData);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(checkingFragment, "AccountCheckSettings");
            ft.addToBackStack("back");
            // This result can arrive after the activity's state has been saved; this form of
            // commit does not throw in that case.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSecurityDialog(boolean isSecurityDialog) {
        // Whether a security dialog is shown becomes authPassed. The logged event depends on
        // whether the current step is 2.
        authPassed = isSecurityDialog;
        handler.sendAuthStatus(isSecurityDialog, authStep);
        if (authPassed) {
            if (authStep == 2) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_security_PV", String.valueOf(1));
            } else {
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_SMS_PV", String.valueOf(1));
            }
        }
    }

    /**
     * Created in onCreate; every callback that posts a status relies on it being set by then.
     */
    private QQMailAuthenticationHandler handler;

    @Override
    public void onPageType(int pageType) {
        // Types 2 and 3 redraw the tips from the current state. Type 5 shows security-protection
        // tips with the done button that later reloads currentUrl. Types 6, 7 and all others hide
        // the button and set the info line. The position of default among the cases does not
        // affect matching.
        switch (pageType) {
            case 3:
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_imap_PV", String.valueOf(1));
                handler.sendAuthStatus(authPassed, authStep);
                break;
            case 2:
                handler.sendAuthStatus(authPassed, authStep);
                break;
            case 5:
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQsecure_PV", String.valueOf(1));
                firstLineText.setText(getResources().getString(R.string.qq_mail_please_apply_for_security_protect_tips));
                secondLineText.setText(getResources().getString(R.string.qq_mail_attach_phone_number_tips));
                guideButton.setText(getResources().getString(R.string.qq_mail_done_apply_for_security_protect_btn_tips));
                guideButton.setVisibility(View.VISIBLE);
                oneLineInfoText.setVisibility(View.GONE);
                twoLineLayout.setVisibility(View.VISIBLE);
                break;
            default:
                oneLineInfoText.setText(getResources().getString(R.string.qq_mail_load_complete_status_tips));
                guideButton.setVisibility(View.GONE);
                break;
            case 6:
                oneLineInfoText.setText(getResources().getString(R.string.qq_mail_local_input_password_tips));
                guideButton.setVisibility(View.GONE);
                break;
            case 7:
                oneLineInfoText.setText(getResources().getString(R.string.qq_mail_local_input_independent_password_tips));
                guideButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A failed settings check is not acted on here.
     */
    @Override
    public void onCheckFailed(int result, HostAuth hostAuth) {

    }
}
