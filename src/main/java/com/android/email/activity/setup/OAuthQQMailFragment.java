/*
 * Shows the QQ Mail sign-in page in a WebView under a toolbar and hands a token back to the
 * hosting activity. onCreateView builds the view tree once and keeps the WebView, root and content
 * layouts in fields, so later calls return the same root. It gives the WebView, activity and
 * address to a QQWebViewHandler, which is told about this fragment. finishWithToken sets result
 * code 4 with the token and address and closes the activity. The toolbar back arrow and the
 * activity's back press both open a dialog whose quit button closes the activity instead.
 * onDestroy releases the handler and the UI config listener that onCreateView registered.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.email.R;
import com.android.email.login.fragment.BaseFragment;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.DialogHelper;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.responsiveui.config.UIConfig;
import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OAuthQQMailFragment extends BaseFragment {
    private WebView webView;

    private QQWebViewHandler webViewHandler;

    private AppBarLayout appBarLayout;

    private LinearLayout rootLayout;

    private RelativeLayout contentLayout;

    /**
     * Starts empty, is filled from the "email_address" argument, and is replaced by any non-empty
     * address given to finishWithToken.
     */
    private String email;

    /**
     * Kept so a configuration change can dismiss the back dialog.
     */
    private AlertDialog dialog;

    public OAuthQQMailFragment() {
        this.email = "";
        this.dialog = null;
    }

    private void setupToolbar() {
        this.appBarLayout = (AppBarLayout) this.rootLayout.findViewById(R.id.app_bar_layout);
        statusBarHelper.setPlaceholderView(StatusBarUtil.createDefaultStatusBarView(getContext()));
        statusBarHelper.setAppBarLayout(this.appBarLayout);
        statusBarHelper.refreshPlaceholder();
        COUIToolbar toolbar = (COUIToolbar) this.appBarLayout.findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow);
        toolbar.setTitle(R.string.oauth_login_continue_qq);
        OAuthQQMailFragment fragment = this;
        toolbar.setNavigationOnClickListener(view -> fragment.onNavigationClick(view));
    }

    private void initWebViewHandler(WebView webView, Context context, ViewGroup viewGroup, String email) {
        // Any null here leaves webViewHandler null; onDestroy's destroy call then throws, and the
        // exception is caught there.
        if (webView == null || context == null || email == null)
            return;
        this.webViewHandler = new QQWebViewHandler(context, webView, viewGroup, email);
        this.webViewHandler.setLoginFragment(this);
    }

    private void onNavigationClick(View view) {
        showBackDialog();
    }

    private static void addQuitButton(final Activity activity, COUIAlertDialogBuilder builder) {
        // Quit logs an event and closes the whole activity without setting a result, so the
        // activity keeps whatever result it already had.
        builder.setNeutralButton(R.string.quite, (dialog, whichButton) -> {
            DcsUtils.trackEvent("Login", "login_back_qqlogin", null);
            activity.finish();
        });
    }

    /**
     * The arguments keep the address and provider id across recreation; only the address is read
     * back, in onCreateView.
     */
    public static OAuthQQMailFragment newInstance(String providerId, String emailAddress) {
        OAuthQQMailFragment fragment = new OAuthQQMailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email_address", emailAddress);
        bundle.putString("provider", providerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void finishWithToken(String accessToken, String emailAddress) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("accessToken", accessToken);
        // A null or empty address keeps the one from the arguments, e.g. finishWithToken(token,
        // "") returns the address the page was opened with.
        if (!TextUtils.isEmpty(emailAddress))
            this.email = emailAddress;
        intent.putExtra("email", this.email);
        // Code 4 carries the "accessToken" and "email" extras; it is set before finish so that it
        // reaches the caller.
        activity.setResult(4, intent);
        activity.finish();
    }

    public void showBackDialog() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        // The reference is kept so onConfigurationChanged can dismiss the dialog; calling again
        // replaces it.
        this.dialog = DialogHelper.showDialog(activity, builder -> addQuitButton(activity, builder));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is dismissed, not rebuilt, on a configuration change; back opens it again.
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcsUtils.trackEvent("Login", "login_start_qqlogin", null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        registerUiConfigListener();
        // Built only on the first call; later calls return the same root with its WebView as
        // already loaded.
        if (this.rootLayout == null) {
            final FragmentActivity activity = getActivity();
            // Made before the layout is inflated, so it can be added to its container below.
            if (this.webView == null) {
                this.webView = new WebView(getActivity());
                this.webView.setBackgroundColor(ResourcesUtils.getColor(R.color.qq_webview_bg_color));
            }
            BaseBundle bundle = getArguments();
            // Without the argument, the address keeps its current value, which is empty at first.
            if (bundle != null)
                this.email = bundle.getString("email_address", this.email);
            this.rootLayout = (LinearLayout) inflater.inflate(R.layout.qq_webview_login, container, false);
            this.contentLayout = (RelativeLayout) this.rootLayout.findViewById(R.id.rl_content);
            FrameLayout frameLayout = this.rootLayout.findViewById(R.id.qq_login_webview_container);
            frameLayout.addView(this.webView);
            setupToolbar();
            // The activity is the handler's context; a null activity or address means no handler
            // is made.
            initWebViewHandler(this.webView, activity, this.rootLayout, this.email);
            ViewUtils.applyIndent(getActivity(), this.contentLayout);
        }
        return this.rootLayout;
    }

    @Override
    public void onDestroy() {
        unregisterUiConfigListener();
        // Failures in destroy, including a handler that was never made, are only logged, so
        // super.onDestroy still runs.
        try {
            this.webViewHandler.destroy();
        } catch (Exception e) {
            LogUtils.error("OAuthQQMailFragment", "exception happen in fragment onDestroy -->%s", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onUIConfigChanged(@NotNull UIConfig uiConfig, int states) {
        super.onUIConfigChanged(uiConfig, states);
        // Null before the first onCreateView, when there is no view to indent.
        if (this.contentLayout != null)
            ViewUtils.applyConfigIndentParams(uiConfig, states, this.contentLayout);
    }
}
