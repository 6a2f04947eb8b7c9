/*
 * Runs one provider's OAuth sign-in page in its own screen and reports how it ended through the
 * activity result. Callers start it with the address and provider id packed by createIntent,
 * startForResult or startAuthentication. onCreate has createFragment map the provider id to a
 * sign-in fragment, keeps that fragment in a field and shows it. An unknown or missing id ends the
 * activity with result code 2, and a restart from saved state finishes at once. Back presses go to
 * the QQ or NetEase fragment when one is showing; otherwise they end the page with code 999.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.login.fragment.OAuthGmailFragment;
import com.android.email.login.fragment.OAuthMicrosoftEmailFragment;
import com.android.email.login.fragment.OAuthOffice365Fragment;
import com.android.email.login.oauth.netease.NeteaseOauthFragment;
import com.android.email.oplusui.activity.CloseableActivity;
import com.android.email.utils.IntentExtends;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.utility.IntentUtilities;

public class OAuthAuthenticationActivity extends CloseableActivity {

    /**
     * Set only in onCreate; onBackPressed checks its type to decide who handles back.
     */
    private Fragment fragment;

    public static Intent createIntent(Context context, String providerId, String emailAddress) {
        return new Intent(context, OAuthAuthenticationActivity.class)
                .putExtra("email_address", emailAddress)
                .putExtra("provider", providerId);
    }

    /**
     * Same extras as createIntent; a null activity means nothing is started.
     */
    public static void startForResult(Activity activity, String providerId, String emailAddress, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OAuthAuthenticationActivity.class)
                .putExtra("email_address", emailAddress)
                .putExtra("provider", providerId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Meizu setup's start of a provider's sign-in: its provider ids ("microsoft", "google") are the program's
     * "outlook" and "gmail"; one the program has no page for ends at once with result code 2. A share that waits for
     * the new account goes along as the pending share.
     */
    public static void startAuthentication(Activity activity, String emailAddress, String provider, Intent pendingShare) {
        // Other ids pass through unchanged, e.g. "qq" stays "qq"; a null provider stays null, and
        // createFragment then returns null, so the page ends at once.
        String providerId = "microsoft".equals(provider) ? "outlook" : "google".equals(provider) ? "gmail" : provider;
        Intent intent = createIntent(activity, providerId, emailAddress);
        if (pendingShare != null) {
            intent.putExtra(IntentUtilities.EXTRA_PENDING_SHARE_INTENT, pendingShare);
        }
        // Started without a request code, so the result codes this activity sets are not delivered
        // to this caller.
        activity.startActivity(intent);
    }

    @VisibleForTesting
    Fragment createFragment() {
        Intent intent = getIntent();
        String emailAddress = IntentExtends.readStringExtra(intent, "email_address");
        String providerId = IntentExtends.readStringExtra(intent, "provider");

        LogUtils.info("OAuthAuthenticationActivity", "getOAuthFragment.providerId->" + providerId);
        // A missing or empty id gets no page; onCreate treats the null as unsupported.
        if (providerId == null || providerId.isEmpty()) {
            return null;
        }

        // Several ids share one fragment class, e.g. "hotmail1" and "outlook" both open the
        // Microsoft page, and the id itself is passed on unchanged.
        switch (providerId) {
            case "outlook":
            case "hotmail1":
            case "hotmail2":
                return OAuthMicrosoftEmailFragment.Companion.newInstance(providerId, emailAddress);
            case "126":
            case "163":
                return NeteaseOauthFragment.Companion.newInstance(providerId, emailAddress);
            case "qq":
                return OAuthQQMailFragment.newInstance(providerId, emailAddress);
            case "gmail":
            case "gmail_ex":
                return OAuthGmailFragment.Companion.newInstance(providerId, emailAddress);
            case "office365-eas":
            case "office365-imap":
                return OAuthOffice365Fragment.Companion.newInstance(providerId, emailAddress);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the sign-in is not rebuilt: the activity closes, and the fragment field
        // stays null.
        if (savedInstanceState != null) {
            LogUtils.info("OAuthAuthenticationActivity", "savedInstanceState is not null, finish this");
            finish();
            return;
        }
        immersiveLayout();
        setContentView(R.layout.login_authentication_activity);
        fragment = createFragment();
        if (fragment == null) {
            // Code 2 reaches the caller when the provider id has no sign-in page here.
            setResult(2, null);
            finish();
            return;
        }
        // commitAllowingStateLoss lets the transaction go ahead without throwing even if state was
        // already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_authentication_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // QQ asks for confirmation in a dialog instead of leaving at once.
        if (this.fragment != null && (this.fragment instanceof OAuthQQMailFragment)) {
            ((OAuthQQMailFragment) this.fragment).showBackDialog();
            return;
        }
        // NetEase closes through its own fragment method, and no result code is set here.
        if (this.fragment != null && (this.fragment instanceof NeteaseOauthFragment)) {
            ((NeteaseOauthFragment) this.fragment).closeFragment();
            return;
        }
        // Other providers get result code 999, set before the default back handling finishes the
        // activity and hands the result over.
        setResult(999);
        super.onBackPressed();
    }
}
