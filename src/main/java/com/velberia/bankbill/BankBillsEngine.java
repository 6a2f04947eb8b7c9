/*
 * A static entry point for bill mail: filtering and uploading are handed to BankBillsService, and
 * reminder scheduling, reset and notification go to BankBillUtils. It also holds the alarm action
 * string and the message id extra key used by the reminder intents.
 */
package com.velberia.bankbill;

import android.content.Context;

public class BankBillsEngine {
    /** 触发闹钟的Action */
    public static final String ACTION_BILL_ALARM = "com.velberia.email.action.ACTION_BILL_ALARM";
    /** 邮件的ID */
    public static final String BILL_MESSAGE_ID = "bill_message_id";

    /**
     * 账单邮件过滤
     */
    public static void processFilterBillMail(Context context,
                                             boolean form) {
        BankBillsService.processFilterBillMail(context, form);
    }

    /**
     * 上传账单邮件
     */
    public static void processUploadMail(Context context) {
        BankBillsService.processUploadMail(context);
    }

    /** 设置账单闹钟 */
    public static void queryBillRemindTime(Context context) {
        BankBillUtils.queryBillRemindTime(context);
    }

    public static void resetBillRemindTime(Context context, long messageId){
        BankBillUtils.resetBillRemindTime(context, messageId);
    }

    public static void dealBillNotification(Context context){
        // Posts notifications for all due bills, unless auto-remind is off.
        BankBillUtils.dealBillNotification(context);
    }

}
