package com.amazon.pim.calendar.data.access;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import com.amazon.pim.calendar.data.contract.EntityManager;
import com.amazon.pim.calendar.model.Calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Amazon calendar application's entity manager on the platform's calendar provider (served by no
 * registry): the calendars are the rows of {@link Calendars}; a calendar is its account's default when it is the
 * account's own (its owner is the account's name).
 */
public class ProviderEntityManager implements EntityManager {
    private static final String[] PROJECTION = {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.CALENDAR_COLOR, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.OWNER_ACCOUNT};

    private final Context mContext;

    public ProviderEntityManager(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public List<Calendar> getCalendars() {
        List<Calendar> result = new ArrayList<Calendar>();
        Cursor c;
        try {
            c = mContext.getContentResolver().query(Calendars.CONTENT_URI, PROJECTION, null, null, Calendars._ID);
        } catch (SecurityException e) {
            // Without the calendar permission the device's calendars are not readable.
            return result;
        }
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                Calendar calendar = new Calendar();
                calendar.mId = c.getLong(0);
                calendar.mDisplayName = c.getString(1);
                calendar.mColor = c.getInt(2);
                calendar.mAccountName = c.getString(3);
                calendar.mAccountType = c.getString(4);
                calendar.mIsDefault = calendar.mAccountName != null && calendar.mAccountName.equals(c.getString(5));
                result.add(calendar);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
