/*
 * Shows a help screen after a sign-in fails for a recognised mail domain. The caller packs the
 * helper type, error text, error code, help page URL, setup data and provider into an Intent with
 * startSetupHelperWithResult, and onCreate reads them back in initData before it builds the action
 * bar and views. The help page URL is rewritten to ask for a night or day theme, and the content
 * root stays hidden until the WebView reports that a page finished. Buttons open the incoming
 * server settings or start the QQ authorization flow, and for NETEASE only, finish with
 * RESULT_LOGIN_WITH_EXCHANG.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.mail.utils.Utils;

import miuix.appcompat.app.ActionBar;

public class AccountSetupHelperActivity extends AccountSetupActivity {
    public static final String TAG = AccountSetupHelperActivity.class.getSimpleName();
    /**
     * Result codes sent back to the starting activity; the values 1 and 2 differ from
     * Activity.RESULT_CANCELED (0) and RESULT_OK (-1), so the caller must compare against these
     * constants.
     */
    public static final int RESULT_CANCEL = 0x1;
    public static final int RESULT_LOGIN_WITH_EXCHANG = 0x2;

    /**
     * Intent extra keys shared by startSetupHelperWithResult and initData; renaming one side
     * without the other leaves the matching field null.
     */
    private static final String ARGS_TYPE = "Type";
    private static final String ARGS_MESSAGE = "Message";
    private static final String ARGS_ERROR_CODE = "ErrorCode";
    private static final String ARGS_URL = "Url";
    private static final String ARGS_PROVIDER = "Provider";

    /**
     * Picks the title text and which buttons appear; OTHER gets an empty mailbox name in the title
     * and neither special button behaviour.
     */
    public enum HelperType {
        NETEASE, QQ, SINA, OTHER;
    }

    private HelperType mHelperType;
    private String mErrMsg;
    private String mErrCode;
    private String mErrUrl;

    /**
     *  来自账单的请求
     */
    private boolean is_from_bill;

    private View mRootView;
    private VendorPolicyLoader.Provider mProvider;

    /**
     * Maps a domain to a helper type, ignoring case: "VIP.QQ.com" gives QQ, while null or an
     * unlisted domain falls through to OTHER, because equalsIgnoreCase on a literal returns false
     * for null.
     */
    public static HelperType getHelpType(String domain) {
        if ("126.com".equalsIgnoreCase(domain) || "163.com".equalsIgnoreCase(domain) || "yeah.net".equalsIgnoreCase(domain))
            return HelperType.NETEASE;
        if ("qq.com".equalsIgnoreCase(domain) || "vip.qq.com".equalsIgnoreCase(domain))
            return HelperType.QQ;
        if ("sina.com".equalsIgnoreCase(domain) || "sina.cn".equalsIgnoreCase(domain))
            return HelperType.SINA;
        return HelperType.OTHER;

    }

    /**
     * requestCode comes back in the caller's onActivityResult together with RESULT_CANCEL or
     * RESULT_LOGIN_WITH_EXCHANG.
     */
    public static void startSetupHelperWithResult(Activity activity, HelperType type, String message, String errorCode, String url, SetupData setupData, VendorPolicyLoader.Provider provider, int requestCode, boolean is_from_bill) {
        Intent intent = new Intent(activity, AccountSetupHelperActivity.class);
        intent.putExtra(ARGS_TYPE, type);
        intent.putExtra(ARGS_MESSAGE, message);
        intent.putExtra(ARGS_ERROR_CODE, errorCode);
        intent.putExtra(ARGS_URL, url);
        intent.putExtra(ARGS_PROVIDER, provider);
        intent.putExtra("com.android.email.setupdata", setupData);
        intent.putExtra("is_from_bill", is_from_bill);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initActionbar and initView, since both read mHelperType,
        // mErrMsg, mErrCode and mErrUrl.
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.account_setup_helper);
        initActionbar();
        initView();
        // Set once at creation, so leaving by back or up reports RESULT_CANCEL unless the Exchange
        // button replaces it.
        setResult(RESULT_CANCEL);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mHelperType = (HelperType) bundle.get(ARGS_TYPE);
        mErrMsg = bundle.getString(ARGS_MESSAGE);
        mErrCode = bundle.getString(ARGS_ERROR_CODE);
        mErrUrl = bundle.getString(ARGS_URL);
        // For SINA the raw message is wrapped in a provider-specific string resource that takes
        // the original text as its format argument.
        if (mHelperType == HelperType.SINA) {
            mErrMsg = getString(R.string.login_err_sina_message, mErrMsg);
        }
        // Must follow the read of mErrUrl, because it rewrites that field.
        resetNightMode();
        mProvider = (VendorPolicyLoader.Provider)bundle.get(ARGS_PROVIDER);

        is_from_bill = bundle.getBoolean("is_from_bill",false);
    }

    /**
     * Replaces any "?mode=" part with the current theme: "/help?mode=day&x=1" in dark mode splits
     * into "/help" and "day&x=1" and becomes "/help?mode=night", dropping the parameters after
     * mode. A URL without the marker gets "?mode=..." appended, because split returns the whole
     * string as str[0]. An empty or null URL is left as it is.
     */
    private void resetNightMode() {
        if (TextUtils.isEmpty(mErrUrl)) {
            return;
        }
        String[] str = mErrUrl.split("\\?mode=");
        if (str.length <= 0) {
            return;
        }
        mErrUrl = str[0] + String.format("?mode=%s", Utils.isDarkMode() ? "night" : "day");
    }

    private void initActionbar() {
        ActionBar actionBar = getAppCompatActionBar();
        Utils.setActionBarBigTitleDisable(actionBar);
        // Home-as-up and the title are turned on; because the mask also covers SHOW_HOME and
        // SHOW_CUSTOM, those two are turned off.
        int options = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE;
        int mask = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM;
        actionBar.setDisplayOptions(options, mask);
        String mailboxStr = getMailboxStr(mHelperType);
        // The title format receives the provider name from getMailboxStr, which is empty for
        // OTHER.
        actionBar.setTitle(String.format(getResources().getString(R.string.account_setup_failed_dlg_bar_title), mailboxStr));
    }

    private void initView() {
        mRootView = findViewById(R.id.root);
        // Hidden until onPageFinished, so the text and buttons appear together with the loaded
        // help page.
        mRootView.setVisibility(View.GONE);
        TextView tvErrMsg = (TextView) findViewById(R.id.tv_error_msg);
        tvErrMsg.setText(mErrMsg);

        TextView tvHowToDo = (TextView) findViewById(R.id.tv_how_to_do);
        tvHowToDo.setText(getResources().getString(R.string.account_setup_failed_dlg_todo2));

        TextView tvErrCode = (TextView) findViewById(R.id.tv_error_code);
        tvErrCode.setText(String.format(getResources().getString(R.string.account_setup_failed_dlg_error_code), mErrCode));

        Button btnManualLogin = (Button) findViewById(R.id.btn_manual_login);
        // For QQ the button requests an authorization code for the account's email address instead
        // of opening the manual server settings.
        if (mHelperType == HelperType.QQ) {
            btnManualLogin.setText(R.string.get_oauth_code);
            btnManualLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountSetupBasics.startQQLogin(AccountSetupHelperActivity.this, mSetupData.getAccount().getEmailAddress());
                }
            });
        } else {
            btnManualLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records statistics events, then opens the incoming server settings with the
                    // same setup data, provider and bill flag, leaving this screen open behind it.
                    KingsoftAgent.onEventHappened("WPSMAIL_L0D");
                    KsoStatProxy.getInstance().onEventHappened(
                            new PageClickEvent("login", "set", mSetupData.getAccount().getDomain()));
                    AccountSetupServer.actionIncomingSettings(
                            AccountSetupHelperActivity.this, mSetupData, mProvider, false, is_from_bill);
                }
            });
        }

        Button btnLoginWithEAS = (Button) findViewById(R.id.btn_login_with_eas);
        // For NETEASE the two divider views are hidden and the Exchange button finishes with
        // RESULT_LOGIN_WITH_EXCHANG; every other type hides that button.
        if (mHelperType == HelperType.NETEASE) {
            findViewById(R.id.btn_divider_1).setVisibility(View.GONE);
            findViewById(R.id.btn_divider_2).setVisibility(View.GONE);
            btnLoginWithEAS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KingsoftAgent.onEventHappened("WPSMAIL_L6B");
                    setResult(RESULT_LOGIN_WITH_EXCHANG);
                    finish();
                }
            });
        } else {
            btnLoginWithEAS.setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.wv_web_container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mErrUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires after each page load, including followed links, and reveals the root view
                // that initView hid.
                mRootView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Gives the provider display name for the action bar title, or an empty string for OTHER.
     */
    private String getMailboxStr(HelperType type) {
        switch (type) {
            case NETEASE:
                return getResources().getString(R.string.email_netease);
            case QQ:
                return getResources().getString(R.string.email_qq);
            case SINA:
                return getResources().getString(R.string.email_sina);
            default:
                return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both log the same event before the default handling; neither changes the
        // result, so the caller still receives RESULT_CANCEL.
        if (android.R.id.home == item.getItemId()) {
            KingsoftAgent.onEventHappened("WPSMAIL_OPT26");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        KingsoftAgent.onEventHappened("WPSMAIL_OPT26");
        super.onBackPressed();
    }
}
