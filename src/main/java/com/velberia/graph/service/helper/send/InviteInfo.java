package com.velberia.graph.service.helper.send;

/**
 * Where and when an invitation's meeting is and who organizes it, as the send reads them from the
 * invitation's first event (written from SendManager).
 */
public class InviteInfo {
    private String location;
    private long start;
    private long end;
    private String organizer;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }
}
