package com.android.email.activity;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.calendar.EventLoader;
import com.android.emailcommon.mail.Address;

/**
 * Calendar day view in the right panel, positioned at the time taken from the meeting info.
 */
public class RightPanelDayView extends ConflictsDayView
        implements UIControllerBase.RightPanelView {

    /** Meeting information shown in the panel */
    private String mMeetingInfo;

    public RightPanelDayView(Context context, EventLoader loader) {
        // The conflicts day view loads its own events (its calendar controller is not used).
        super(context);
    }

    /**
     * Update Calendar view
     * @param meetingInfo meeting information used to set the displayed time
     */
    public void update(String meetingInfo) {
        mMeetingInfo = meetingInfo;
        // Any event load already in progress is cancelled before the displayed time changes.
        cancelEventsLoad();
        setSelectedMeetingInfo(meetingInfo);
    }

    @Override
    public boolean isDuplicated(UIControllerBase.RightPanelView.Type type, long messageId, Address[] from,
            String meetingInfo) {
        // Empty stored meeting info never counts as a duplicate, and the comparison ignores case.
        return type == UIControllerBase.RightPanelView.Type.MessageDetails
                && !TextUtils.isEmpty(mMeetingInfo)
                && mMeetingInfo.equalsIgnoreCase(meetingInfo);
    }

    @Override
    public void load() {
        super.load();
    }


}
