package com.huawei.mail.utils;

import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;

/**
 * The carrier hook for the text of a send failure: the plain build shows the plain failure and
 * reports no oversized or retried send; HwCustMessagingExceptionStringsImpl tells those apart.
 */
public class HwCustMessagingExceptionStrings {
    public int getMessagingExceptionStrings(MessagingException exception) {
        return R.string.send_failed;
    }

    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }

    public boolean isSendTooLargeOrSendRetryFailException(MessagingException exception) {
        return false;
    }
}
