package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Policy;

/**
 * This class for increase ActiveSync policy support.
 */
public class HwCustEasProvision {

    /**
     * Get current status.
     *
     * @param context Context, the context.
     * @param status String, current status.
     * @param policy Policy, current policy.
     * @param unsupportedPolicies int, unsupported policy count.
     * @return String, current status.
     */
    public String getStatus(Context context, String status, Policy policy,
                            int unsupportedPolicies) {
        // Base behaviour returns the status unchanged; HwCustEasProvisionImpl overrides it.
        return status;
    }
}
