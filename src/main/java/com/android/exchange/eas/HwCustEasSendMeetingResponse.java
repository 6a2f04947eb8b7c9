package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;

/**
 * Base version does nothing, leaving the outgoing message unchanged.
 */
public class HwCustEasSendMeetingResponse {
    /**
     * when setting "hw_show_calendar_invite_dialog" is true, prepend the user response
     * to the message text
     *
     * @param context the Context for reading the setting
     * @param outgoingMsg will send meeting response
     * @param inviteInfo the user response text
     */
    public void updateMessageWithUserResponse(Context context, EmailContent.Message outgoingMsg,
            String inviteInfo) {

    }
}
