/*
 * Right-panel view with no content of its own: isDuplicated() returns false for every type,
 * message and address list, and load() does nothing.
 */
package com.android.email.activity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.emailcommon.mail.Address;

public class RightPanelAttachmentView extends RelativeLayout implements UIControllerBase.RightPanelView {

    public RightPanelAttachmentView(Context context) {
        super(context);
    }

    @Override
    public boolean isDuplicated(UIControllerBase.RightPanelView.Type type, long messageId, Address[] addresslist,
            String meetingInfo) {
        return false;
    }

    @Override
    public void load() {
    }

}
