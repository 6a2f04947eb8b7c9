// Stand-in for the Amazon calendar library's EventLoaderController (served by no registry): loads the events of
// its registered day views through one EventLoader; a load cancelled or overtaken by a newer one is dropped.
package com.amazon.pim.calendar;

import java.util.LinkedHashSet;
import java.util.Set;

public class EventLoaderController {
    private final Set<BaseDayView> mViews = new LinkedHashSet<>();
    private EventLoader mEventLoader;

    public void setEventLoader(EventLoader eventLoader) {
        mEventLoader = eventLoader;
    }

    public void register(BaseDayView view) {
        mViews.add(view);
    }

    public void unregister(BaseDayView view) {
        cancelLoad(view);
        mViews.remove(view);
    }

    public void loadView(BaseDayView view) {
        if (mEventLoader == null) {
            return;
        }
        final int generation = ++view.mLoadGeneration;
        long begin = view.getFirstDayMillis();
        mEventLoader.load(begin, begin + view.mNumDays * 86400000L, events -> {
            if (view.mLoadGeneration == generation) {
                view.setEvents(events);
            }
        });
    }

    public void loadAll() {
        for (BaseDayView view : mViews) {
            loadView(view);
        }
    }

    public void cancelLoad(BaseDayView view) {
        view.mLoadGeneration++;
    }

    public void cancelAll() {
        for (BaseDayView view : mViews) {
            cancelLoad(view);
        }
    }
}
