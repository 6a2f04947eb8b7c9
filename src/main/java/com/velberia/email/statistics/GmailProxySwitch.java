/*
 * Decides whether the proxy configuration has to be fetched, and triggers the fetch through
 * GmailProxyServerConfig. doCheckGmailProxyConfigure runs under a class-wide lock and a static
 * in-progress flag. It checks the global switch and the user preference, then either requires a
 * Gmail account on the device or, when forced, asks a server endpoint whether the feature is on.
 * doCheckGmailProxySwitchAsync runs the unforced check on a new thread.
 */
package com.velberia.email.statistics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.velberia.email.mail.store.GmailProxy;
import com.velberia.email.retrofit.KingsoftHttpUtil;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;

import java.util.Map;

import org.json.JSONObject;

public class GmailProxySwitch extends BaseConfigureSwitch {
    private final String TAG = "GmailProxySwitch";
    /**
     * Static, so it is shared by all instances; it is set while a check runs so that other callers
     * return early.
     */
    private static boolean isCheckingGmailProxySwitch;
    public GmailProxySwitch() {
        // Type code sent as the type parameter of the switch request.
        mType = 110;
    }

    /**
     * Returns defaultValue on an error result or an unparsable body; otherwise true only when the
     * on field equals 1, so a missing field reads as 0 and gives false.
     */
    private boolean getGmailProxySwitchInfoFromServer(Context context, boolean defaultValue) {
        boolean result = defaultValue;
        String url = URLMap.getProxySwitchCheckUrl();
        Map<String, String> params = getBaseParams(context);
        params.put("type", String.valueOf(mType));
        String responseStr = KingsoftHttpUtil.sendHttpPostRequestV2(url, params);
        LogUtils.i(TAG, "Gmail Proxy check result = " + responseStr);
        if (!KingsoftHttpUtil.isErrorResult(responseStr)) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                int switchState= jsonObject.optInt("on");
                result = (switchState == 1);
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    public void doCheckGmailProxySwitchAsync(Context context) {
        // Early exit before creating a thread; the flag is checked again inside the thread and
        // under the lock because it can change in between.
        if (isCheckingGmailProxySwitch) return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isCheckingGmailProxySwitch) {
                    return;
                }
                doCheckGmailProxyConfigure(context, false);
            }
        }, "CheckGmailProxyAsyncThread");
        thread.start();
    }

    public void doCheckGmailProxyConfigure(Context context, boolean doForce) {
        synchronized (GmailProxySwitch.class) {
            // Holding the class lock serialises checks from every instance and thread, and the
            // flag test makes a later caller return instead of repeating the work.
            if (!GmailProxy.sGmailProxySwitch || isCheckingGmailProxySwitch) return;
            MailPrefs mailPrefs = MailPrefs.get(context);
            if (!mailPrefs.getEnableServerGmailProxy()) {
                return;
            }
            // Unforced checks stop unless some account from the mail provider has an address that
            // GmailProxy.isGmail accepts; the cursor is closed in finally even if reading it
            // fails.
            if (!doForce) {
                boolean hasGmail = false;
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = cr.query(MailAppProvider.getAccountsUri(), UIProvider.ACCOUNTS_PROJECTION, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Account account = new Account(cursor);
                            if (GmailProxy.isGmail(account.getEmailAddress())) {
                                hasGmail = true;
                                break;
                            }
                        }
                    } // cursor
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (!hasGmail) {
                    return;
                }
            }

            isCheckingGmailProxySwitch = true;

            if (doForce) {
                // The default of true means a failed request keeps the feature on; only an
                // explicit off from the server turns the preference off, and the preference test
                // above then stops later checks.
                boolean isOn = getGmailProxySwitchInfoFromServer(context, true);
                if (!isOn) {
                    mailPrefs.setEnableServerGmailProxy(false);
                    return;
                }
            }

            // Fetches only when GmailProxy has no TCP proxy config yet; a failed fetch is only
            // logged, and a later check can try again.
            if (GmailProxy.getTcpProxyConfig() == null) {
                String responseStr = GmailProxyServerConfig.fetchProxyServerConfig(context);
                if (KingsoftHttpUtil.isErrorResult(responseStr)) {
                    LogUtils.w(TAG, "Get http proxy configure failed, result: " + responseStr);
                }
            }

            isCheckingGmailProxySwitch = false;
        }
    }

}
