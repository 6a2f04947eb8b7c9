package com.norlatix.billsdk;

import android.net.Uri;

/**
 * SdkBillData constants
 */
public class SdkBillData {
    /**
     * The authority for the SdkBillData.
     */
    public static final String AUTHORITY = "com.norlatix.bill.provider";

    /**
     * The content:// style URL for the SdkBillData.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table containing SdkBill mail rules
     */
    public static final String TABLE_SDK_BILL_MAIL_RULE = "bill_mail_rule";

    /**
     * Master column names for the {@link #TABLE_SDK_BILL_MAIL_RULE} table.
     */
    public static final class SdkBillMailRuleTable {

        /**
         * These names must match the columns the provider returns. getColumnIndex gives -1 for a
         * missing one.
         */
        public static final String ERROR_CODE = "errorCode";

        public static final String ERROR_DESC = "errorDesc";

        public static final String ADDRESS = "address";

        public static final String RULE = "rule";
    }

    /**
     * Designated projection when querying {@link #TABLE_SDK_BILL_MAIL_RULE}.
     */
    public static final String[] PROJECTION_SDK_BILL_MAIL_RULE = {
            SdkBillMailRuleTable.ADDRESS,
            SdkBillMailRuleTable.RULE
    };

    /**
     * A {@link Uri} pointing to the {@link #TABLE_SDK_BILL_MAIL_RULE} table
     */
    public static final Uri CONTENT_URI_SDK_BILL_MAIL_RULE = Uri.parse(CONTENT_URI + "/mail_rule");
}
