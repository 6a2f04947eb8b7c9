/*
 * Sends links tapped in a message web view to other apps through ACTION_VIEW intents once an
 * activity is set. A true result from shouldOverrideUrlLoading means an intent was started and the
 * web view does not load the link. A false result lets the web view load it, which happens when no
 * activity is set or no app handles the intent. For mailto links, the account for the id given at
 * construction is loaded and attached under the "account" extra.
 */
package com.android.email.view.kk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.emailcommon.provider.Account;

public class AbstractConversationWebViewClient extends WebViewClient {

    private Activity mActivity;
    private long mAccountId;
    private Account mAccount;

    public AbstractConversationWebViewClient(long accountId) {
        mAccountId = accountId;
    }

    /** The screen that opens the links; without one the web view loads them itself. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mActivity == null) {
            return false;
        }

        // Launch an intent for the link.
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (TextUtils.equals("mailto", intent.getData().getScheme())) {
            // Reloaded on each mailto tap instead of being cached from an earlier one.
            mAccount = Account.restoreAccountWithId(mActivity, mAccountId);
            intent.putExtra("account", mAccount);
        }
        // Tag the intent with this application's package name.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }
}
