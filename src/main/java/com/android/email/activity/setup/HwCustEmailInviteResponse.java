/*
 * Base hooks for meeting invite responses: customization is off, clicks and toasts do nothing, and
 * a response is only forwarded to the email service.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.android.emailcommon.service.EmailServiceProxy;
import com.android.email.browse.MessageInviteView;

public class HwCustEmailInviteResponse {
    public HwCustEmailInviteResponse(Context context) {
    }

    public boolean isCustEnable() {
        return false;
    }

    public boolean isEqualMeetingAction(String accountProtocol) {
        return false;
    }

    public void onClickId(int id, long messageId,
                          MessageInviteView inviteView) {
    }

    public void showToastTip(int id) {
    }

    public void sendEditedMeetingResponseIfEdited(Context context, ContentValues update, long messageId,
                                           int response, EmailServiceProxy service)
            throws RemoteException {

        // With a null service nothing is sent; the update values are unused here, and a
        // RemoteException from the service reaches the caller.
        if (null != service) {
            service.sendMeetingResponse(messageId, response);
        }
    }

}
