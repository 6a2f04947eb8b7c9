package com.velberia.mail.utils;

import android.content.Context;

import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.velberia.email.statistics.EventID;
import com.velberia.email.statistics.KingsoftAgent;

/**
 * The WPS list's toast bar helpers (absent; written from ToastBarController): the statistics event
 * of a toast's showing, text tap or close, whether a closed toast stays closed, and what a close
 * keeps for good.
 */
public final class ToastBarUtils {
    /** The bar's events by toast code (1..11): shown, text tapped, closed; null where the code has none. */
    private static final String[][] EVENTS = {
            null,
            {EventID.TOASTBAR.SHOW_INVALID_ACCOUNT, EventID.TOASTBAR.CLICK_TEXT_INVALID_ACCOUNT, null},
            null,
            {EventID.TOASTBAR.SHOW_NO_CONNECTION_NETWORK, EventID.TOASTBAR.CLICK_TEXT_NO_CONNECTION_NETWORK,
                    EventID.TOASTBAR.CLICK_HIDE_NO_CONNECTION_NETWORK},
            {EventID.TOASTBAR.SHOW_FAIL_SYNCHRANIZATION, null, null},
            {EventID.TOASTBAR.SHOW_GMAIL_SYNCHRANIZATION, EventID.TOASTBAR.CLICK_TEXT_GMAIL_SYNCHRANIZATION,
                    EventID.TOASTBAR.CLICK_HIDE_GMAIL_SYNCHRANIZATION},
            null,
            {EventID.TOASTBAR.SHOW_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC,
                    EventID.TOASTBAR.CLICK_TEXT_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC,
                    EventID.TOASTBAR.CLICK_HIDE_PHONE_SYSTEM_NOT_OPEN_AUTO_SYNC},
            {EventID.TOASTBAR.SHOW_ACCOUNT_NOT_OPEN_AUTO_SYNC, EventID.TOASTBAR.CLICK_TEXT_ACCOUNT_NOT_OPEN_AUTO_SYNC,
                    EventID.TOASTBAR.CLICK_HIDE_ACCOUNT_NOT_OPEN_AUTO_SYNC},
            {EventID.TOASTBAR.SHOW_GMAIL_PROXY_SERVER_ERROR, EventID.TOASTBAR.CLICK_TEXT_GMAIL_PROXY_SERVER_ERROR,
                    EventID.TOASTBAR.CLICK_HIDE_GMAIL_PROXY_SERVER_ERROR},
            {EventID.TOASTBAR.SHOW_CHANGE_SYNC_LOOKBACK, EventID.TOASTBAR.CLICK_TEXT_CHANGE_SYNC_LOOKBACK,
                    EventID.TOASTBAR.CLICK_HIDE_CHANGE_SYNC_LOOKBACK},
            null,
    };

    private ToastBarUtils() {
    }

    /** Records the toast's event: 1 shown, 2 its text tapped, 3 closed. */
    public static void kingsoftAgent(int actionCode, int action) {
        if (actionCode < 0 || actionCode >= EVENTS.length || EVENTS[actionCode] == null
                || action < 1 || action > 3 || EVENTS[actionCode][action - 1] == null) {
            return;
        }
        KingsoftAgent.onEventHappened(EVENTS[actionCode][action - 1]);
    }

    /** Whether a toast the user closed stays closed while the app runs: each of them does. */
    public static boolean addClickCloseButtonSet(int actionCode) {
        return true;
    }

    /**
     * What a close keeps for good: the account's automatic-sync toast (8) is not shown for it
     * again until its automatic sync is turned on.
     */
    public static void shouldNeverShow(Context context, int actionCode, Account account) {
        if (actionCode == 8 && account != null) {
            AccountPreferences.get(context, account.getEmailAddress()).setShouldDisplayAutoSyncToastBar(false);
        }
    }
}
