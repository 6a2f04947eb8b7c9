/*
 * Maps two send-failure exception types to specific message strings and reports whether either
 * related toast is switched on in system settings. Every other type gives the generic send-failed
 * string.
 */
package com.huawei.mail.utils;

import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.ui.HwCustMailActionBarViewImpl;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustMessagingExceptionStringsImpl extends
        HwCustMessagingExceptionStrings {
    @Override
    public int getMessagingExceptionStrings(MessagingException exception) {
        int res = R.string.send_failed;

        switch (exception.getExceptionType()) {
        case 218:
            res = R.string.message_compose_attachment_size;
            break;
        case 219:
            // Type 219 picks the save-to-server wording when draft moves are restricted, and the
            // retry wording otherwise.
            res = HwCustMailActionBarViewImpl.RESTRICT_DRAFT_MOVE ?
                    R.string.retry_save_message_to_server_failed_hw:R.string.retry_send_failed;
            break;
        default:
            break;
        }

        return res;
    }

    /**
     * Reads through the application context, so no caller context is needed; only the exact value
     * true enables it.
     */
    public boolean isEnableSendRetryFail() {
        return "true".equals(HwUtility.settingExGetString(
                HwUtils.getAppContext(), "email_send_retry"));
    }

    public boolean isEnableSendTooLarge() {
        return "true".equals(HwUtility.settingExGetString(
                HwUtils.getAppContext(), "showSendMailfailToast"));
    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public boolean isSendTooLargeOrSendRetryFailException(
            MessagingException exception) {
        // Checks the same two types that the switch above maps to specific strings.
        return exception.getExceptionType() == 218
            || exception.getExceptionType() == 219;
    }
}
