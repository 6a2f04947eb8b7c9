/*
 * Declares the widget updates callers can request: calendar events for an account, and the email
 * widget with a restart flag.
 */
package com.amazon.pim.platform.api;

import com.amazon.pim.calendar.EventsManager;

import java.util.List;

public interface HomeManagerInterface
{
    void setCalendarWidget(String acctName, List<EventsManager.Event> events);

    void setEmailWidget(boolean forceRestart);
}
