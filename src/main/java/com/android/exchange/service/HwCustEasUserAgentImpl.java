/*
 * Overrides the user-agent hook to report a device-model agent when a system property enables it;
 * otherwise it passes the given agent through.
 */
package com.android.exchange.service;

import android.os.Build;

import com.huawei.emailcommon.utility.HwUtility;

public class HwCustEasUserAgentImpl extends HwCustEasUserAgent {
    /**
     * Read once at class load; only the exact value "true" enables it.
     */
    public static final boolean IS_USE_MODEL_AGENT = "true".equals((String) HwUtility.operateSystemPropertiesString("ro.exchange.use_model_agent", "false", "get"));

    @Override
    public String getUserCustomAgent(String userAgent) {
        if (IS_USE_MODEL_AGENT) {
            String MODEL_USER_AGENT = String.format("%s-%s/%s-EAS-%s", new Object[]{Build.MANUFACTURER, Build.PRODUCT, Build.VERSION.RELEASE, "2.0"});
            return MODEL_USER_AGENT;
        }
        return userAgent;
    }
}
