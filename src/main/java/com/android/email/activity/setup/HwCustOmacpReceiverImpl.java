/*
 * Adds two provisioning customizations: finding an existing account by email address, and mapping
 * a provisioned security type to an auth flag. The lookup runs only when the "email_convertable"
 * setting is "true", ignoring case. It records in accountMatched whether an account was found, and
 * isConvertable reports that value, so isConvertable reflects the most recent lookup. The security
 * mapping applies only when a system property, read once at load, is "true".
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * the OmacpReceiver for the Email application.
 */
public class HwCustOmacpReceiverImpl extends HwCustOmacpReceiver {
    private static final String TAG = "HwCustOmacpReceiverImpl";
    /**
     * Reset only after the early-return checks pass. When the option is off or the address is
     * null, the value left by a previous lookup remains.
     */
    private boolean accountMatched = false;
    private static boolean SUPPORT_SET_SECURE_TYPE = "true".equalsIgnoreCase(
            (String) HwUtility.operateSystemPropertiesString("ro.omacp.email_secure_on", "",
                    "get"));

    private boolean isCustOptionOn() {
        return "true".equalsIgnoreCase(HwUtility.settingExGetString(HwUtils.getAppContext(),
                "email_convertable"));
    }

    @Override
    public boolean isConvertable() {
        return accountMatched;
    }

    @Override
    public Account getExistingAccountCustom(Context context, String emailAddress) {
        if (isCustOptionOn() == false || emailAddress == null) {
            return null;
        }
        accountMatched = false;
        long accountId = -1L;
        Account account = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION,
                    "emailAddress=?", new String[] {
                        emailAddress
                    }, null);
            // The first row whose id restores to an account is returned. Rows that fail to restore
            // are skipped, and an empty cursor gives null with accountMatched false. An exception
            // is logged and yields null, and the finally block closes the cursor even on the early
            // return.
            while (c != null && c.moveToNext()) {
                accountId = c.getLong(0);
                if (accountId != -1L) {
                    account = Account.restoreAccountWithId(context, accountId);
                    if (account != null) {
                        accountMatched = true;
                        return account;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAllAccounts->ex:" + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    @Override
    public int getAuthFlag(String schemeName, String secType, int retValue) {
        // The scheme name is matched exactly and the security type ignoring case. For imap, "993"
        // or SSL gives 1; for pop3 the port is "995", and for smtp it is "465"; STARTTLS gives 2
        // for all three. For example ("smtp", "ssl", 0) gives 1, while ("imap", "995", 0) gives 0
        // because 995 is only checked for pop3. Unmatched inputs keep retValue.
        int authFlag = retValue;
        if (!SUPPORT_SET_SECURE_TYPE || secType == null) {
            return authFlag;
        }
        if (schemeName.equals("imap")) {
            if (secType.equalsIgnoreCase("993")
                    || secType.equalsIgnoreCase("SSL")) {
                authFlag = 1;
            } else if (secType.equalsIgnoreCase("STARTTLS")) {
                authFlag = 2;
            }
        } else if (schemeName.equals("pop3")) {
            if (secType.equalsIgnoreCase("995")
                    || secType.equalsIgnoreCase("SSL")) {
                authFlag = 1;
            } else if (secType.equalsIgnoreCase("STARTTLS")) {
                authFlag = 2;
            }
        } else if (schemeName.equals("smtp")) {
            if (secType.equalsIgnoreCase("465")
                    || secType.equalsIgnoreCase("SSL")) {
                authFlag = 1;
            } else if (secType.equalsIgnoreCase("STARTTLS")) {
                authFlag = 2;
            }
        }
        return authFlag;
    }
}
