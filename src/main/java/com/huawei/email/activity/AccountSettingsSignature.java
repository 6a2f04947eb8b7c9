/*
 * Shows an account's rich signature as HTML in an editable web view and saves the edited version
 * when the toolbar end icon is tapped. Callers build the launch intent with getIntentForSignature,
 * which stores the Account under the "account" extra that onCreate reads back. The start icon only
 * calls finish, so edits are dropped. The end icon calls getHtmlByJS on the view and then runs
 * updateSignature on a background thread. updateSignature saves the extracted signature, returns
 * it as the "signature" result extra with RESULT_OK, and finishes.
 */
package com.huawei.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.huawei.email.utils.RichSignatureHelper;
import com.huawei.emailcommon.utility.HwActionBarExHelper;
import com.huawei.mail.compose.EditableWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountSettingsSignature extends BaseHwToolbarActivity {
    private LinearLayout mSignatureContentContainer;
    EditableWebView mSignatureContent;
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(getWindow());
        setContentView(R.layout.activity_signature);
        initHwToolbar();
        initializeActionBar();
        initViews();
        NotchAdapterUtils.initNotchScreenListener(this, mSignatureContentContainer);
        // The account has to be read before the signature is fetched, because
        // getImageSignatureWithLocalPath looks the signature up for this account.
        mAccount = getIntent().getParcelableExtra("account");

        String signature = RichSignatureHelper.getImageSignatureWithLocalPath(this, mAccount);
        LogUtils.d("AccountSettingsSignature", "onCreate->signature: " + signature);
        mSignatureContent.setFocusable(true);
        mSignatureContent.requestFocus();
        // Focus is requested before the HTML is loaded, so the view is already focused when the
        // signature appears.
        mSignatureContent.loadHtmlData(signature);
    }

    private void initViews() {
        mSignatureContentContainer = (LinearLayout) UiUtilities.getView(this, R.id.container);

        mSignatureContent = (EditableWebView) UiUtilities.getView(this, R.id.account_signature_content);
        // Scrolling and both scroll bars are turned off on the web view, and it gets a default
        // font size of 15.
        mSignatureContent.setScrollContainer(false);
        mSignatureContent.setVerticalScrollBarEnabled(false);
        mSignatureContent.setHorizontalScrollBarEnabled(false);
        mSignatureContent.getSettings().setDefaultFontSize(15);
    }

    public void initializeActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(R.string.signature_rich_format_title);
        actionBar.setHomeButtonEnabled(true);
        setActionBarStartAndEndIcon(actionBar, true);
    }

    private void setActionBarStartAndEndIcon(ActionBar actionBar, boolean enable) {
        HwActionBarExHelper.setStartIcon(actionBar, getHwToolbar(), enable, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        HwActionBarExHelper.setEndIcon(actionBar, getHwToolbar(),enable, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHtmlByJS runs on the UI thread, while getHtml is read later on the executor
                // thread inside updateSignature. Each tap creates a new single-thread executor.
                // shutdown still lets the submitted task run, and then the thread is released.
                mSignatureContent.getHtmlByJS();
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> updateSignature());
                executor.shutdown();
            }
        });
    }

    /**
     * Called from the executor thread rather than the UI thread. The signature is saved before the
     * result is set, so the caller receives text that has already been stored.
     */
    final void updateSignature() {
        String htmlContent = mSignatureContent.getHtml();
        LogUtils.d("AccountSettingsSignature", "updateSignature->mSignatureContent = " + htmlContent);
        String signature = RichSignatureHelper.getSignatureContent(htmlContent);
        RichSignatureHelper.saveSignature(this, mAccount, signature);
        Intent intent = new Intent();
        intent.putExtra("signature", signature);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The "account" key must match the extra that onCreate reads with getParcelableExtra.
     */
    public static Intent getIntentForSignature(final Context context, final Account account) {
        final Intent intent = new Intent(context, AccountSettingsSignature.class);
        intent.putExtra("account", account);
        return intent;
    }
}
