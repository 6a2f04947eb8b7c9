package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustEasSendMeetingResponseImpl extends HwCustEasSendMeetingResponse {
    /**
     * The setting is read on every call; only "true" enables it.
     */
    private boolean isEmailInviteResponseCustomized(Context context) {
        return "true".equals(HwUtility.settingExGetString(context,
                "hw_show_calendar_invite_dialog"));
    }

    @Override
    public void updateMessageWithUserResponse(Context context, EmailContent.Message outgoingMsg,
            String inviteInfo) {
        // email send by user so modify the reply with the user response
        if (context != null && outgoingMsg != null) {
            // when setting hw_show_calendar_invite_dialog is on
            // prepend the user response
            if (isEmailInviteResponseCustomized(context) && !TextUtils.isEmpty(inviteInfo)) {
                // Gives the response, a newline, then the original text. A null or empty
                // inviteInfo leaves the text unchanged.
                outgoingMsg.mText = inviteInfo + "\n" + outgoingMsg.mText;
            }
        }
    }
}
