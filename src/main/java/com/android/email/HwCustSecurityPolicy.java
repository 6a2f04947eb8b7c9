/*
 * Default security-policy hooks that either do nothing or return their input unchanged, so the
 * projection, the inactive-reason bits and both policies pass through as given, and the roaming
 * reset reports false.
 */
package com.android.email;

import android.content.ComponentName;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * @hide
 */
public class HwCustSecurityPolicy {

    public HwCustSecurityPolicy(Context context) {
    }

    public void setActivePoliciesExtend() {
    }

    /**
     * Returns the same array instance, so the caller's columns and their order are kept.
     */
    public String[] checkAndUpdateContentProjection(String[] CONTENT_PROJECTION) {
        return CONTENT_PROJECTION;
    }

    public void updateAggregatePolicy(Policy targetPolicy, Policy sourcePolicy) {
        return;
    }

    /**
     * Hands the reason bits back untouched; HwCustSecurityPolicyImpl may OR INACTIVE_NEED_PASSWORD
     * into them.
     */
    public int updateInactiveReasons(Policy policy, ComponentName mAdminName,
            int inactiveReasons) {
        return inactiveReasons;
    }

    public void showSecurityNotification(Context context , Account account) {
    }

    public void setActivePolicyAllowSimplePassword(ComponentName mAdminName, Policy aggregatePolicy) {
    }

    public boolean setRoamingSettingToManualForAll(Context context) {
        return false;
    }
}
