package com.amazon.pim.utils;

/**
 * This class contains constants that are used by core.
 */
public class CommonConstants {
    // Not instantiable
    private CommonConstants() {}

    /**
     * Action for intent to forward a Calendar event via Email
     */
    public static final String ACTION_FORWARD_EVENT = "com.android.email.intent.action.FORWARD_EVENT";

    /**
     * Action for intent to reply to Email message in Email app
     */
    public static final String ACTION_REPLY = "com.android.email.intent.action.REPLY";

    /**
     * Action for intent to compose Accept/Decline/Tentative response
     * emails with comments in the Email app.
     */
    public static final String ACTION_RESPOND_INVITE = "com.android.email.intent.action.RESPOND_INVITE";

    /**
     * Action for intent to send Accept/Decline/Tentative response
     * emails from Calendar app via Email app services.
     */
    public static final String ACTION_RESPOND_INVITE_WITH_STATUS =
        "com.android.email.intent.action.SEND_RESPONSE_EMAIL";

    /**
     * Event request id for respond invite email
     */
    public static final int ACTIVITY_REQUEST_INVITE_RESPOND = 300;


    /**
     * Data for respond invite email. Description whether the invite is calendar or Email
     */
    public static final String EXTRA_RESPOND_IS_SOURCE_CALENDAR =
        "com.android.email.intent.action.EXTRA_RESPOND_SOURCE";

    /**
     * Data for respond invite email. Event state like accepted, declined or tentative
     */
    public static final String EXTRA_RESPOND_STATE = "com.android.email.intent.action.EXTRA_RESPOND_STATE";

    /**
     * Data for respond invite email. Whether comments are added in invite reponse email.
     */
    public static final String EXTRA_RESPOND_HAS_COMMENTS =
        "com.android.email.intent.action.EXTRA_RESPOND_HAS_COMMENTS";

    /**
     * Data for respond invite email. Pass the calendar event id to respond via Email.
     */
    public static final String EXTRA_RESPOND_EVENT_EVENT_ID =
        "com.android.email.intent.action.EXTRA_RESPOND_EVENT_EVENT_ID";

    /**
     * Data for respond invite email. Pass the meeting information to respond via Email.
     */
    public static final String EXTRA_RESPOND_MEETINGINFO =
        "com.android.email.intent.action.EXTRA_RESPOND_MEETINGINFO";

    /**
     * Data for exceptions in respond invite email. Passes the start time of 
     * the original occurrence time that is modified.
     */
    public static final String EXTRA_RESPOND_EXCEPTION_ORIGIN_START_TIME = 
        "com.android.email.intent.action.EXTRA_RESPOND_EXCEPTION_ORIGIN_START_TIME";

    /**
     * Extra for:
     *     ACTION_FORWARD_EVENT
     *
     * Will refer to a Calendar event ID
     */
    public static final String EXTRA_FORWARD_EVENT_EVENT_ID = "forward_event_event_id";

    /**
     * Extra for:
     *     ACTION_REPLY,
     *
     * Referes to previous mail or message
     */
    public static final String EXTRA_QUOTED_TEXT = "quoted_text";

    /**
     * Action for intent to update the Calendar hero widget and now panel
     */
    public static final String ACTION_UPDATE_CALENDAR_HERO_AND_NOW_PANEL =
            "com.android.calendar.action.UPDATE_HERO_WIDGET_AND_NOW_PANEL";
}
