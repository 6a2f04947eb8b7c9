// Stand-in for the Amazon PIM platform's calendar EventsManager (the device platform's calendar service, served by
// no registry): only its Event, the calendar event that the home screen's calendar widget is handed.
package com.amazon.pim.calendar;

public class EventsManager {
    private EventsManager() {
    }

    /** A calendar event as the home screen's widget shows it. */
    public static class Event {
    }
}
