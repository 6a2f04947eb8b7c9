/*
 * Moves handling of login-account changes off the broadcast path and onto an IntentService worker
 * thread. processLoginAccountsChanged wraps the triggering broadcast in an intent with a private
 * action and starts this service, and onHandleIntent sends that action to onLoginAccountsChanged.
 * That method waits briefly and lists the Exchange accounts. For each account whose email
 * auto-sync or the global auto-sync is off, it requests a one-off email sync through
 * accountRequestSync.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.exchange.R;
import com.huawei.emailcommon.utility.HwUtils;

public class ExchangeBroadcastProcessorService extends IntentService {
    private static final String ACTION_LOGIN_ACCOUNTS_CHANGED_BROADCAST_RECEIVER = "login_accounts_changed_broadcast_receiver";
    private static final String INTENT_KEY = "android.intent.extra.INTENT";
    private static final String TAG = "ExchangeBroadcastProcessorService";

    public ExchangeBroadcastProcessorService() {
        super(ExchangeBroadcastProcessorService.class.getName());
        // If the process dies before onHandleIntent finishes, the system restarts the service and
        // redelivers the most recent intent.
        setIntentRedelivery(true);
    }

    public static void processLoginAccountsChanged(Context context, Intent baseIntent) {
        LogUtils.i(TAG, "processLoginAccountsChanged->");
        Intent intent = new Intent(context, ExchangeBroadcastProcessorService.class);
        intent.setAction(ACTION_LOGIN_ACCOUNTS_CHANGED_BROADCAST_RECEIVER);
        intent.putExtra(INTENT_KEY, baseIntent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i(TAG, "onHandleIntent->action is " + LogUtils.getActionFromIntent(intent));
        String action = intent.getAction();
        // Other actions are ignored, so only intents built by processLoginAccountsChanged do any
        // work.
        if (ACTION_LOGIN_ACCOUNTS_CHANGED_BROADCAST_RECEIVER.equals(action)) {
            onLoginAccountsChanged();
        }
    }

    private void onLoginAccountsChanged() {
        LogUtils.i(TAG, "onLoginAccountsChanged->");
        try {
            // Blocks the worker thread for 200 ms before reading accounts; an interrupt is only
            // logged and processing continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            LogUtils.w(TAG, "onLoginAccountsChanged-> happen InterruptedException.");
        }
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_manager_type_exchange));
        // No Exchange accounts means there is nothing to request.
        if (accounts == null || accounts.length == 0) {
            LogUtils.i(TAG, "onLoginAccountsChanged-> accounts is null or empty.");
            return;
        }
        int length = accounts.length;
        for (int index = 0; index < length; index++) {
            android.accounts.Account account = accounts[index];
            boolean emailAuthority = ContentResolver.getSyncAutomatically(account, "com.android.email.provider");
            boolean calendarAuthority = ContentResolver.getSyncAutomatically(account, "com.android.calendar");
            boolean contactsAuthority = ContentResolver.getSyncAutomatically(account, "com.android.contacts");
            boolean masterSyncAutomaticallyFlag = ContentResolver.getMasterSyncAutomatically();
            LogUtils.i(TAG, "onLoginAccountsChanged->" + "get latest syncable status: account name :" + HwUtils.convertAddress(account.name) + " ; email:" + emailAuthority + ";contact:" + contactsAuthority + ";calendar:" + calendarAuthority + ";masterAuto:" + masterSyncAutomaticallyFlag);
            // Example: global auto-sync on but email auto-sync off for this account gives !true ||
            // !false = true, so a sync is requested; the calendar and contacts flags are only
            // logged.
            if (!masterSyncAutomaticallyFlag || !emailAuthority) {
                accountRequestSync(account, true);
            }
        }
    }

    private void accountRequestSync(Account androidAccount, boolean isAccountOnly) {
        Bundle extras = new Bundle(4);
        // ignore_settings lets the requested sync run even though auto-sync is off, which is the
        // only case in which this method is called.
        extras.putBoolean("ignore_settings", true);
        extras.putBoolean("__isUserRequest__", true);
        if (isAccountOnly) {
            // Added only when isAccountOnly is true; the single caller always passes true.
            extras.putBoolean("__account_only__", true);
        }
        extras.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(androidAccount, "com.android.email.provider", extras);
        LogUtils.i(TAG, "accountRequestSync->requestSync-> %s, %s, %s", HwUtils.convertAndroidAccountAddress(androidAccount), "com.android.email.provider", extras.toString());
    }
}
