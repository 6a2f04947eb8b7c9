/*
 * Shows a help page after an account setup check fails: the error message and code, a web page in
 * a WebView, and buttons that lead to another way of signing in. onCreate reads the type, message,
 * error code, URL and provider from the extras that createIntent writes, and rewrites the URL's
 * mode parameter for the current day or night theme. onViewCreated then sets the title, binds the
 * views and sets a default result of 1. The HelperType decides where the main button leads. QQ
 * starts OAuth; the other types open manual server settings. NETEASE also keeps a second button
 * that finishes with result 2.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.mail.AccountInfo2;
import com.email.sdk.mail.setup.SetupData;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.ui.login.LoginBasicFragment;

import navoptions.NavArgsFactory;



import statistics.StatisticsTracker;

public class AccountSetupHelperFragment extends PadServerBaseFragment {

    /**
     * Domain groups the page tells apart. OTHER covers every domain getHelperTypeByDomain does not
     * list, and gives an empty provider name in the title.
     */
    public enum HelperType {
        NETEASE,QQ,SINA,OTHER
    }

    private HelperType mHelperType;
    private String mMessage;
    private String mErrorCode;
    private String mUrl;
    private AccountInfo2 mProvider;
    View mRootView;

    /**
     * Reads back the arguments createIntent stored, under the same keys. It runs from onCreate, so
     * these fields are set before updateTitle and initViews use them in onViewCreated.
     */
    private void initData(){
        mHelperType = (HelperType) getSerializableExtra("Type");
        mMessage = getStringExtra("Message");
        mErrorCode = getStringExtra("ErrorCode");
        mUrl = getStringExtra("Url");
        // For SINA, the received message is not shown as is; it becomes the argument of a
        // provider-specific format string.
        if(mHelperType == HelperType.SINA){
            mMessage = getString(R.string.login_err_sina_message,mMessage);
        }
        // Must follow the read of mUrl above, since it rewrites that field in place.
        adjustUrlForTheme();
        mProvider = (AccountInfo2) getSerializableExtra("Provider");
    }

    /**
     * Matches the whole domain exactly, ignoring case. A subdomain not listed, such as
     * mail.qq.com, therefore falls through to OTHER; vip.qq.com is matched only because it is
     * listed.
     */
    public static HelperType getHelperTypeByDomain(String domain){
        if ("126.com".equalsIgnoreCase(domain) ||
                "163.com".equalsIgnoreCase(domain) ||
                "yeah.net".equalsIgnoreCase(domain)){
            return HelperType.NETEASE;
        }else if("qq.com".equalsIgnoreCase(domain) ||
                "vip.qq.com".equalsIgnoreCase(domain)){
            return HelperType.QQ;
        }else if("sina.com".equalsIgnoreCase(domain) ||
                "sina.cn".equalsIgnoreCase(domain)){
            return HelperType.SINA;
        }
        return HelperType.OTHER;
    }

    /**
     * The switch has no default, so OTHER reaches the empty-string return.
     */
    private String getProviderName(HelperType type){
        switch (type){
            case QQ:
                return getResources().getString(R.string.email_qq);
            case SINA:
                return getResources().getString(R.string.email_sina);
            case NETEASE:
                return getResources().getString(R.string.email_netease);
        }
        return "";
    }

    private void updateTitle(){
        // The provider name fills the title's format placeholder; for OTHER the placeholder gets
        // an empty string.
        String title = String.format(getResources().getString(R.string.account_setup_failed_dlg_bar_title), getProviderName(mHelperType));
        setTitle(title);
    }

    private void initViews(){
        // The root layout stays hidden until the WebView finishes loading a page; onPageFinished
        // below makes it visible.
        mRootView = this.findViewById(R.id.root);
        mRootView.setVisibility(View.GONE);

        TextView tvErrorMsg = (TextView) this.findViewById(R.id.tv_error_msg);
        tvErrorMsg.setText(mMessage);

        TextView tvHowToDo = (TextView) this.findViewById(R.id.tv_how_to_do);
        String howToDo = getResources().getString(R.string.account_setup_failed_dlg_todo2);
        tvHowToDo.setText(howToDo);

        TextView tvErrorCode = (TextView) this.findViewById(R.id.tv_error_code);
        String errorCode = String.format(getResources().getString(R.string.account_setup_failed_dlg_error_code),mErrorCode);
        tvErrorCode.setText(errorCode);

        Button btnLogin = (Button) this.findViewById(R.id.btn_manual_login);

        // QQ reuses the same button, relabelled, to start OAuth sign-in instead of opening manual
        // settings.
        if(mHelperType == HelperType.QQ) {
            btnLogin.setText(R.string.get_oauth_code);
            btnLogin.setOnClickListener(this::onOAuthClick);
        }else{
            btnLogin.setOnClickListener(this::onManualLoginClick);
        }

        Button btnEasLogin = (Button) this.findViewById(R.id.btn_login_with_eas);
        // Only NETEASE keeps the second button, and the dividers are hidden along with it. Its
        // click replaces the result 1 set in onViewCreated with 2, then closes the page.
        if(mHelperType == HelperType.NETEASE){
            View btnDivider1 = this.findViewById(R.id.btn_divider_1);
            btnDivider1.setVisibility(View.GONE);
            View btnDivider2 = this.findViewById(R.id.btn_divider_2);
            btnDivider2.setVisibility(View.GONE);

            btnEasLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountSetupHelperFragment.this.setResult(2);
                    AccountSetupHelperFragment.this.finish();
                }
            });
        }else{
            btnEasLogin.setVisibility(View.GONE);
        }

        WebView webView = (WebView) this.findViewById(R.id.wv_web_container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);

        // Every link followed in the page is loaded into this same WebView. Returning true tells
        // the WebView the app has handled the link, which it has by loading it here.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(mRootView != null) {
                    mRootView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        });
    }

    private void onOAuthClick(View view){
        // The OAuth login is given the address from the setup data, not anything read from this
        // page's extras.
        LoginBasicFragment.startOauthLogin(this, getSetupData().getAccount().getEmailAddress());
    }

    private void onManualLoginClick(View view){
        // Tracks the click with the account's domain, then opens the server-settings destination.
        // The arguments are the extras of a setup intent built from the same setup data and
        // provider.
        StatisticsTracker.getInstance().track(new PageClickEvent("login",
                "set", getSetupData().getAccount().getDomain()));
        Intent settingIntent = com.norvavio.multiwindow.ui.login.setup.PadSetupFragment.createSetupIntent(getSetupData(), mProvider, false);
        navigate(R.id.account_server_setting,settingIntent.getExtras(), NavArgsFactory.defaultOptionsBuilder().build());
    }

    /**
     * Keeps the part of the URL before the first "?mode=" and appends mode=night or mode=day to
     * match the current theme. For example, a?mode=day in night mode becomes a?mode=night, and
     * anything that followed the old mode value is dropped. An empty or null URL is left
     * unchanged.
     */
    private void adjustUrlForTheme(){
        if(TextUtils.isEmpty(mUrl)){
            return;
        }

        String[] splitUrls = mUrl.split("\\?mode=");
        if(splitUrls.length > 0){
            String theme = ActionBarUtils.isNightMode()? "night":"day";
            mUrl = splitUrls[0] + String.format("?mode=%s",theme);
        }
    }

    /**
     * Builds the intent whose extras initData reads back, so these keys must match the ones read
     * there. The provider and setup data go through the SerializeHelperKt wrappers rather than
     * being stored directly.
     */
    public static Intent createIntent(final Activity parent, HelperType type, String message, String errorCode,String url, SetupData setupData,AccountInfo2 provider){
        final Intent intent = new Intent(parent, AccountSetupHelperFragment.class);
        intent.putExtra("Type",type);
        intent.putExtra("Message",message);
        intent.putExtra("ErrorCode",errorCode);
        intent.putExtra("Url",url);
        intent.putExtra("Provider", SerializeHelperKt.wrapProvider(provider));
        intent.putExtra("com.android.email.setupdata", SerializeHelperKt.wrapSetupData(setupData));
        return intent;
    }

    /** The help page has no next step: its buttons leave it. */
    @Override
    public void onNext() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_setup_helper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle();
        initViews();
        // 1 stays the result unless the NETEASE button sets 2 before finishing.
        setResult(1);
    }
}
