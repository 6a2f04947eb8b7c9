/*
 * Holds constants for predictive recipient addresses: a feature flag, a contact id for entries
 * that match no contact, and the table name, column name and value that mark a blacklisted
 * address.
 */
package com.huawei.email;

import com.huawei.emailcommon.utility.HwUtility;

@SuppressWarnings("PMD.FinalClass")
public class HwCustConstants {

    /**
     * Read once when the class loads; if the system property is absent, the feature is off.
     */
    public static final boolean IS_PREDICTIVE_ADDRESS_SUPPORTED =
            "true".equals(HwUtility.operateSystemPropertiesString("ro.config.email.predict_addr", "false", "get"));
    public static final long NO_MATCHES_ENTRY_CONTACT_ID = -9999;

    public static final String BLACKLIST = "blacklist";

    public static final String ADDRESS_TABLE_NAME = "RecipientAddress";
    public static final int BLACKLISTED_VALUE = 1;
}
