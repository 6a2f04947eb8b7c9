/*
 * A headless fragment that owns an EventLoaderController and exposes it to conflict day views
 * through the EventConflictsController interface. getOrInstall reuses the fragment found under a
 * fixed tag or adds a new one. The loader is created in onActivityCreated, and its background
 * thread runs from onResume to onPause. While the fragment is resumed, a throttled observer on the
 * calendar events table reloads every registered view. Register, load, unregister and cancel calls
 * are forwarded to the shared controller.
 */
package com.amazon.pim.email.ui.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;

import com.amazon.pim.calendar.EventLoader;
import com.amazon.pim.calendar.EventLoaderController;
import com.android.email.ThrottlingContentObserver;
import com.android.email.activity.ConflictsDayView;
import com.android.emailcommon.utility.Utility;

/**
 * A headless {@link android.app.Fragment} which wraps an {@link EventLoaderController} for
 * {@link ConflictsDayView}s and reloads events when the calendar changes.
 */
public class EventConflictsControllerFragment extends Fragment implements EventConflictsController {

    /**
     * Created with the fragment; it gets its loader only in onActivityCreated.
     */
    private EventLoaderController mEventController = new EventLoaderController();

    private static final String TAG = "EventConflictsControllerFragment";
    private static final String FRAGMENT_TAG = "EventConflictsControllerFragment";

    private EventLoader mEventLoader;

    /**
     * The main-thread handler on which the observer delivers its throttled reloads.
     */
    protected Handler mHandler = Utility.getMainHandler();

    /**
     * Reloads all registered views when calendar events change, throttled by
     * ThrottlingContentObserver on mHandler.
     */
    private final ThrottlingContentObserver mEventsObserver =
            new ThrottlingContentObserver("EventsObserver", new Runnable() {
                @Override
                public void run() {
                    mEventController.loadAll();
                }
            }, mHandler, 1000, 15000);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the activity, so it is built here rather than at field initialization; onResume
        // and onPause rely on it being set.
        mEventLoader = new EventLoader(getActivity());
        mEventController.setEventLoader(mEventLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread is started before loadAll so the queued loads have a thread to run
        // on.
        mEventLoader.startBackgroundThread();
        mEventController.loadAll();
        getActivity().getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, false, mEventsObserver);
    }

    @Override
    public void onPause() {
        // Undoes onResume: stops the thread, stops observing and cancels pending loads, all before
        // super.onPause.
        mEventLoader.stopBackgroundThread();
        getActivity().getContentResolver().unregisterContentObserver(mEventsObserver);
        mEventController.cancelAll();
        super.onPause();
    }

    public static EventConflictsControllerFragment getOrInstall(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();

        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);

        // commit schedules the add, so a new fragment's lifecycle callbacks have not run when it
        // is returned.
        if (f == null) {
            f = new EventConflictsControllerFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(f, FRAGMENT_TAG);
            ft.commit();
        } else {
            // Another type stored under the same tag is logged here, and the cast below then
            // throws ClassCastException.
            if (!(f instanceof EventConflictsControllerFragment)) {
                Log.wtf(TAG, "Fragment identifier is not unique.");
            }
        }

        return (EventConflictsControllerFragment) f;
    }

    @Override
    public void register(ConflictsDayView view) {
        mEventController.register(view);
    }


    @Override
    public void loadView(ConflictsDayView view) {
        // Refreshes the view's title and current-time updates before asking the controller to load
        // its events.
        view.updateTitle();
        view.restartCurrentTimeUpdates();
        mEventController.loadView(view);
    }

    @Override
    public void unregister(ConflictsDayView view) {
        mEventController.unregister(view);
    }

    @Override
    public void cancelLoad(ConflictsDayView view) {
        mEventController.cancelLoad(view);
    }

}
