/*
 * Implements HomeManagerInterface with empty bodies: the constructor ignores its context, and both
 * widget calls return without doing anything.
 */
package com.amazon.pim.platform;

import android.content.Context;

import com.amazon.pim.calendar.EventsManager;
import com.amazon.pim.platform.api.HomeManagerInterface;

import java.util.List;

public class HomeManagerHelper implements HomeManagerInterface
{
    public HomeManagerHelper(Context context)
    {
    }

    @Override
    public void setCalendarWidget(String acctName, List<EventsManager.Event> events)
    {
    }

    @Override
    public void setEmailWidget(boolean forceRestart)
    {
    }
}
