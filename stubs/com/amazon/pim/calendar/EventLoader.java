// Stand-in for the Amazon calendar library's EventLoader (served by no registry): reads the device calendar's
// event instances of a time range (CalendarContract.Instances) on its own thread and hands them to the main thread.
package com.amazon.pim.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventLoader {
    /** One event instance as a day view shows it. */
    public static class Event {
        public String title;
        public long begin;
        public long end;
        public boolean allDay;
    }

    private static final String[] PROJECTION = {CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY};

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mThread;
    private Handler mHandler;

    public EventLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startBackgroundThread() {
        if (mThread == null) {
            mThread = new HandlerThread("EventLoader");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /** Stops the thread; loads not yet run are dropped. */
    public void stopBackgroundThread() {
        if (mThread != null) {
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    /** Reads the instances between begin and end; the callback gets them on the main thread. */
    void load(long begin, long end, Consumer<List<Event>> callback) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            List<Event> events = query(begin, end);
            mMainHandler.post(() -> callback.accept(events));
        });
    }

    private List<Event> query(long begin, long end) {
        List<Event> events = new ArrayList<>();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, begin);
        ContentUris.appendId(uri, end);
        try (Cursor c = mContext.getContentResolver().query(uri.build(), PROJECTION, null, null,
                CalendarContract.Instances.BEGIN + " ASC")) {
            while (c != null && c.moveToNext()) {
                Event event = new Event();
                event.title = c.getString(0);
                event.begin = c.getLong(1);
                event.end = c.getLong(2);
                event.allDay = c.getInt(3) != 0;
                events.add(event);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No calendar permission or no calendar provider: the day shows no events.
        }
        return events;
    }
}
