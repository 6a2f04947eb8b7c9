package com.velberia.mail.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.email.sdk.api.Account2;

/**
 * The reading pane's web view client: the account whose message the page shows, and links the page
 * opens handed to the activity that views them (the page itself loads none).
 */
public class ConversationWebViewClient extends WebViewClient {
    private Account2 mAccount;
    private Activity mActivity;

    public ConversationWebViewClient(Account2 account) {
        mAccount = account;
    }

    public Account2 getAccount() {
        return mAccount;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mActivity == null) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The account whose message the page shows, when the reading page's account changes. */
    public void setAccount(Account2 account) {
        mAccount = account;
    }

    /** The address of the account the shown conversation belongs to (in a combined view, its own account). */
    private String mAccountEmail;

    public void setAccountEmail(String accountEmail) {
        mAccountEmail = accountEmail;
    }
}
