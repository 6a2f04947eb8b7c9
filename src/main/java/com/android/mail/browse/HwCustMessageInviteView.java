/*
 * Default, do-nothing invite-view hooks. Each method has an empty body, and isCustEnable returns
 * false, so MessageInviteView keeps its stock behaviour unless a subclass overrides these methods.
 */
package com.android.mail.browse;

import android.content.Context;
import android.net.Uri;

import com.android.email.providers.Message;
import com.android.email.ui.ActivityController;
import com.android.email.browse.MessageInviteView;

public class HwCustMessageInviteView {
    public HwCustMessageInviteView(Context context) {
    }

    public void inflateViewExtend(MessageInviteView inviteView) {
    }

    /**
     * Subclasses return true to have their hooks take part.
     */
    public boolean isCustEnable() {
        return false;
    }

    public void onClickInviteResponse(int id, MessageInviteView inviteView, Message message) {
    }

    public void initViewExtend(Message message) {
    }

    public void onClickId(int id, Uri dataUri, MessageInviteView inviteView, ActivityController activityController) {
    }

    public void showDeleteDialog() {
    }
}
