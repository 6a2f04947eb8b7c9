package com.amazon.pim.calendar.data.contract;

import com.amazon.pim.calendar.model.Calendar;

import java.util.List;

/**
 * Stand-in for the Amazon calendar application's data access contract (served by no registry): where its loaders
 * read the device's calendars from.
 */
public interface EntityManager {
    /** The device's calendars. */
    List<Calendar> getCalendars();
}
