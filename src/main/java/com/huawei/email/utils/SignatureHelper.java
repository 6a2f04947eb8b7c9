/*
 * Keeps each account's signature in step with a default text chosen from resources and system
 * settings. makeDefaultSignature fills in a new account's signature. updateSignatureFlag records
 * whether the signature still equals the current default, in private shared preferences under a
 * key made from the account id and address. On a later pass it rewrites flagged accounts whose
 * text no longer matches that default. initSignature runs that pass for every account on a
 * background thread, removeSignatureFlag drops one account's entry, and a customization object
 * from HwCustUtils adds its own variants after each step.
 */
package com.huawei.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.email.utils.Utils;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtility;

import java.util.ArrayList;

public class SignatureHelper {
    private static final String TAG = "SignatureHelper";
    // The name of signature flag.
    private static final String ACCOUNT_SIGNATURE_FLAG_NAME = "AccountSignatureFlagConfig";

    /**
     * Whether the customized default signature is enabled; it is enabled
     * unless the setting is "false".
     */
    private static boolean isHwCustomDefaultSignatureEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting is null, which is not equal to "false", so the feature counts as
        // enabled unless it is explicitly set to "false".
        return !"false"
                .equals(HwUtility.settingExGetString(context,
                        "default_signature_enable"));
    }

    private static String getHwCustomDefaultSignature(Context context) {
        if (context == null) {
            return "";
        }

        // The setting is read again for the return value; both null and empty collapse to "",
        // which makeDefaultSignature and isEqualsHwCustomDefaultSignatureStr treat as no custom
        // signature.
        if (!TextUtils.isEmpty(HwUtility.settingExGetString(context,
                "email_signature_cust_string"))) {
            return HwUtility.settingExGetString(context,
                    "email_signature_cust_string");
        } else {
            return "";
        }
    }

    /*
     * Check whether the default signature is enabled.
     *
     * @param context Application context.
     *
     * @return whether the default signature is enabled.
     */
    private static boolean isEmailDefaultSignatureEnabled(Context context) {
        if (context == null) {
            return false;
        }
        boolean isEnabled = false;
        // Read from a bool resource, so the answer can differ between resource configurations.
        isEnabled = context.getResources().getBoolean(com.android.email.R.bool.is_enabled);

        return isEnabled;
    }

    /*
     * Get the default signature according the device type.
     *
     * @param context The application context.
     *
     * @return The default signature.
     */
    public static String getEmailDefaultSignature(Context context) {
        if (context == null) {
            return "";
        }
        boolean isTablet = Utils.useTabletUIforPad(context.getResources());
        boolean isDisplayOnSelf = Utils.isDisplayOnSelf(context);
        boolean is18V9 = Utils.is18V9(context);

        // Tablet layouts start from the resource_id string, but the 01f6 string is forced when
        // is18V9 holds, or when the device neither displays on itself nor reports as a pad by
        // property. Example: a tablet with is18V9 true still gets 01f6.
        int resourceId = isTablet ? com.android.email.R.string.resource_id : com.android.email.R.string.signature_helper_01f6;
        if (is18V9 || (!isDisplayOnSelf && !Utils.isPadFromProperty(context.getResources()))) {
            resourceId = com.android.email.R.string.signature_helper_01f6;
        }

        if (context.getResources() == null) {
            return "";
        }
        return context.getResources().getString(resourceId);
    }

    /*
     * Get the default signature according the device type and set it to
     * account. If a customized signature is configured, then set the
     * customized signature to account.
     *
     * @param account The account where the default signature will be set.
     * @param context The application context.
     */
    public static void makeDefaultSignature(Account account, Context context) {
        if (context == null) {
            LogUtils.w(TAG, "makeDefaultSignature-> context is null!!!");
            return;
        }

        boolean signEnable = isHwCustomDefaultSignatureEnabled(context);
        // A custom signature from settings wins over the resource default. The resource default is
        // applied only when no custom string is set and the bool resource enables it; otherwise
        // the account's signature is left unchanged.
        if (signEnable) {
            String hw_email_signature = getHwCustomDefaultSignature(context);
            if ("".equals(hw_email_signature)) {
                boolean defSignEnable = isEmailDefaultSignatureEnabled(context);
                if (defSignEnable) {
                    account.setSignature(getEmailDefaultSignature(context));
                }
            } else {
                account.setSignature(hw_email_signature);
            }
            // These checks run in order after the base signature is set, so a later one overwrites
            // an earlier one. For example, language mode 3 replaces whatever was set before for
            // addresses ending in 189.cn.
            HwCustSignatureHelper mCust = (HwCustSignatureHelper)HwCustUtils
                    .createObj(HwCustSignatureHelper.class, new Object[] {context});
            if (mCust.isCustSignatureWithProductName()) {
                mCust.setSignatureWithProductName(account);
            }
            if (mCust.isSignatureWithGlobalCustom()) {
                // Mode values 1, 2 and 3 from isEmailSignatureWithLanguage select the global
                // custom, Canada or 189.cn branch; the global branch also needs
                // isSignatureWithGlobalCustom.
                if (1 == mCust.isEmailSignatureWithLanguage()) {
                    mCust.setSignatureWithGlobalCustom(account);
                }
            }
            if (2 == mCust.isEmailSignatureWithLanguage()) {
                mCust.setSignatureWithCanada(account);
            }
            if (3 == mCust.isEmailSignatureWithLanguage()) {
                // addresses ending with "189.cn" get their own default signature
                if (account.mEmailAddress != null && account.mEmailAddress.endsWith("189.cn")) {
                    account.setSignature(context.getResources().getString(com.android.email.R.string.signature_helper_0082));
                }
            }
        }
    }

    /*
     * If the signature is default, set signature flag to true. Otherwise, set
     * it to false.
     *
     * @param context The application context.
     *
     * @param account The account the signature flag updated to.
     *
     * @param isUpdateDatabase Whether or not update the signature to database.
     */
    public static void updateSignatureFlag(Context context, Account account,
            boolean isUpdateDatabase) {
        if (context == null) {
            LogUtils.w(TAG, "updateSignatureFlag->context is null");
            return;
        }

        if (account == null) {
            LogUtils.w(TAG, "updateSignatureFlag->account = null");
            return;
        }

        long accountId = account.getId();
        String emailAddress = account.getEmailAddress();

        String defaultSignature = getEmailDefaultSignature(context);

        // Flag stored by the previous pass; it reads false when no entry exists, so an account
        // never seen here is not rewritten.
        boolean flag = getSignatureFlag(context, account.getId(), emailAddress);

        // An account flagged as on the default, whose text now differs from the freshly computed
        // default, is moved to the new default in memory and in the database column "signature". A
        // database error is only logged, and the in-memory signature stays changed.
        if (flag && isUpdateDatabase && !TextUtils.equals(account.getSignature(), defaultSignature)) {
            try {
                ContentValues cv = new ContentValues();
                account.setSignature(defaultSignature);
                cv.put("signature", defaultSignature);
                account.update(context, cv);
            } catch (RuntimeException e) { // catch all exceptions
                LogUtils.w(TAG, "updateSignatureFlag->account update signature happen error");
            }
        }

        // True only when the signature matches the current default and does not equal a non-empty
        // custom settings string. A signature that differs from the default therefore clears the
        // flag, and later passes leave it alone.
        setSignatureFlag(context, accountId, emailAddress,
                TextUtils.equals(account.getSignature(), defaultSignature)
                && isEqualsHwCustomDefaultSignatureStr(account, context));

        HwCustSignatureHelper mCust = (HwCustSignatureHelper)HwCustUtils
                .createObj(HwCustSignatureHelper.class, new Object[] {context});
        if (mCust != null && mCust.isSignatureWithGlobalCustom()) {
            mCust.updateGlobalSignature(context, account, defaultSignature, isUpdateDatabase);
        }
    }

    private static boolean isEqualsHwCustomDefaultSignatureStr(Account account, Context context) {
        if (account == null) {
            return false;
        }
        String hw_email_signature = getHwCustomDefaultSignature(context);
        // Returns true when no custom string is set or the signature differs from it; it is false
        // only when the signature equals a non-empty custom string.
        return TextUtils.isEmpty(hw_email_signature)
                || (!TextUtils.equals(account.getSignature(), hw_email_signature)) ? true : false;
    }

    public static void updateAllAccountSignatureFlag(Context context, boolean isUpdateDatabase) {
        if (context == null) {
            LogUtils.w(TAG, "updateAllAccountSignatureFlag->context is null");
            return;
        }

        // judge whether the account needs to set the default sign
        ArrayList<Account> accounts = Account.getAllAccountList(context);
        int accounts_size = accounts.size();
        for (int i = 0; i < accounts_size; i++) {
            Account account = accounts.get(i);
            updateSignatureFlag(context, account, isUpdateDatabase);
        }
    }

    /**
     * Example: account id 5 gives the key "5_" followed by the address, so the same id with a
     * changed address maps to a new entry.
     */
    private static String constructSignatureFlagKey(long accountId, String emailAddress) {
        StringBuilder builder = new StringBuilder();
        builder.append(accountId);
        builder.append("_");
        builder.append(emailAddress);
        return builder.toString();
    }

    private static boolean getSignatureFlag(Context context, long accountId, String emailAddress) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_SIGNATURE_FLAG_NAME, Context.MODE_PRIVATE);
        String key = constructSignatureFlagKey(accountId, emailAddress);
        // Default false means "not on the default signature", which keeps updateSignatureFlag from
        // overwriting accounts that have no entry.
        boolean defValue = false;
        return prefs.getBoolean(key, defValue);
    }

    private static void setSignatureFlag(Context context, long accountId, String emailAddress,
            boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_SIGNATURE_FLAG_NAME, Context.MODE_PRIVATE);
        String key = constructSignatureFlagKey(accountId, emailAddress);

        // commit writes synchronously, so the flag is stored before the caller goes on; when
        // reached through initSignature, this runs off the calling thread.
        prefs.edit().putBoolean(key, flag).commit();
    }

    /**
     * when the delete the account, the flag of the signature relate to it should be delete.
     */
    public static void removeSignatureFlag(Context context, long accountId, String emailAddress) {
        if (context == null) {
            LogUtils.w(TAG, "removeSignatureFlag->context is null");
            return;
        }

        // An empty address skips both the preference removal and the customization hook.
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "removeSignatureFlag->emailAddress isEmpty");
            return;
        }

        try {
            LogUtils.d(TAG, "removeSignatureFlag->removeSignatureFlag ,accountId : " + accountId);
            SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_SIGNATURE_FLAG_NAME, Context.MODE_PRIVATE);
            String key = constructSignatureFlagKey(accountId, emailAddress);

            if (prefs.contains(key)) {
                prefs.edit().remove(key).commit();
            }
            HwCustSignatureHelper mCust = (HwCustSignatureHelper)HwCustUtils
                    .createObj(HwCustSignatureHelper.class, new Object[] {context});
            if (mCust != null && mCust.isSignatureWithGlobalCustom()) {
                mCust.removeSignatureFlag(context, accountId, emailAddress);
            }
        } catch (RuntimeException e) { // catch all exceptions
            LogUtils.w(TAG, "removeSignatureFlag->operating SharedPreferences happen error");
        }
    }

    public static void initSignature(final Context context) {
        if (context == null) {
            LogUtils.w(TAG, "initSignatureFlag->context is null");
            return;
        }
        // The pass reads every account and may write the database, so it runs on a new thread;
        // true lets flagged accounts be rewritten. The caller gets no result or completion signal.
        new Thread() {
            @Override
            public void run() {
                SignatureHelper.updateAllAccountSignatureFlag(context, true);
            }
        }.start();
    }
}
