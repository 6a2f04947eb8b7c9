/*
 * Gson data model for a meeting message read from JSON. The top-level fields hold the message's
 * own location, start and end, request and message type strings, and the nested EventBean mirrors
 * the full calendar event carried with it. Every field is public and mapped by @SerializedName to
 * its JSON key, so the Java names can change without breaking parsing. Each nested JSON object has
 * its own static class, even where two classes have the same shape, such as start and end or the
 * email address variants. The class holds no logic; it is only filled and read.
 */
package com.velberia.graph.service.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 日程和事件
 */
public class ServerEventBean {

    /**
     * Location given at the message level, separate from event.location inside EventBean, which
     * also carries a uniqueId.
     */
    @SerializedName("location")
    public LocationBean location;
    @SerializedName("meetingRequestType")
    public String meetingRequestType;
    @SerializedName("responseRequested")
    public boolean responseRequested;
    /**
     * The time is kept as an unparsed date-time string with a separate time zone name, so callers
     * must read the two together.
     */
    @SerializedName("startDateTime")
    public DateTimeBean startDateTime;
    @SerializedName("endDateTime")
    public DateTimeBean endDateTime;
    /**
     * Full event carried with the message. It stays null when the JSON has no event key.
     */
    @SerializedName("event")
    public EventBean event;
    @SerializedName("meetingMessageType")
    public String meetingMessageType;

    /**
     * Holds a display name and two type strings. All three are plain strings, so no value is
     * validated while parsing.
     */
    public static class LocationBean {
        @SerializedName("displayName")
        public String displayName;
        @SerializedName("locationType")
        public String locationType;
        @SerializedName("uniqueIdType")
        public String uniqueIdType;
    }

    public static class DateTimeBean {
        @SerializedName("dateTime")
        public String dateTime;
        @SerializedName("timeZone")
        public String timeZone;
    }

    public static class EventBean {
        /**
         * The JSON key contains '@' and '.', which Java identifiers cannot contain, so Gson can
         * fill this field only through the annotation.
         */
        @SerializedName("@odata.etag")
        public String odataEtag;
        @SerializedName("iCalUId")
        public String iCalUId;
        /**
         * Primitive fields keep their Java default of 0 or false when the key is missing from the
         * JSON. A missing value therefore looks the same as an explicit zero or false.
         */
        @SerializedName("reminderMinutesBeforeStart")
        public int reminderMinutesBeforeStart;
        @SerializedName("isReminderOn")
        public boolean isReminderOn;
        @SerializedName("hasAttachments")
        public boolean hasAttachments;
        @SerializedName("subject")
        public String subject;
        @SerializedName("bodyPreview")
        public String bodyPreview;
        @SerializedName("importance")
        public String importance;
        @SerializedName("sensitivity")
        public String sensitivity;
        @SerializedName("start")
        public StartBean start;
        @SerializedName("end")
        public EndBean end;
        @SerializedName("location")
        public LocationBeanX location;
        @SerializedName("locations")
        public List<LocationsBean> locations;
        /**
         * Declared as Object, so Gson fills it with a generic map, list, string, number or boolean
         * depending on the JSON, or with null when the key is absent or null. Callers must check
         * the runtime type before using it.
         */
        @SerializedName("recurrence")
        public Object recurrence;
        @SerializedName("seriesMasterId")
        public Object seriesMasterId;
        /**
         * The element type is unspecified, so elements arrive as generic Gson values, for example
         * strings for JSON strings.
         */
        @SerializedName("categories")
        public List<?> categories;
        @SerializedName("isAllDay")
        public boolean isAllDay;
        @SerializedName("isCancelled")
        public boolean isCancelled;
        @SerializedName("isOrganizer")
        public boolean isOrganizer;
        @SerializedName("responseRequested")
        public boolean responseRequested;
        @SerializedName("allowNewTimeProposals")
        public boolean allowNewTimeProposals;
        @SerializedName("onlineMeeting")
        public Object onlineMeeting;
        @SerializedName("onlineMeetingProvider")
        public String onlineMeetingProvider;
        @SerializedName("onlineMeetingUrl")
        public Object onlineMeetingUrl;
        @SerializedName("isOnlineMeeting")
        public boolean isOnlineMeeting;
        @SerializedName("responseStatus")
        public ResponseStatusBean responseStatus;
        @SerializedName("body")
        public BodyBeanX body;
        @SerializedName("showAs")
        public String showAs;
        @SerializedName("type")
        public String type;
        @SerializedName("attendees")
        public List<AttendeesBean> attendees;
        @SerializedName("organizer")
        public OrganizerBean organizer;
        @SerializedName("originalStartTimeZone")
        public String originalStartTimeZone;
        @SerializedName("originalEndTimeZone")
        public String originalEndTimeZone;
        @SerializedName("changeKey")
        public String changeKey;
        @SerializedName("webLink")
        public String webLink;
        @SerializedName("createdDateTime")
        public String createdDateTime;
        @SerializedName("lastModifiedDateTime")
        public String lastModifiedDateTime;
        @SerializedName("id")
        public String id;

        /**
         * StartBean and EndBean have the same shape: a date-time string and a time zone name.
         */
        public static class StartBean {
            @SerializedName("dateTime")
            public String dateTime;
            @SerializedName("timeZone")
            public String timeZone;
        }

        public static class EndBean {
            @SerializedName("dateTime")
            public String dateTime;
            @SerializedName("timeZone")
            public String timeZone;
        }

        /**
         * Same fields as the top-level LocationBean plus uniqueId.
         */
        public static class LocationBeanX {
            @SerializedName("displayName")
            public String displayName;
            @SerializedName("locationType")
            public String locationType;
            @SerializedName("uniqueIdType")
            public String uniqueIdType;
            @SerializedName("uniqueId")
            public String uniqueId;
        }

        /**
         * One entry of the event's list of locations, with the same four fields as LocationBeanX.
         */
        public static class LocationsBean {
            @SerializedName("displayName")
            public String displayName;
            @SerializedName("locationType")
            public String locationType;
            @SerializedName("uniqueId")
            public String uniqueId;
            @SerializedName("uniqueIdType")
            public String uniqueIdType;
        }

        public static class ResponseStatusBean {
            @SerializedName("response")
            public String response;
            @SerializedName("time")
            public String time;
        }

        public static class BodyBeanX {
            @SerializedName("contentType")
            public String contentType;
            @SerializedName("content")
            public String content;
        }

        /**
         * One attendee: the type string, the response status with its time, and the attendee's
         * name and address.
         */
        public static class AttendeesBean {
            @SerializedName("type")
            public String type;
            @SerializedName("status")
            public StatusBean status;
            @SerializedName("emailAddress")
            public EmailAddressBeanXXX emailAddress;

            public static class StatusBean {
                @SerializedName("response")
                public String response;
                @SerializedName("time")
                public String time;
            }

            public static class EmailAddressBeanXXX {
                @SerializedName("name")
                public String name;
                @SerializedName("address")
                public String address;
            }
        }

        /**
         * The organizer's name and address, wrapped in an emailAddress object as in the JSON.
         */
        public static class OrganizerBean {
            @SerializedName("emailAddress")
            public EmailAddressBeanXX emailAddress;

            public static class EmailAddressBeanXX {
                @SerializedName("name")
                public String name;
                @SerializedName("address")
                public String address;
            }
        }
    }
}
