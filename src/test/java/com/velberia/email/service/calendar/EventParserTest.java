package com.velberia.email.service.calendar;

import static org.junit.Assert.assertEquals;

import com.android.calendarcommon2.ICalendar;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.List;

/** The times of an invitation's event. */
@RunWith(RobolectricTestRunner.class)
public class EventParserTest {

    /**
     * A TZID the system doesn't know is read with the invitation's standard offset: 10:00 in a
     * +0100 standard / +0200 summer zone is 09:00 UTC in January.
     */
    @Test
    public void unknownZoneUsesTheStandardOffset() throws Exception {
        ICalendar.Component root = ICalendar.parseCalendar("BEGIN:VCALENDAR\n"
                + "BEGIN:VTIMEZONE\nTZID:W. Europe Standard Time\n"
                + "BEGIN:STANDARD\nDTSTART:16011028T030000\nTZOFFSETFROM:+0200\nTZOFFSETTO:+0100\nEND:STANDARD\n"
                + "BEGIN:DAYLIGHT\nDTSTART:16010325T020000\nTZOFFSETFROM:+0100\nTZOFFSETTO:+0200\nEND:DAYLIGHT\n"
                + "END:VTIMEZONE\n"
                + "BEGIN:VEVENT\nDTSTART;TZID=W. Europe Standard Time:20240115T100000\nEND:VEVENT\n"
                + "END:VCALENDAR\n");
        List<ICalendar.Component> components = root.getComponents();
        TimeZone[] timezone = {null};
        CalendarParser.parseCalendarTimezone(components.get(0), timezone);
        EmailContent.Event event = new EmailContent.Event();
        event.setTimezone(timezone[0]);

        EventParser.parseEventDtstart(components.get(1), event);

        assertEquals(Instant.parse("2024-01-15T09:00:00Z").toEpochMilli(), event.getDtStart());
    }
}
