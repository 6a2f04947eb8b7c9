/*
 * Enforces a no-simple-password rule plus a few device-specific security actions, gated by system
 * properties read into static fields when the class loads. With isNotAllowSimplePwd on,
 * checkAndUpdateContentProjection adds the dontAllowSimpleDevicePassword column,
 * updateAggregatePolicy merges that flag across policies, setActivePolicyAllowSimplePassword
 * pushes it to DevicePolicyManagerCustEx, and updateInactiveReasons flags INACTIVE_NEED_PASSWORD
 * while the device still allows simple passwords. The other methods send a screen-lock broadcast,
 * show a security notification for one server host, and switch every account to manual sync while
 * roaming.
 */
package com.android.email;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.email.preferences.AccountPreferences;
import com.android.mail.ui.HwCustConversationSyncDisabledTipViewImpl;
import com.android.baseutils.LogUtils;
import com.huawei.android.app.admin.DevicePolicyManagerCustEx;
import com.huawei.email.activity.setup.HwCustSyncScheduleActivityImpl;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

/**
 * @hide
 */
public class HwCustSecurityPolicyImpl extends HwCustSecurityPolicy {
    /**
     * Context kept from the constructor and used only by sendScreenLockBroadcast; the other
     * methods take a context argument.
     */
    private Context mContext;
    private static final String TAG = "HwCustSecurityPolicyImpl";
    /**
     * Value 4 is a single bit, so ORing it into the inactive-reason mask keeps the bits already
     * set.
     */
    public static final int INACTIVE_NEED_PASSWORD = 4;
    /**
     * Read once when the class loads; only the exact property value "true" turns it on, and a
     * missing property falls back to "false".
     */
    public static final boolean isNotAllowSimplePwd = "true".equals(HwUtility.operateSystemPropertiesString(
            "ro.config.not_allow_simple_pwd", "false", "get"));
    /**
     * Not final, so the value read at class load can be replaced at runtime.
     */
    public static boolean SECURITY_NOTIFICATION = "true".equals(HwUtility.operateSystemPropertiesString(
            "ro.config.show_security_notify", "false", "get"));
    private static final String CHANGE_SCREEN_LOCK_ACTION =
            "com.huawei.exchange.CHANGE_SCREEN_LOCK_AFTER_TIMEOUT";
    /**
     * Passed to setFlags, which replaces the intent's whole flag word with this value.
     */
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    /**
     * Compared exactly with the receive host address, so any other host or casing suppresses the
     * notification.
     */
    private static final String OUTLOOK_OFFICE365_SERVER = "outlook.office365.com";

    public HwCustSecurityPolicyImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setActivePoliciesExtend() {
        sendScreenLockBroadcast();
    }

    /**
     * Reads hw_exchange_security_policy on every call, unlike the class-level flags, and
     * broadcasts CHANGE_SCREEN_LOCK_ACTION only when it is "true"; otherwise nothing is sent.
     */
    private void sendScreenLockBroadcast() {
        boolean useAttExchangePolicy =
                "true".equals(HwUtility.operateSystemPropertiesString("hw_exchange_security_policy",
                        "false", "get"));

        Intent intent = null;
        if (useAttExchangePolicy) {
            intent = new Intent(CHANGE_SCREEN_LOCK_ACTION);
            intent.setFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
            if (intent != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void showSecurityNotification(Context context , Account account) {
        // All three conditions must hold, so a null context or account turns the call into a
        // no-op.
        if (SECURITY_NOTIFICATION && context != null && account != null) {
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
            if (recvAuth == null) {
                return;
            }
            String serverAddress = recvAuth.mAddress;
            // With the constant on the left, a null mAddress simply returns.
            if (!OUTLOOK_OFFICE365_SERVER.equals(serverAddress)) {
                return;
            }
            LogUtils.i(TAG, "showSecurityNotification->Notification shown for 365 Server");
            NotificationController.getInstance(context).showSecurityNeededNotification(account);
        }
    }

    @Override
    public void setActivePolicyAllowSimplePassword(ComponentName mAdminName, Policy aggregatePolicy) {
        if (isNotAllowSimplePwd && mAdminName != null && aggregatePolicy != null) {
            // Inside this branch isNotAllowSimplePwd is already true, so the argument reduces to
            // the negation of mDontAllowSimpleDevicePassword: a policy that forbids simple
            // passwords passes false, and one that does not passes true.
            DevicePolicyManagerCustEx.setAllowSimplePassword(mAdminName,
                    !(isNotAllowSimplePwd && aggregatePolicy.mDontAllowSimpleDevicePassword));
        }
    }

    @Override
    public String[] checkAndUpdateContentProjection(String[] CONTENT_PROJECTION) {
        // With the flag off or a null array, the input is returned as it is.
        if (isNotAllowSimplePwd && CONTENT_PROJECTION != null) {
            // Example: a three-column projection becomes four entries, the original three in order
            // followed by dontAllowSimpleDevicePassword at index 3.
            String[] UPDATED_CONTENT_PROJECTION = new String[CONTENT_PROJECTION.length + 1];
            int i = 0;
            for (String value : CONTENT_PROJECTION) {
                UPDATED_CONTENT_PROJECTION[i] = value;
                i++;
            }
            UPDATED_CONTENT_PROJECTION[UPDATED_CONTENT_PROJECTION.length - 1] = "dontAllowSimpleDevicePassword";
            return UPDATED_CONTENT_PROJECTION;
        } else {
            return CONTENT_PROJECTION;
        }
    }

    @Override
    public void updateAggregatePolicy(Policy targetPolicy, Policy sourcePolicy) {
        if (isNotAllowSimplePwd && targetPolicy != null && sourcePolicy != null) {
            // Boolean OR: the target disallows simple passwords if either policy did, so false
            // with true gives true, and a true target is never set back to false here.
            targetPolicy.mDontAllowSimpleDevicePassword = targetPolicy.mDontAllowSimpleDevicePassword
                    | sourcePolicy.mDontAllowSimpleDevicePassword;
        }
    }

    @Override
    public int updateInactiveReasons(Policy policy, ComponentName mAdminName, int inactiveReasons) {
        int result = inactiveReasons;
        // The bit is added only when the policy forbids simple passwords while the admin still
        // allows them; existing bits are kept, so a mask of 1 becomes 5.
        if (isNotAllowSimplePwd && policy != null && policy.mDontAllowSimpleDevicePassword
                && DevicePolicyManagerCustEx.getAllowSimplePassword(mAdminName)) {
            result = result | INACTIVE_NEED_PASSWORD;
        }
        return result;
    }

    @Override
    public boolean setRoamingSettingToManualForAll(Context context) {
        // Ends true only when the bulk update changed at least one row and no exception followed.
        boolean result = false;
        Cursor cursor = null;
        // Returns false without touching the database when the feature is unsupported, the context
        // is null, or the manual-in-roaming policy is not set.
        if (!HwCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || context == null) {
            return result;
        }
        boolean maunalInRoamingPolicySet =
                HwCustSyncScheduleActivityImpl.isManualInRoamingPolicySet(context);

        if (!maunalInRoamingPolicySet) {
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("isManualSyncInRoaming", 1);

            // A null selection updates every account row in one call, setting
            // isManualSyncInRoaming to 1.
            int updates = context.getContentResolver().update(
                    Account.CONTENT_URI, cv, null, null);
            LogUtils.i(TAG, "updated roaming setting to manual for all. result=" + updates);
            result = updates > 0;

            String[] projection = new String[] { "emailAddress" };
            cursor = context.getContentResolver().query(
                    Account.CONTENT_URI,
                    projection, null, null, null);
            // moveToFirst guards the do-while, so an empty result skips the per-account loop.
            if (cursor != null && cursor.moveToFirst()) {
                Context lAppCtx = context.getApplicationContext();
                do {
                    String emailAddress = cursor.getString(0);
                    // Rows with an empty address are skipped, because the per-account preferences
                    // are looked up by address.
                    if (!TextUtils.isEmpty(emailAddress)) {
                        AccountPreferences lPref =
                                AccountPreferences.get(lAppCtx, emailAddress);
                        lPref.setManualSyncWhileRoaming(true);

                        // Reset the dismiss count of the roaming sync-off tip for this account
                        HwCustConversationSyncDisabledTipViewImpl
                                .resetNumOfDismissesForAccountRoamingSyncOffInternal(
                                        context, lPref);
                    }
                } while (cursor.moveToNext());
            }
            // Runs even when no rows were updated, provided nothing above threw first.
            HwUtils.triggerPeriodSyncForAllAccounts(context);
        } catch (Exception e) {
            // Any exception, even one after a successful update, reports false; rows already
            // updated stay updated.
            result = false;
            LogUtils.e(TAG, "exception while updating roaming-setting to manual for all accounts");
        } finally {
            // Closes the cursor on every path, including the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
