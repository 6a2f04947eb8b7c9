/*
 * Shows one status message at a time in a bar inside the parent view, picking it from a static
 * cache of pending messages keyed by account id, where -1 holds messages that apply to every
 * account. Callers push or cancel messages by action code through handleToastBar. changeAccount
 * and handleForListFragmentDisplay start a background task that checks the sync switches and the
 * network state, then applies its cache changes and refreshes the bar on the UI thread. Persistent
 * messages stay cached until they are cancelled, closed or cleared, while auto-hiding ones are
 * never cached and remove themselves after a fixed delay. The cache and the closed-message set are
 * static, so every controller instance shares them.
 */
package com.velberia.mail.ui.ToastBar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.EmailConnectivityManager;
import com.velberia.email.activity.ChangePWAlertActivity;
import com.velberia.email.activity.setup.AccountSetupServer;
import com.velberia.email.activity.setup.SetupData;
import com.velberia.email.jni.DESUtil;
import com.velberia.email.mail.store.GmailProxy;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.AndroidAccountUtils;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.maillist.view.ConversationSearchView;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.ToastBarUtils;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ToastBarController implements View.OnClickListener {

    // Toasts keyed by account id; -1 holds system-wide toasts.
    private static HashMap<Long, ArrayList<ToastBarStatusHolder>> sToastBarListMap = new HashMap<Long, ArrayList<ToastBarStatusHolder>>();

    /**
     * Delay in milliseconds before an auto-hiding message removes itself through the handler.
     */
    private final static long TOAST_LIFETIME = 2000;

    /**
     * Bound to the looper of the thread that builds the controller; delayed removals run there and
     * touch views.
     */
    private Handler mToastBarHandler = new Handler();
    /**
     * The message now on screen, or null when the bar is hidden; the click handlers act on it, and
     * removeToastBarHolder compares against it to decide whether to refresh the bar.
     */
    private ToastBarStatusHolder mCurrentToastBarStatusHolder;

    /**
     * Keys take the form "accountId-actionCode", so account 5 with code 3 gives "5-3". An entry
     * here stops that message from being queued again for as long as the process lives.
     */
    private static Set<String> sClickCloseButtonSet = new HashSet<String>();

    private Activity mActivity;
    /**
     * Base context of the activity, used for resources, preferences and the activities started
     * from a tap.
     */
    private Context mContext;

    private View mToastBarView;
    private TextView mDescriptionText;
    private View mCloseButton;

    private ConversationSearchView mEmptyBar;
    /**
     * Account whose messages the bar shows alongside the system-wide ones; changeAccount and
     * handleForListFragmentDisplay replace it.
     */
    private Account mCurrentAccount;

    /**
     * The views must exist under parent. Both the text and the close button send clicks to
     * onClick, which tells them apart by id.
     */
    public ToastBarController(Activity activity, ViewGroup parent, Account account) {
        mActivity = activity;
        mContext = activity.getBaseContext();
        Log.d("by dev", "ToastBarController  " + account.getEmailAddress());
        mCurrentAccount = account;
        mToastBarView = parent.findViewById(R.id.toast_bar_remain);
        mDescriptionText = (TextView) mToastBarView.findViewById(R.id.description_text);
        mCloseButton = mToastBarView.findViewById(R.id.toast_bar_close);
        mCloseButton.setOnClickListener(this);
        mDescriptionText.setOnClickListener(this);
        mEmptyBar = (ConversationSearchView) parent.findViewById(R.id.empty_search_bar);
    }

    /**
     * Passes -100 and a null protocol. These only matter for code 10, where they make it fall back
     * to the current account's values.
     */
    private ToastBarStatusInfo toastBarInfo(int actionCode) {
        return toastBarInfo(actionCode, -100, null);
    }

    /**
     * Maps an action code to its text and auto-hide flag, and returns null for an unknown code so
     * callers drop the request. Only code 4 hides itself.
     */
    private ToastBarStatusInfo toastBarInfo(int actionCode, int syncLookBack, String protocol) {
        boolean isAutoHide = false;
        String toastText = "";
        CharSequence[] entries;

        switch (actionCode) {
            case 1:
                toastText = mContext.getResources()
                        .getString(R.string.toast_bar_invalid_account);
                isAutoHide = false;
                break;
            case 2:
                toastText = mContext.getResources().getString(
                        R.string.toast_bar_insufficient_memory_space);
                isAutoHide = false;
                break;
            case 3:
                toastText = mContext.getResources().getString(
                        R.string.toast_bar_no_connection_network);
                isAutoHide = false;
                break;
            case 4:
                toastText = mContext.getResources()
                        .getString(R.string.toast_bar_fail_synchronization);
                isAutoHide = true;
                break;
            case 5:
                toastText = mContext.getResources().getString(
                        R.string.toast_bar_open_gmail_synchronization);
                isAutoHide = false;
                break;

            case 6: {
                toastText = mContext.getResources().getString(
                        R.string.dialog_insufficient_space_on_internal);
                isAutoHide = false;
                break;
            }
            case 7:
                toastText = mContext.getResources().getString(
                        R.string.dialog_system_auto_sync_master_no_open);
                isAutoHide = false;
                break;
            case 11:
                toastText = mContext.getResources().getString(
                        R.string.dialog_system_auto_sync_account_no_open);
                isAutoHide = false;
                break;
            case 8:
                toastText = mContext.getResources().getString(
                        R.string.dialog_account_auto_sync_setting_no_open);
                isAutoHide = false;
                break;

            case 9:
                toastText = mContext.getResources().getString(
                        R.string.dialog_gmail_proxy_server_is_error);
                isAutoHide = false;
                break;
            case 10: {
                // -100 or a missing protocol means: take the values of the current account
                if (TextUtils.isEmpty(protocol) || syncLookBack == -100) {
                    protocol = mCurrentAccount.getProtocol();
                    syncLookBack = mCurrentAccount.getSyncLookback();
                }
                // IMAP and POP protocols use one list of look-back labels and any other protocol
                // uses the exchange list; syncLookBack indexes into the chosen list.
                if (protocol.toLowerCase().contains("imap")
                        || protocol.toLowerCase().contains("pop")) {
                    entries = mContext.getResources().getTextArray(
                            R.array.account_settings_mail_window_entries_imap);
                } else {
                    entries = mContext.getResources().getTextArray(
                            R.array.account_settings_mail_window_entries_exchange);
                }
                // If the index is out of range, the exception is caught and the text stays empty,
                // but the info is still returned.
                try {
                    toastText = String.format(mContext.getResources().getString(
                            R.string.dialog_change_sync_lookback), entries[syncLookBack]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isAutoHide = false;
                break;
            }
            default:
                return null;
        }
        return new ToastBarStatusInfo(toastText, isAutoHide);
    }

    /**
     * Records the account and starts the background checks; the bar is refreshed only when the
     * task finishes.
     */
    public void handleForListFragmentDisplay(Account account) {
        Log.d("by dev", "nanleforlistfragmentdisplay  " + account.getEmailAddress());
        mCurrentAccount = account;
        AutoSyncSwitchCheckTask autoSyncSwitchCheckTask = new AutoSyncSwitchCheckTask(mContext,
                account);
        autoSyncSwitchCheckTask.execute();
    }

    /**
     * Drops every cached message of that account; a message already on screen is not hidden here.
     */
    public void handleDeleteAccount(long deleteAccountId) {
        sToastBarListMap.remove(deleteAccountId);
    }

    /**
     * Entry point for pushing or cancelling a message. Cancelling builds a holder that matches by
     * code and account only, so the cached text and flag do not matter.
     */
    public void handleToastBar(Integer dataObj, long refreshAccountId, boolean isCancelPrompt,
            int sycnLookBack, String protocol) {
        if (mContext == null) {
            return;
        }
        if (isCancelPrompt) {
            ToastBarStatusHolder toastBarStatusHolder = new ToastBarStatusHolder(dataObj,
                    refreshAccountId);
            removeToastBarHolder(toastBarStatusHolder);
        } else {
            // A message the user closed and that was recorded is ignored.
            if (sClickCloseButtonSet.contains(accountIdAndActionCodeString(refreshAccountId,
                            dataObj))) {
                return;
            }
            ToastBarStatusInfo toastBarStatusInfo = toastBarInfo(dataObj, sycnLookBack, protocol);
            if (toastBarStatusInfo == null) {
                return;
            }
            String toastText = toastBarStatusInfo.getToastText();
            boolean isAutoHide = toastBarStatusInfo.isAutoHide();
            ToastBarStatusHolder toastBarStatusHolder = new ToastBarStatusHolder(dataObj,
                    refreshAccountId, toastText, isAutoHide);
            ArrayList<ToastBarStatusHolder> accountToastBarList = sToastBarListMap
                    .get(refreshAccountId);
            // Persistent messages are cached. A duplicate of one already cached returns early
            // without refreshing the bar.
            if (!isAutoHide) {
                if (accountToastBarList == null) {
                    accountToastBarList = new ArrayList<ToastBarStatusHolder>();
                    accountToastBarList.add(toastBarStatusHolder);
                    sToastBarListMap.put(refreshAccountId, accountToastBarList);
                } else if (accountToastBarList.contains(toastBarStatusHolder)) {
                    return;
                } else {
                    accountToastBarList.add(toastBarStatusHolder);
                }
            } else {
                // An auto-hiding toast is only shown when no persistent toast is pending
                ArrayList<ToastBarStatusHolder> systemToastBarHolder = sToastBarListMap
                        .get(-1L);
                // The empty branch falls through to show the message. Auto-hide holders are never
                // added to the cache.
                if (Utility.listIsEmpty(accountToastBarList)
                        && Utility.listIsEmpty(systemToastBarHolder)) {
                } else {
                    return;
                }
            }
            ToastBarStatusHolder toastBarStatusHolderWhichWillShow = toastBarStatusHolder;
            // For a persistent message the shown one comes from the cache and is not necessarily
            // the one just added. For example, if code 8 arrives for account 7 while account 3 is
            // current, the bar keeps showing account 3's or system messages, and account 7's entry
            // waits.
            if (!isAutoHide) {
                toastBarStatusHolderWhichWillShow = selectOneToastBarToShow();
            }
            showToastBar(toastBarStatusHolderWhichWillShow);
        }
    }

    /**
     * System-wide entries win over the current account's, and within a list the last one added is
     * shown. Returns null when both lists are empty or absent, which hides the bar.
     */
    private ToastBarStatusHolder selectOneToastBarToShow() {
        ArrayList<ToastBarStatusHolder> accountToastBarList = sToastBarListMap
                .get((long) mCurrentAccount.accountKey());
        ArrayList<ToastBarStatusHolder> systemToastBarHolder = sToastBarListMap
                .get(-1L);
        ToastBarStatusHolder toastBarStatusHolderWhichWillShow = null;
        if (!Utility.listIsEmpty(systemToastBarHolder)) {
            toastBarStatusHolderWhichWillShow = systemToastBarHolder.get(systemToastBarHolder
                    .size() - 1);
        } else if (!Utility.listIsEmpty(accountToastBarList)) {
            toastBarStatusHolderWhichWillShow = accountToastBarList.get(accountToastBarList.size()
                    - 1);
        }
        return toastBarStatusHolderWhichWillShow;
    }

    private void doShowToastBar() {
        ToastBarStatusHolder toastBarStatusHolderWhichWillShow = selectOneToastBarToShow();

        showToastBar(toastBarStatusHolderWhichWillShow);
    }

    /**
     * Null hides the bar. Otherwise the action code is reported to ToastBarUtils with event 1 and
     * the text is shown. Persistent messages get the close button, and auto-hiding ones schedule
     * their own removal.
     */
    private void showToastBar(final ToastBarStatusHolder toastBarStatusHolder) {
        mCurrentToastBarStatusHolder = toastBarStatusHolder;
        if (toastBarStatusHolder == null) {
            mToastBarView.setVisibility(View.GONE);
        } else {
            ToastBarUtils.kingsoftAgent(toastBarStatusHolder.actionCode, 1);
            mToastBarView.setVisibility(View.VISIBLE);
            mDescriptionText.setText(toastBarStatusHolder.toastText);
            if (!toastBarStatusHolder.isAutoHide) {
                mCloseButton.setVisibility(View.VISIBLE);
            } else {
                mCloseButton.setVisibility(View.GONE);
                // Auto-hide holders are not cached, so this removal only matters if the holder
                // still equals the current message; the bar is then hidden and the next cached
                // message is shown. A later message with the same code and account also counts as
                // equal.
                mToastBarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeToastBarHolder(toastBarStatusHolder);
                    }
                }, TOAST_LIFETIME);
            }
        }
    }

    /**
     * With canShowCache false the bar stays hidden until the next refresh; changeAccount uses this
     * before the checks run.
     */
    private void hideCurrentToastBar(boolean canShowCache) {
        mToastBarView.setVisibility(View.GONE);
        mCurrentToastBarStatusHolder = null;
        if (canShowCache) {
            doShowToastBar();
        }
    }

    /**
     * Called from the background task's results. Skips auto-hide holders, closed entries and
     * duplicates, and does not refresh the bar itself.
     */
    private void addHolderToCache(ToastBarStatusHolder toastBarStatusHolder) {
        if (!toastBarStatusHolder.isAutoHide
                && !sClickCloseButtonSet.contains(accountIdAndActionCodeString(
                        toastBarStatusHolder.accountId, toastBarStatusHolder.actionCode))) {
            ArrayList<ToastBarStatusHolder> accountToastBarList = sToastBarListMap
                    .get(toastBarStatusHolder.accountId);
            if (accountToastBarList == null) {
                accountToastBarList = new ArrayList<ToastBarStatusHolder>();
                accountToastBarList.add(toastBarStatusHolder);
                sToastBarListMap.put(toastBarStatusHolder.accountId, accountToastBarList);
            } else if (accountToastBarList.contains(toastBarStatusHolder)) {
                return;
            } else {
                accountToastBarList.add(toastBarStatusHolder);
            }
        }
    }

    /**
     * Null is ignored. Any code other than 6 is removed only from the holder's own account list.
     */
    private void removeHolderFromCache(ToastBarStatusHolder toastBarStatusHolder) {
        if (toastBarStatusHolder != null) {
            // Action code 6 is removed from every account at once
            if (toastBarStatusHolder.actionCode == 6) {
                removeToastBarCacheByActionCode(6);
                return;
            }
            ArrayList<ToastBarStatusHolder> accountToastBarList = sToastBarListMap
                    .get(toastBarStatusHolder.accountId);
            if (!Utility.listIsEmpty(accountToastBarList)) {
                accountToastBarList.remove(toastBarStatusHolder);
            }
        }
    }

    /**
     * Removes the holder from the cache. When it equals the message on screen, the bar is hidden
     * and the next cached message shown; otherwise the bar is unchanged. removeHolder must not be
     * null.
     */
    private void removeToastBarHolder(final ToastBarStatusHolder removeHolder) {
        removeHolderFromCache(removeHolder);
        if (removeHolder.equals(mCurrentToastBarStatusHolder)) {
            hideCurrentToastBar(true);
        }
    }

    /**
     * A probe holder with only code and account is enough because equality ignores the text. Each
     * key's list exists because lists are put in together with their keys.
     */
    private void removeToastBarCacheByActionCode(int actionCode) {
        Iterator<Long> i = sToastBarListMap.keySet().iterator();
        while (i.hasNext()) {
            long accountId = i.next();
            ToastBarStatusHolder toastBarStatusHolder = new ToastBarStatusHolder(actionCode,
                    accountId);
            sToastBarListMap.get(accountId).remove(toastBarStatusHolder);
        }
    }

    /**
     * Builds the key format used by sClickCloseButtonSet.
     */
    private String accountIdAndActionCodeString(long accountId, int actionCode) {
        return accountId + "-" + actionCode;
    }

    /**
     * Text and auto-hide pair returned by toastBarInfo.
     */
    public class ToastBarStatusInfo {

        private String toastText;

        private boolean isAutoHide;

        public ToastBarStatusInfo(String toastText, boolean isAutoHide) {
            this.toastText = toastText;
            this.isAutoHide = isAutoHide;
        }

        public String getToastText() {
            return toastText;
        }

        public boolean isAutoHide() {
            return isAutoHide;
        }
    }

    /**
     * When the account key changes, a message tied to another account is hidden without showing
     * the cache, and the background checks then refresh the bar. With the same key, only the
     * reference is updated.
     */
    public void changeAccount(Account account) {
        Log.d("by dev", "changeeaccount  " + account.getEmailAddress());
        boolean isAutoSync = false;
        if (account.accountKey() != mCurrentAccount.accountKey()) {
            isAutoSync = true;
        }
        mCurrentAccount = account;
        if (isAutoSync) {
            if (mCurrentToastBarStatusHolder != null) {
                if (mCurrentToastBarStatusHolder.accountId != -1L
                        && mCurrentToastBarStatusHolder.accountId != account.accountKey()) {
                    hideCurrentToastBar(false);
                }
            }
            handleForListFragmentDisplay(account);
        }
    }

    /**
     * The checks run off the UI thread and only collect cache changes. onPostExecute applies them,
     * then picks and shows a toast on the UI thread.
     */
    private class AutoSyncSwitchCheckTask extends AsyncTask<Void, Void, String> {
        /**
         * Base context handed in by the outer controller.
         */
        private final Context mContext;
        private final Account mAccount;
        // Filled off the UI thread and applied to the static cache in onPostExecute.
        private final ArrayList<ToastBarStatusHolder> mHoldersToAdd = new ArrayList<ToastBarStatusHolder>();
        private final ArrayList<ToastBarStatusHolder> mHoldersToRemove = new ArrayList<ToastBarStatusHolder>();

        AutoSyncSwitchCheckTask(Context context, Account account) {
            mContext = context;
            mAccount = account;
        }

        @Override
        protected String doInBackground(Void... params) {
            checkSystemAutoSyncMasterSwitch();
            checkSystemAutoSyncAccountSwitch();
            checkAccountAutoSyncSwitch();
            checkNetWorkStatus();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            for (ToastBarStatusHolder holder : mHoldersToRemove) {
                removeHolderFromCache(holder);
            }
            for (ToastBarStatusHolder holder : mHoldersToAdd) {
                addHolderToCache(holder);
            }
            doShowToastBar();
        }

        /**
         * Handles code 11, stored under the account. Key 268435456 is skipped, as are accounts
         * missing from the database or without a matching Android account. If the interval is
         * CHECK_INTERVAL_NEVER, the system switch is not queried and code 11 is withdrawn.
         */
        private void checkSystemAutoSyncAccountSwitch() {
            long accountKey = mAccount.accountKey();
            if (accountKey == 268435456L) {
                return;
            }
            com.android.emailcommon.provider.Account dbAccount = com.android.emailcommon.provider.Account.restoreAccountWithId(
                    mContext, accountKey);
            if (dbAccount == null) {
                return;
            }
            android.accounts.Account account = AndroidAccountUtils.getAndroidAccountByCommonAccount(
                    mContext, dbAccount);
            if (account == null) {
                return;
            }
            boolean isNeverAutoSync = dbAccount.getSyncInterval() == com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER;
            boolean isSuppurtAutoSync = isNeverAutoSync ? true : ContentResolver
                    .getSyncAutomatically(account, EmailContent.AUTHORITY);
            // toastBarInfo never returns null for 11. The holder is persistent, so
            // addHolderToCache keeps it.
            ToastBarStatusInfo toastBarStatusInfo = toastBarInfo(11);
            if (toastBarStatusInfo != null) {
                ToastBarStatusHolder noAutoSyncOnSystemMasterHolder = new ToastBarStatusHolder(
                        11, accountKey,
                        toastBarStatusInfo.toastText, false);
                if (isSuppurtAutoSync) {
                    mHoldersToRemove.add(noAutoSyncOnSystemMasterHolder);
                } else {
                    mHoldersToAdd.add(noAutoSyncOnSystemMasterHolder);
                }
            }
        }

        /**
         * Code 7 is stored under -1, so it applies to every account and outranks account messages
         * in selectOneToastBarToShow.
         */
        private void checkSystemAutoSyncMasterSwitch() {
            Boolean isSuppurtAutoSync = ContentResolver.getMasterSyncAutomatically();
            ToastBarStatusInfo toastBarStatusInfo = toastBarInfo(7);
            if (toastBarStatusInfo != null) {
                ToastBarStatusHolder noAutoSyncOnSystemMasterHolder = new ToastBarStatusHolder(
                        7,
                        -1L, toastBarStatusInfo.toastText,
                        false);
                if (isSuppurtAutoSync) {
                    mHoldersToRemove.add(noAutoSyncOnSystemMasterHolder);
                } else {
                    mHoldersToAdd.add(noAutoSyncOnSystemMasterHolder);
                }
            }
        }

        /**
         * Handles code 8 under the account. When the account preference says not to display it,
         * the method returns before touching either list, so an entry already cached stays.
         * CHECK_INTERVAL_NEVER adds code 8, and any other interval withdraws it.
         */
        private void checkAccountAutoSyncSwitch() {
            long accountKey = mAccount.accountKey();
            if (accountKey == 268435456L) {
                return;
            }
            AccountPreferences accountPreferences = AccountPreferences.get(mContext,
                    mAccount.getEmailAddress());
            if (!accountPreferences.getShouldDisplayAutoSyncToastBar()) {
                return;
            }

            com.android.emailcommon.provider.Account dbAccount = com.android.emailcommon.provider.Account.restoreAccountWithId(
                    mContext, accountKey);
            if (dbAccount == null) {
                return;
            }
            boolean isAutoSync = dbAccount.getSyncInterval() != com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER;
            ToastBarStatusInfo toastBarStatusInfo = toastBarInfo(8);
            if (toastBarStatusInfo != null) {
                ToastBarStatusHolder noAutoSyncSettingHolder = new ToastBarStatusHolder(
                        8, accountKey,
                        toastBarStatusInfo.toastText, false);
                if (isAutoSync) {
                    mHoldersToRemove.add(noAutoSyncSettingHolder);
                } else {
                    mHoldersToAdd.add(noAutoSyncSettingHolder);
                }
            }
        }

        /**
         * Code 3 is stored under -1. A network type of -1 from EmailConnectivityManager adds it,
         * and any other type withdraws it.
         */
        private void checkNetWorkStatus() {
            ToastBarStatusInfo toastBarStatusInfo = toastBarInfo(3);
            if (toastBarStatusInfo != null) {
                ToastBarStatusHolder noAutoSyncSettingHolder = new ToastBarStatusHolder(
                        3, -1L,
                        toastBarStatusInfo.toastText, false);
                if (EmailConnectivityManager.getActiveNetworkType(mContext) != -1) {
                    mHoldersToRemove.add(noAutoSyncSettingHolder);
                } else {
                    mHoldersToAdd.add(noAutoSyncSettingHolder);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.description_text:
                handleDescriptionTextClick();
                break;
            case R.id.toast_bar_close:
                handleCloseButtonClick();
                break;
        }
    }

    /**
     * If ToastBarUtils.addClickCloseButtonSet accepts the code, the account-code key is recorded,
     * so handleToastBar and addHolderToCache skip it from then on. It then reports event 3 and
     * calls shouldNeverShow with the current account rather than the holder's. Finally it removes
     * the message, which shows the next cached one.
     */
    private void handleCloseButtonClick() {
        if (mCurrentToastBarStatusHolder == null) {
            return;
        }
        if (ToastBarUtils.addClickCloseButtonSet(mCurrentToastBarStatusHolder.actionCode)) {
            sClickCloseButtonSet.add(accountIdAndActionCodeString(
                    mCurrentToastBarStatusHolder.accountId, mCurrentToastBarStatusHolder.actionCode));
        }
        ToastBarUtils.kingsoftAgent(mCurrentToastBarStatusHolder.actionCode, 3);
        ToastBarUtils.shouldNeverShow(mContext, mCurrentToastBarStatusHolder.actionCode,
                mCurrentAccount);
        removeToastBarHolder(mCurrentToastBarStatusHolder);
    }

    /**
     * Opens a screen chosen by action code while the message stays on the bar. Event 2 is reported
     * for every code, including codes with no screen.
     */
    private void handleDescriptionTextClick() {
        if (mCurrentToastBarStatusHolder == null) {
            return;
        }
        int actionCode = mCurrentToastBarStatusHolder.actionCode;
        long accountId = mCurrentToastBarStatusHolder.accountId;
        if (actionCode == 1) {
            // Code 1 reads the account by the holder's id, while the other codes use
            // mCurrentAccount.
            com.android.emailcommon.provider.Account account = com.android.emailcommon.provider.Account.restoreAccountWithId(
                    mContext, accountId);
            // Accounts accepted by GmailProxy.isGmail go to the incoming-server settings; failures
            // are logged and swallowed.
            if (GmailProxy.isGmail(account)) {
                try {
                    SetupData setupData = new SetupData(3, account);
                    AccountSetupServer.actionIncomingSettings(mActivity, setupData, null, true,
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(Logging.LOG_TAG, "Error while trying to invoke store settings.", e);
                }
            } else {
                String temp;
                String password;
                AccountPreferences accountPreferences = AccountPreferences.get(mContext,
                        Utility.getRealAddress(account));
                Intent cpwa = ChangePWAlertActivity.actionCPWA(mContext, account, null);
                // When the stored auth-login preference is non-empty, the part before its first
                // newline is decoded by DESUtil and passed on as the "have_auth_pw" extra.
                if (!TextUtils.isEmpty(temp = accountPreferences.getQQAndAuthLogin())) {
                    password = DESUtil.decode(temp.substring(0, temp.indexOf('\n')), null);
                    cpwa.putExtra("have_auth_pw", password);
                }
                // NEW_TASK is required because the start goes through a non-activity context.
                cpwa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(cpwa);
            }
        } else if (actionCode == 3) {
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (actionCode == 5
                || actionCode == 6
                || actionCode == 10) {
            Utils.showAccountSettings(mContext, mCurrentAccount);
        } else if (actionCode == 2) {
            Utils.showGarbageCleanUpActivity(mActivity);
        } else if (actionCode == 7) {
            Utils.showSystemAutoSyncActivity(mActivity);
        } else if (actionCode == 8) {
            Utils.showAndroidAccountSyncManagerActivity(mActivity, mCurrentAccount);
        } else if (actionCode == 11) {
            Utils.showAndroidAccountSyncManagerActivity(mActivity, mCurrentAccount);
        }
        ToastBarUtils.kingsoftAgent(mCurrentToastBarStatusHolder.actionCode, 2);
    }

    /**
     * Empties the cache shared by all instances; the bar and the closed set are left as they are.
     */
    public void clearToastCache() {
        sToastBarListMap.clear();
    }
}
