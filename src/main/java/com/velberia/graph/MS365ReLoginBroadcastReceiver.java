/*
 * Listens for the re-login broadcast. When the broadcast carries a non-empty MSAL user id, it
 * looks up the stored email Account whose MSAL id matches and posts a toast-bar status broadcast
 * (false, 64) for that account's id. registerMsRelogin creates a receiver bound to the re-login
 * action on the given context, and the caller must keep the returned instance to pass to
 * unRegisterMsRelogin later. The reLogin overloads lead to the Microsoft 365 login screen: one
 * starts Ms365LoginActivity in re-login mode from a live activity, and the other returns the
 * Intent built by Ms365LoginFragment.start.
 */
package com.velberia.graph;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.login.Ms365LoginFragment;

/**
 * 微软登陆状态异常重新登陆广播接受者
 */
public class MS365ReLoginBroadcastReceiver extends BroadcastReceiver {

    /**
     * 处理Ms重登
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra, or with an empty id, is ignored, and no account lookup is
        // made.
        if (intent.hasExtra("MSAL_USER_ID_KEY")) {
            String msalAccountId = intent.getStringExtra("MSAL_USER_ID_KEY");
            if (!TextUtils.isEmpty(msalAccountId)) {
                Account account = restoreAccountWithMsal(context, msalAccountId);
                // No account matches the id, so no status is sent; restoreAccountWithMsal has
                // already logged the miss.
                if (account != null) {
                    ToastHelper.sendToastBarStatusBroadcast(false, 64, account.mId);
                }
            }
        }
    }

    public static Account restoreAccountWithMsal(Context context, String msalId) {
        Account account = null;
        Cursor c = null;
        try {
            // Selects on the MASL_ID column with the id as a bound argument, and only the first
            // matching row is restored.
            c = context.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION,
                    "MASL_ID=?", new String[]{msalId}, null);
            if (c != null && c.moveToNext()) {
                account = new Account();
                account.restore(c);
            }
        } catch (Exception e) {
            // Query failures are logged and swallowed, so the caller sees the same null as when no
            // row matches.
            LogUtils.e("Email", "Account.restoreAccountWithMsal failed for Exception:" + e.toString());
        }
        finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (c != null) {
                c.close();
            }
        }
        if (account == null) {
            LogUtils.e("Email", "Not found Account in Account.restoreAccountWithMsal");
        }
        return account;
    }

    /**
     * 注册Ms重登录
     *
     * @param context
     * @return
     */
    public static MS365ReLoginBroadcastReceiver registerMsRelogin(Context context) {
        MS365ReLoginBroadcastReceiver msReLoginBroadcastReceiver = new MS365ReLoginBroadcastReceiver();
        // The receiver only sees the "GRAPH_NEED_TO_RE_LOGIN_ACTION" action, and stays registered
        // until unRegisterMsRelogin is called with this same instance.
        context.registerReceiver(msReLoginBroadcastReceiver, new IntentFilter("GRAPH_NEED_TO_RE_LOGIN_ACTION"));
        return msReLoginBroadcastReceiver;
    }

    /**
     * 销毁Ms重登录
     *
     * @param context
     * @param msrl
     */
    public static void unRegisterMsRelogin(Context context, MS365ReLoginBroadcastReceiver msrl) {
        // Null context or receiver is a no-op; Android throws IllegalArgumentException if the
        // receiver was never registered or was already removed.
        if (context != null && msrl != null) {
            context.unregisterReceiver(msrl);
        }
    }

    /**
     * 重新登录帐户
     */
    public static void reLogin(Account account, Activity activity) {
        // A finishing or destroyed activity cannot start another, so the call is silently skipped.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Passes the account id and address as extras, which makes Ms365LoginActivity take its
            // re-login branch.
            Ms365LoginActivity.start(activity, account);
        }
    }

    public static Intent reLogin(Account account) {
        return Ms365LoginFragment.start(account);
    }
}
