/*
 * Picks the notification icon for an email account from system settings. A configured mail domain
 * gets its own drawable, looked up by name at run time; VIP senders get the VIP icon; everything
 * else gets the generic icon. The two setting readers feed the icon lookup.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class EmailOperatorCustomization {
    /**
     * Only the exact setting value true enables this; a null or any other value gives false.
     */
    public static boolean isExchangePositionCustomized(Context context) {
        return "true".equals(HwUtility.settingExGetString(context,
                "exchange_position_custom"));
    }

    public static String getMailboxNotifyIconCustomized(Context context) {
        return HwUtility.settingExGetString(context,
                "mailbox_notify_icon_custom");
    }

    public static int getNotifiyIconIfCustomized(Context context,
            String emailAddress) {
        return getNotifiyIconIfCustomized(context, emailAddress, false);
    }

    public static int getNotifiyIconIfCustomized(Context context,
            String emailAddress, boolean isVip) {
        int notifyIcon = R.drawable.stat_notify_email_generic;
        if (context == null || TextUtils.isEmpty(emailAddress)) {
            LogUtils.w("EmailOperatorCustomization",
                    "getNotifiyIconIfCustomized->context or emailAddress is empty. emailAddress="
                            + HwUtils.convertAddress(emailAddress));
            return notifyIcon;
        }
        int index;
        String mailboxNotifyIconCustomized = getMailboxNotifyIconCustomized(context);

        String[] domainName = emailAddress.split("@");

        if ((domainName.length == 2)
                && domainName[1].equals(mailboxNotifyIconCustomized)) {
            index = mailboxNotifyIconCustomized.lastIndexOf(".");
            if (index < 0) {
                return notifyIcon;
            }
            String notifyIconName = "stat_notify_email_custom_"
                    + mailboxNotifyIconCustomized.substring(0, index);
            return context.getResources().getIdentifier(notifyIconName,
                                                        "drawable", context.getPackageName());
        } else if (isVip) {
            // Reached only when the domain does not match, so a customized domain icon takes
            // precedence over VIP status.
            return R.drawable.stat_notify_email_vip;
        } else {
            return notifyIcon;
        }
    }
}
