/*
 * Shows the service page in a WebView with a toggle button that registers or unregisters the
 * current account and email address through Uploader. onInflateView2 inflates the binding and
 * calls initViews, which loads the page, pads its bottom when loading finishes, and labels the
 * button from the stored registration state. A click on the button unregisters at once when
 * already registered. Otherwise it first asks for consent in a non-cancelable dialog. Uploader
 * calls run on the AsyncExecutors executor and update the button through runOnUiThread. The
 * UploadStateStore and key created in setupUploadButton are captured by the click lambda and
 * shared by every later click.
 */
package com.norvavio.multiwindow.ui.setting;

import com.android.email.databinding.ServiceWebviewBinding;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.email.R;
import com.velberia.email.receivetime.UploadStateStore;
import com.velberia.email.receivetime.Uploader;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.multiwindow.ui.BaseFragment;

import config.DomainUrls;

import miuix.appcompat.app.WpsAlertDialog;

import prefs.AccountPrefs;

public class ServiceWebViewFragment extends BaseFragment {

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    /**
     * Set in onInflateView2 and cleared in onDestroyView. Callbacks that arrive later check it for
     * null.
     */
    ServiceWebviewBinding mSBinding;


    private void initViews() {
        setTitle(R.string.user_experience_title);
        setTitleResizable();
        loadServicePage();
        // This runs after loadServicePage has already set a client and started loading, so this
        // client replaces that one. The padding script then runs whenever a page finishes.
        mSBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Leave room at the bottom of the page for the floating button
                if (mSBinding != null && mSBinding.webView != null) {
                    // The trailing void 0 makes the javascript: URL evaluate to undefined, so the
                    // page is not replaced by the result of the assignment.
                    mSBinding.webView.loadUrl("javascript:document.body.style.paddingBottom=\"120px\"; void 0");
                }
            }
        });

        setupUploadButton();
    }

    private void setupUploadButton() {
        Bundle args = getArguments();
        // The fragment must be created with arguments, because email_address is read from them
        // directly.
        String emailAddress = args.getString("email_address");
        String accountId = AccountPrefs.getInstance(thisActivity).getAccountId();
        // performUpload rebuilds this same key from the same accountId and emailAddress, so both
        // places depend on Uploader.buildKey giving identical results.
        String uploadKey = Uploader.buildKey(accountId, emailAddress);

        UploadStateStore stateStore = new UploadStateStore();
        boolean isRegistered = stateStore.isRegistered(thisActivity, uploadKey);

        // The button label is set from the stored registration flag before any click.
        updateButtonState(isRegistered);

        // Each click re-reads the state from stateStore instead of trusting the current label, so
        // the action chosen matches what was last stored.
        mSBinding.configBtn.setOnClickListener(v -> onUploadButtonClicked(stateStore, uploadKey, accountId, emailAddress, v));
    }

    private void resetButtonState() {
        updateButtonState(false);
    }

    /**
     * Runs on the executor and calls Uploader.unregister. Only on success is the stored flag
     * cleared and the button reset on the UI thread, so a failed call leaves both unchanged.
     */
    private void performUpload(String accountId, String emailAddress, UploadStateStore stateStore, String uploadKey) {
        // Does nothing when thisActivity is null at the moment the task runs.
        if (this.thisActivity == null) {
            return;
        }

        String localKey = Uploader.buildKey(accountId, emailAddress);
        if (Uploader.unregister(this.thisActivity, localKey)) {
            stateStore.markUnregistered(this.thisActivity, uploadKey);
            this.thisActivity.runOnUiThread(this::resetButtonState);
        }
    }

    private void uploadInBackground(String emailAddress, String uploadKey, UploadStateStore stateStore) {
        if (this.thisActivity == null) {
            return;
        }

        // Mirrors performUpload: register first, then store the flag and relabel the button only
        // if registration succeeded.
        if (Uploader.register(this.thisActivity, emailAddress, uploadKey)) {
            stateStore.markRegistered(this.thisActivity, uploadKey);
            this.thisActivity.runOnUiThread(() -> updateButtonState(true));
        }
    }

    private void onUploadConfirmed(String emailAddress, String uploadKey,
                                   UploadStateStore stateStore, DialogInterface dialog, int which) {
        // Queues registration on the executor so the Uploader call does not run on the main thread
        // that delivered the dialog click.
        AsyncExecutors.getExecutor().execute(() ->
                uploadInBackground(emailAddress, uploadKey, stateStore));
    }

    private void onUploadCancelled(DialogInterface dialog, int which) {
        // Declining consent leaves the whole page, not just the dialog.
        popBackStack();
    }

    private void onUploadButtonClicked(UploadStateStore stateStore, String uploadKey, String accountId, String emailAddress, View v) {
        // When registered, unregister straight away with no confirmation. When not registered,
        // show the consent dialog first.
        if (stateStore.isRegistered(thisActivity, uploadKey)) {
            AsyncExecutors.getExecutor().execute(() ->
                    performUpload(accountId, emailAddress, stateStore, uploadKey));
        } else {
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(this.thisActivity);
            builder.setTitle(R.string.user_experience_title);
            builder.setMessage(R.string.user_experience_content);

            builder.setPositiveButton(R.string.user_experience_positive, (dialog, which) ->
                    onUploadConfirmed(emailAddress, uploadKey, stateStore, dialog, which));
            // Because the dialog is not cancelable, back or an outside tap cannot dismiss it, and
            // the user must pick one of the two buttons.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) ->
                    onUploadCancelled(dialog, which));

            builder.create().show();
        }
    }

    /**
     * true means registered, so the button offers the logout action. false offers the login
     * action. Returns silently once the binding has been cleared.
     */
    private void updateButtonState(boolean isLoggedIn) {
        if (mSBinding == null) {
            return;
        }
        if (isLoggedIn) {
            mSBinding.configBtn.setText(R.string.user_experience_logout);
            mSBinding.configBtn.setBackgroundResource(R.drawable.btn_logout_service_selector);
        } else {
            mSBinding.configBtn.setBackgroundResource(R.drawable.bank_bill_import_icon);
            mSBinding.configBtn.setText(R.string.user_experience_login);
        }
    }

    public void loadServicePage() {
        // In night mode the query is added by plain concatenation; for example, a base of /page
        // becomes /page?mode=night.
        String baseUrl = DomainUrls.getServiceUrl();
        String url = baseUrl;

        boolean isNightMode = ActionBarUtils.isNightMode();
        if (isNightMode) {
            url = baseUrl + "?mode=night";
            mSBinding.webView.setBackgroundColor(Color.BLACK);
        }

        // Returning false keeps followed links inside this WebView.
        mSBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        WebSettings webSettings = mSBinding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        mSBinding.webView.loadUrl(url);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop, clear and destroy the WebView, then drop the binding so that later callbacks and
        // repeated calls see null.
        if (mSBinding != null) {
            mSBinding.webView.stopLoading();
            mSBinding.webView.clearHistory();
            mSBinding.webView.destroy();
            mSBinding = null;
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSBinding = ServiceWebviewBinding.inflate(inflater, container, false);
        initViews();
        return mSBinding.getRoot();
    }



    @Override
    public void startIconClick(View v) {
        // Step back through the page history first, and pop the fragment only when no history
        // remains.
        if (mSBinding.webView.canGoBack()) {
            mSBinding.webView.goBack();
        } else {
            popBackStack();
        }
    }
}
