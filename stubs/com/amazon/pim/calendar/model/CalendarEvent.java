package com.amazon.pim.calendar.model;

/**
 * Stand-in for the Amazon calendar application's event model, as its meeting response screen
 * hands an event to the mail side: the event's id and title, its organizer (address and name) and
 * the calendar that holds it.
 */
public class CalendarEvent {

    /** The calendar an event belongs to: the account that owns it. */
    public static class Calendar {
        public final String mOwnerAccount;

        public Calendar(String ownerAccount) {
            mOwnerAccount = ownerAccount;
        }
    }

    public final long mId;
    public final String mTitle;
    public final String mOrganizer;
    public final Calendar mCalendar;
    private final String mOrganizerDisplayName;

    public CalendarEvent(long id, String title, String organizer, String organizerDisplayName,
            Calendar calendar) {
        mId = id;
        mTitle = title;
        mOrganizer = organizer;
        mOrganizerDisplayName = organizerDisplayName;
        mCalendar = calendar;
    }

    /** The organizer's name, or the organizer's address when the event has no name for it. */
    public String getOrganizerDisplayName() {
        return mOrganizerDisplayName != null ? mOrganizerDisplayName : mOrganizer;
    }
}
