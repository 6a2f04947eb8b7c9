package com.amazon.pim.sync.calendar;

/**
 * Stand-in for the Amazon PIM platform's calendar event model: an event to upload, its main
 * instance and whether the device's user organizes it.
 */
public class CompleteEvent {
    public EventDetails mainEventInstance;
    public boolean isSelfOrganizer;

    public CompleteEvent(EventDetails mainEventInstance, boolean isSelfOrganizer) {
        this.mainEventInstance = mainEventInstance;
        this.isSelfOrganizer = isSelfOrganizer;
    }
}
