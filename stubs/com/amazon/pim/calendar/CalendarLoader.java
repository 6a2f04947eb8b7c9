package com.amazon.pim.calendar;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.amazon.pim.calendar.data.contract.EntityManager;
import com.amazon.pim.calendar.model.Calendar;

import java.util.List;

/**
 * Stand-in for the Amazon calendar application's calendar loader (served by no registry): the device's calendars,
 * read off the main thread from the entity manager it is given.
 */
public class CalendarLoader extends AsyncTaskLoader<List<Calendar>> {
    private final EntityManager mEntityManager;

    public CalendarLoader(Context context, EntityManager entityManager) {
        super(context);
        mEntityManager = entityManager;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Calendar> loadInBackground() {
        return mEntityManager.getCalendars();
    }
}
