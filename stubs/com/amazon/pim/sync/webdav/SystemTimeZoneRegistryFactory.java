package com.amazon.pim.sync.webdav;

import android.content.Context;

import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

/**
 * Stand-in for the Amazon PIM platform's time zone registry of the calendar sync: the time zones of
 * iCalendar texts, read and written, from ical4j's registry of the known zones.
 */
public class SystemTimeZoneRegistryFactory {
    public static TimeZoneRegistry getSystemTimeZoneRegistry(Context context) {
        return TimeZoneRegistryFactory.getInstance().createRegistry();
    }
}
