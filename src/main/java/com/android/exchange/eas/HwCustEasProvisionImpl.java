/*
 * Rewrites the provisioning status string according to the ro.config.eas_policy_response system
 * property, which is read once when the class loads. With the value "13", any non-empty status
 * other than "1" becomes "3". With "123", a status of "2" becomes "3" when unsupportedPolicies is
 * positive and anySupportedPolicyApplied finds no supported setting in the policy. Any other
 * property value leaves the status unchanged.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Policy;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.SDCardEncryptionHelper;

/**
 * This class for increase ActiveSync policy support.
 */
public class HwCustEasProvisionImpl extends HwCustEasProvision {

    private static final String TAG = "HwCustEasProvisionImpl";

    private static final String EAS_POLICY_RESPONSE = ((String) HwUtility
        .operateSystemPropertiesString("ro.config.eas_policy_response",
                                       "", "get"));

    private static final String STATUS_13_FLAG = "13";

    private static final String STATUS_123_FLAG = "123";

    private static final String PROVISION_STATUS_NOT_APPLY = "3";

    private static final int ZERO = 0;

    /**
     * Whether the flag '13' is enabled.
     *
     * @return boolean
     */
    public static boolean enabledPolicyResponse13() {
        return STATUS_13_FLAG.equals(EAS_POLICY_RESPONSE);
    }

    /**
     * Whether the flag '123' is enabled.
     *
     * @return boolean
     */
    public static boolean enabledPolicyResponse123() {
        return STATUS_123_FLAG.equals(EAS_POLICY_RESPONSE);
    }

    @Override
    public String getStatus(Context context, String status, Policy policy,
                   int unsupportedPolicies) {
        // A null or empty status is returned as is, skipping both rewrites.
        if (TextUtils.isEmpty(status)) {
            return status;
        }

        String resultStatus = status;

        // if 13 flag is enabled and the status is not 1
        if (enabledPolicyResponse13()) {
            if (!"1".equals(status)) {
                // change the response to 3
                LogUtils.i(TAG, "changing policy response to 3 over '13' flag");
                resultStatus  = PROVISION_STATUS_NOT_APPLY;
            }
        }

        // The two flags exclude each other, since the property holds one string. Example: flag
        // "123", status "2", unsupportedPolicies 2 and a policy with every field zero or false
        // yields "3"; the same policy with mPasswordMinLength 4 keeps "2".
        if (enabledPolicyResponse123() && policy != null) {
            boolean anySupportedPolicyApplied = anySupportedPolicyApplied(context, policy);
            // if 123 flag is enabled and there are unsupported policies and no policies are applied
            if ("2".equals(status)
                && (unsupportedPolicies > ZERO)
                && !anySupportedPolicyApplied) {
                // change the response to 3
                LogUtils.i(TAG, "changing policy response to status 3 over '123' flag");
                resultStatus = PROVISION_STATUS_NOT_APPLY;
            }
        }
        return resultStatus;
    }

    /**
     * Returns true if any listed password, lock, attachment, roaming or lookback field is set,
     * where password mode counts only when it is 1 or 2. External-storage encryption counts only
     * when deviceSupportsSDCardEncryption allows it.
     */
    private boolean anySupportedPolicyApplied(Context context, Policy policy) {
             if ((policy.mPasswordMode == 1 || policy.mPasswordMode == 2)
                || (policy.mPasswordMinLength != ZERO)
                || (policy.mMaxScreenLockTime != ZERO)
                || (policy.mPasswordMaxFails != ZERO)
                || (policy.mPasswordExpirationDays != ZERO)
                || (policy.mPasswordHistory != ZERO)
                || policy.mDontAllowCamera
                || policy.mDontAllowSimpleDevicePassword
                || policy.mDontAllowAttachments
                || policy.mRequireEncryption
                || policy.mRequireManualSyncWhenRoaming
                || policy.mPasswordRecoveryEnabled
                || policy.mMaxAttachmentSize > 0
                || policy.mPasswordComplexChars != ZERO
                || policy.mMaxCalendarLookback != ZERO
                || policy.mMaxEmailLookback != ZERO) {
                return true;
             } else if (policy.mRequireEncryptionExternal) {
                 // check the SDCard encrypytion support
                 boolean doesSupport = deviceSupportsSDCardEncryption(context);
                 if (doesSupport) {
                     return true;
                 }
             }
             return false;
    }

    /**
     * Without a context, only the support check decides; with one, an unmounted external card also
     * counts as supported, so a policy that requires it is treated as applied.
     */
    private boolean deviceSupportsSDCardEncryption(Context context) {
        if (context == null) {
            return SDCardEncryptionHelper.deviceSupportsSDCardEncryption();
        } else {
            return SDCardEncryptionHelper.deviceSupportsSDCardEncryption()
                    || !SDCardEncryptionHelper.isExternalSdcardMounted(context);
        }
    }
}
