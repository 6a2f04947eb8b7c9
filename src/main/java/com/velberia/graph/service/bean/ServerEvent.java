/*
 * Subclass of the Graph SDK Event that adds no state and only replaces toString with a readable
 * dump of the inherited fields, so an event can be printed in logs field by field.
 */
package com.velberia.graph.service.bean;

import com.microsoft.graph.models.extensions.Event;

public class ServerEvent extends Event {

    /**
     * Builds the text by plain string concatenation, so a null field appears as the word null
     * instead of causing an exception. Text fields are wrapped in single quotes, while objects,
     * enums and collections print through their own toString. The output includes the full body,
     * attendees, attachments and extended properties, so it can be very long.
     */
    @Override
    public String toString() {
        return "ServerEvent{" +
                "allowNewTimeProposals=" + allowNewTimeProposals +
                ", attendees=" + attendees +
                ", body=" + body +
                ", bodyPreview='" + bodyPreview + '\'' +
                ", end=" + end +
                ", hasAttachments=" + hasAttachments +
                ", iCalUId='" + iCalUId + '\'' +
                ", importance=" + importance +
                ", isAllDay=" + isAllDay +
                ", isCancelled=" + isCancelled +
                ", isOnlineMeeting=" + isOnlineMeeting +
                ", isOrganizer=" + isOrganizer +
                ", isReminderOn=" + isReminderOn +
                ", location=" + location +
                ", locations=" + locations +
                ", onlineMeeting=" + onlineMeeting +
                ", onlineMeetingProvider=" + onlineMeetingProvider +
                ", onlineMeetingUrl='" + onlineMeetingUrl + '\'' +
                ", organizer=" + organizer +
                ", originalEndTimeZone='" + originalEndTimeZone + '\'' +
                ", originalStart=" + originalStart +
                ", originalStartTimeZone='" + originalStartTimeZone + '\'' +
                ", recurrence=" + recurrence +
                ", reminderMinutesBeforeStart=" + reminderMinutesBeforeStart +
                ", responseRequested=" + responseRequested +
                ", responseStatus=" + responseStatus +
                ", sensitivity=" + sensitivity +
                ", seriesMasterId='" + seriesMasterId + '\'' +
                ", showAs=" + showAs +
                ", start=" + start +
                ", subject='" + subject + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", type=" + type +
                ", webLink='" + webLink + '\'' +
                ", attachments=" + attachments +
                ", calendar=" + calendar +
                ", extensions=" + extensions +
                ", instances=" + instances +
                ", multiValueExtendedProperties=" + multiValueExtendedProperties +
                ", singleValueExtendedProperties=" + singleValueExtendedProperties +
                ", categories=" + categories +
                ", changeKey='" + changeKey + '\'' +
                ", createdDateTime=" + createdDateTime +
                ", lastModifiedDateTime=" + lastModifiedDateTime +
                ", oDataType='" + oDataType + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
