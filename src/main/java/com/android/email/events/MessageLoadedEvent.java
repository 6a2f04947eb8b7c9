/*
 * Holds a loaded message's id, its From addresses and a meeting-info string, and is built only
 * through create. The address array is stored and returned as the same reference, so a subscriber
 * that changes it changes what later readers see.
 */
package com.android.email.events;

import com.android.emailcommon.mail.Address;

/**
 * Event saying we've finished loading a message.
 */
public class MessageLoadedEvent extends PIMEvent {

    private final long mMessageId;
    private final Address[] mFromList;
    private final String mMeetingInfo;

    private MessageLoadedEvent(final long messageId, final Address[] fromList,
            final String meetingInfo) {
        mMessageId = messageId;
        mFromList = fromList;
        mMeetingInfo = meetingInfo;
    }

    public static MessageLoadedEvent create(final long messageId, final Address[] fromList,
            final String meetingInfo) {
        return new MessageLoadedEvent(messageId, fromList, meetingInfo);
    }

    public long getMessageId() {
        return mMessageId;
    }

    public Address[] getFromList() {
        return mFromList;
    }

    public String getMeetingInfo() {
        return mMeetingInfo;
    }
}
