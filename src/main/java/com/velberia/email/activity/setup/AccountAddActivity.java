/*
 * Hosts the account-adding screen that lists mail providers and sends each tap into one of three
 * sign-in paths. Gmail and the Outlook/Office buttons start OAuthAuthenticationActivity for a
 * result. Every other provider starts AccountSetupBasics with a numeric provider code. onCreate
 * may schedule the necessary-permission screen, and onActivityResult records its outcome. onResume
 * shows the KidsPrivacy dialog at most once, and only after that permission is granted. The
 * instance is pushed onto AccountSetupEng when created and removed when destroyed.
 */
package com.velberia.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mailstat.EventId;
import com.velberia.special.GrayRelease;
import com.norvavio.mail.appcompat.app.AppCompatActivity;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;

public class AccountAddActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Bundle key for declareStarted, so a recreated activity does not launch the permission screen
     * a second time.
     */
    public final static String EXTRA_DECLARE_STARTED = "declareStarted";

    /**
     * Request code for the Gmail OAuth screen. onActivityResult tells Gmail results from Outlook
     * results by this value.
     */
    private final static int GMAIL_OAUTH_REQUEST = 1;
    public final static int OUTLOOK_OAUTH_REQUEST = 2;
    /**
     * Intent extra that startLoginCheckKids sets. onCreate copies it into mNeedKidsCheck.
     */
    private static final String EXTRA_CHECK_KIDS = "is_check_kids";

    /**
     * Authenticator response from the launching intent, if any. startAccountBasic forwards it to
     * AccountSetupBasics.
     */
    private AccountAuthenticatorResponse mResponse;
    /**
     * Created on the first Office tap and reused for every later tap.
     */
    private AlertDialog office365Dialog;
    /**
     * When non-null, startAccountBasic uses FLOW_MODE 1 and passes this type on. When null, it
     * uses FLOW_MODE 8.
     */
    private String accountType;
    private boolean isFromBill;
    //启动时检查关闭未成年认证
    private boolean mNeedKidsCheck = false;
    /**
     * Kept so onDestroy can dismiss it.
     */
    private Dialog mKidsDialog = null;

    private Button back;
    Account[] accounts;

    private Handler mHandler;
    /**
     * Set only once the delayed permission launch has actually run. It is saved across recreation.
     */
    private boolean declareStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else so onResume knows whether to run the kids check.
        mNeedKidsCheck = getIntent().getBooleanExtra(EXTRA_CHECK_KIDS, false);
        // The handler is bound to the main looper, so the delayed permission launch posted below
        // runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (accounts == null || accounts.length == 0) {
                    back.setVisibility(View.INVISIBLE);
                } else {
                    back.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        Intent intent = getIntent();
        mResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        accountType = intent.getStringExtra("FLOW_ACCOUNT_TYPE");
        isFromBill = intent.getBooleanExtra("is_from_bill", false);
        // The content view has to be set before the findViewById calls further down.
        setActionBar4SetUpBasic();
        // The layout depends on the build type. Both layouts need the three ids wired below,
        // because findViewById is used without a null check.
        if (Build.IS_INTERNATIONAL_BUILD) {
            initInternationalView();
        } else {
            initDomesticView();
        }
        // Restores the flag before the permission check below, so a rotation after the launch does
        // not repeat it.
        if (savedInstanceState != null) {
            declareStarted = savedInstanceState.getBoolean(EXTRA_DECLARE_STARTED, false);
        }
        // The launch is delayed by 100 ms. declareStarted turns true only once the runnable runs.
        if (!PermissionDialogUtil.checkNecessaryAuthorityAccessed() && !declareStarted) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionDialogUtil.startNecessaryAuthorityActivty(AccountAddActivity.this);
                    declareStarted = true;
                }
            }, 100);
        }
        // Paired with the remove in onDestroy.
        AccountSetupEng.getInstance().push(this);
        findViewById(R.id.click_gmail).setOnClickListener(this);
        findViewById(R.id.click_others).setOnClickListener(this);
        findViewById(R.id.click_exchange).setOnClickListener(this);
        KingsoftAgent.onEventHappened("WPSMAIL_OPT00");
        KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("logo", EventId.emptyString));
    }

    private void initInternationalView() {
        setContentView(R.layout.pad_account_add_international);
    }

    private void initDomesticView() {
        setContentView(R.layout.pad_account_add);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag is what lets onCreate skip the permission launch after the activity is
        // recreated.
        outState.putBoolean(EXTRA_DECLARE_STARTED, declareStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until permission is granted, nothing happens here and mNeedKidsCheck stays true. The
        // kids check therefore waits for the first resume after the grant.
        if (!PermissionDialogUtil.checkNecessaryAuthorityAccessed()) return;
        if (mNeedKidsCheck) {
            //只在需要时检查一次
            mNeedKidsCheck = false;
            // The flag is cleared before the check, so the dialog is offered at most once per
            // activity instance, even if later resumes happen.
            if (KidsPrivacy.checkShowKindProvacy()) {
                mKidsDialog = KidsPrivacy.createDialogAndShow(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //点击过协议后不需要在处理
                    }
                });
            }
        }
    }

    /**
     * Starts this screen for a result with no extras. The default flow is then FLOW_MODE 8 with no
     * authenticator response.
     */
    public static void actionNewAccountWithResult4Result(Activity activity, int request) {
        Intent i = new Intent(activity, AccountAddActivity.class);
        activity.startActivityForResult(i, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is handled as an OAuth failure: the error text comes from the returned
        // intent. If no intent comes back, nothing is logged or counted.
        if (requestCode == GMAIL_OAUTH_REQUEST) {
            if (resultCode == 3) {
                if (data == null) {
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_06");
                    KsoStatProxy.getInstance().onEventHappened(
                            new LoginStatusEvent("oauth", "fail", "gmail", "permission"));
                    String errorMessage = data
                            .getStringExtra("result_oauth_failure_error");
                    LogUtils.w("GmailProxy",
                            "Gmail OAuth Failed with error: " + errorMessage);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_07");
                KsoStatProxy.getInstance().onEventHappened(
                        new LoginStatusEvent("oauth", "fail", "gmail", "cancle"));
                LogUtils.w("GmailProxy", "Gmail OAuth Canceled");
            }
        } else if (requestCode == OUTLOOK_OAUTH_REQUEST) {
            if (resultCode == 3) {
                if (data == null) {
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_06");
                    String errorMessage = data
                            .getStringExtra("result_oauth_failure_error");
                    LogUtils.w("GmailProxy", "OutLook OAuth Failed with error: " + errorMessage);

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_07");
                LogUtils.w("GmailProxy", "OutLook OAuth Canceled");
            }

        } else if (requestCode == 101) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                PermissionDialogUtil.setNecessaryAuthorityAccessed(true);
                ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        permissionAllowed();
                    }
                });
            }
        }
    }

    /**
     * Runs on a pool thread, so it uses the application context instead of this activity.
     */
    private void permissionAllowed() {
        //获取云控
        GrayRelease.getCloudConfig(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        //销毁弹出的未成年认证
        if (mKidsDialog != null) {
            if (mKidsDialog.isShowing()) {
                mKidsDialog.dismiss();
            }
            mKidsDialog = null;
        }
        super.onDestroy();
        // Drops this instance from the AccountSetupEng stack it joined in onCreate.
        AccountSetupEng.getInstance().remove(this);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a literal provider code. The login methods match those codes against
        // DomainHelper constants, and a code that matches none of them still starts the flow, only
        // without a click event. The Gmail button goes to the OAuth path, not to clickToLogin.
        switch (view.getId()) {
            case R.id.click_126:
                clickToLogin(2);
                break;
            case R.id.click_163:
                clickToLogin(1);
                break;
            case R.id.click_exchange:
                clickToLogin(14);
                break;
            case R.id.click_gmail:
                clickToLoginGmail();
                break;
            case R.id.click_hotmail:
                clickToLoginOutLook(7);
                break;
            case R.id.click_mailru:
                clickToLogin(9);
                break;
            case R.id.click_office: {
                // The Office chooser is built lazily. Item 0 uses OAuth code 17 and item 1 uses
                // code 15. Any other index does nothing.
                if (office365Dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    office365Dialog = builder.setItems(R.array.sign_in_dialog_item, (dialog, which) -> {
                        switch (which) {
                            case 0:
                                clickToLoginOutLook(17);
                                break;
                            case 1:
                                clickToLoginOutLook(15);
                                break;
                        }

                    }).create();
                }
                office365Dialog.show();
                break;
            }
            case R.id.click_others:
                clickToLogin(0);
                break;
            case R.id.click_outlook:
                clickToLoginOutLook(6);
                break;
            // The same code 6 as the Outlook button, but sent through clickToLogin and
            // AccountSetupBasics instead of OAuth.
            case R.id.click_outlook_personal:
                clickToLogin(6);
                break;
            case R.id.click_qq:
                checkQQClick();
                break;
            case R.id.click_rediffmail:
                clickToLogin(11);
                break;
            case R.id.click_sancharnet:
                clickToLogin(13);
                break;
            case R.id.click_vsnl:
                clickToLogin(12);
                break;
            case R.id.click_yahoo:
                clickToLogin(8);
                break;
            case R.id.click_yandex:
                clickToLogin(10);
                break;
            default:
                break;
        }
    }

    /**
     * Every login path checks the network first. When offline, it shows the network dialog and
     * starts nothing.
     */
    private void clickToLoginGmail() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetWorkDialog();
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_OPT04");
        KsoStatProxy.getInstance().onEventHappened(
                new PageClickEvent("logo", "logo", "gmail"));

        // Login type 4 and an empty address are passed, so the OAuth screen asks the user to pick
        // the account. The result comes back under GMAIL_OAUTH_REQUEST.
        Intent intent = new Intent(this, OAuthAuthenticationActivity.class);
        intent.putExtra("loginType", 4);
        intent.putExtra("email_address", "");
        intent.putExtra("provider", "Gmail");
        intent.putExtra("from_add_account", true);
        intent.putExtra("is_from_bill", false);
        intent.putExtra("WITHOUT_PROXY", false);
        startActivityForResult(intent, GMAIL_OAUTH_REQUEST);

    }

    private void clickToLoginOutLook(int loginType) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetWorkDialog();
            return;
        }
        // Records a click event only for the Outlook, Hotmail and Office codes. Any other code
        // skips straight to the OAuth launch.
        switch (loginType) {
            case DomainHelper.DOMAIN_OUTLOOK:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT2E");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "outlook"));
                break;
            case DomainHelper.DOMAIN_HOTMAIL:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT2F");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "hotmail"));
                break;
            case DomainHelper.DOMAIN_OFFICE:
            case DomainHelper.DOMAIN_OFFICE_EXCHANGE: {
                KingsoftAgent.onEventHappened("WPSMAIL_OPT40");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "office"));
            }
        }

        // Unlike the Gmail intent, this one sets no WITHOUT_PROXY extra. The result returns under
        // OUTLOOK_OAUTH_REQUEST.
        Intent intent = new Intent(this, OAuthAuthenticationActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("provider", "OutLook");
        intent.putExtra("email_address", "");
        intent.putExtra("from_add_account", true);
        intent.putExtra("is_from_bill", false);
        startActivityForResult(intent, OUTLOOK_OAUTH_REQUEST);

    }

    private void clickToLogin(int loginType) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetWorkDialog();
            return;
        }
        // This switch only records analytics. startAccountBasic below runs for every code, whether
        // it matched a case or not.
        switch (loginType) {
            case DomainHelper.DOMAIN_163:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT01");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "163"));
                break;
            case DomainHelper.DOMAIN_126:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT02");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "126"));
                break;
            case DomainHelper.DOMAIN_GMAIL:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT04");
                break;
            case DomainHelper.DOMAIN_OUTLOOK:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT2E");
                break;
            case DomainHelper.DOMAIN_HOTMAIL:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT2F");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "hotmail"));
                break;
            case DomainHelper.DOMAIN_YAHOO:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT31");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "yahoo"));
                break;
            case DomainHelper.DOMAIN_MAILRU:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT32");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "mailru"));
                break;
            case DomainHelper.DOMAIN_YANDEX:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT33");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "yandex"));
                break;
            case DomainHelper.DOMAIN_REDIFF:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT30");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "rediff"));
                break;
            case DomainHelper.DOMAIN_VSNL:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT34");
                break;
            case DomainHelper.DOMAIN_SANCHARNET:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT35");
                break;
            case DomainHelper.DOMAIN_EXCHANGE:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT39");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "exchange"));
                break;
            case DomainHelper.DOMAIN_OFFICE:
            case DomainHelper.DOMAIN_OFFICE_EXCHANGE: {
                KingsoftAgent.onEventHappened("WPSMAIL_OPT40");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "office"));
                break;
            }

            case DomainHelper.DOMAIN_OTHERS:
                KingsoftAgent.onEventHappened("WPSMAIL_OPT06");
                KsoStatProxy.getInstance().onEventHappened(
                        new PageClickEvent("logo", "logo", "other"));
                break;
        }
        // The raw code is passed through, and startAccountBasic turns it into a domain flag.
        startAccountBasic(loginType);
    }

    private void showNetWorkDialog() {
        NetCheckDialogFragment netDiaglog = NetCheckDialogFragment.newInstance();
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved. The cost is that it may not be restored if the activity is recreated.
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(netDiaglog, "NetCheckDialogFragment");
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the intent for AccountSetupBasics from the state captured in onCreate. For example,
     * if the activity was started with actionGetCreateAccountIntent(context, type) and the user
     * tapped "others", the intent carries FLOW_MODE 1, that type, domain_flag from
     * DomainHelper.getDomain(0), and provider_type 0.
     */
    public void startAccountBasic(int dflag) {
        Intent accountBaseIntent = new Intent(this, AccountSetupBasics.class);
        if (mResponse != null) {
            accountBaseIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mResponse);
        }
        if (accountType != null) {
            accountBaseIntent.putExtra("FLOW_MODE", 1);
            accountBaseIntent.putExtra("FLOW_ACCOUNT_TYPE", accountType);
        } else {
            accountBaseIntent.putExtra("FLOW_MODE", 8);
        }
        // is_from_bill is added only when it is true. When false, it is simply left out.
        if (isFromBill) {
            accountBaseIntent.putExtra("is_from_bill", true);
        }
        accountBaseIntent.putExtra("domain_flag", DomainHelper.getDomain(dflag));
        accountBaseIntent.putExtra("provider_type", dflag);
        startActivity(accountBaseIntent);
    }

    private void setActionBar4SetUpBasic() {
        getAppCompatActionBar();
    }

    /**
     * Unlike the other paths, QQ records its click event before the network check. A tap made
     * while offline is still counted.
     */
    private void checkQQClick() {
        KingsoftAgent.onEventHappened("WPSMAIL_OPT05");
        KsoStatProxy.getInstance().onEventHappened(
                new PageClickEvent("logo", "logo", "qq"));
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetWorkDialog();
            return;
        }
        startAccountBasic(5);
    }

    /**
     * Adds FLOW_ACCOUNT_TYPE to the plain intent. onCreate then stores it in accountType, which
     * selects FLOW_MODE 1.
     */
    public static Intent actionGetCreateAccountIntent(Context context, String accountType) {
        Intent retIntent = actionGetCreateAccountIntent(context);
        retIntent.putExtra("FLOW_ACCOUNT_TYPE", accountType);
        return retIntent;
    }

    public static Intent actionGetCreateAccountIntent(Context context) {
        return new Intent(context, AccountAddActivity.class);
    }



    /**
     * @param request request code to catch
     */
    public static void startLoginCheckKids(Activity activity, int request) {
        // A null activity is ignored. Otherwise this screen opens with the kids check flag set,
        // which onResume consumes once.
        if (activity == null) return;
        Intent i = actionGetCreateAccountIntent(activity);
        i.putExtra(EXTRA_CHECK_KIDS, true);
        activity.startActivityForResult(i, request);
    }

}
