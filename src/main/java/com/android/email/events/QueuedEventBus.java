package com.android.email.events;

import android.os.Looper;
import android.util.Log;

import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An EventBus wrapper to allow safe Event posting from any thread.
 *
 * This EventBus class, unlike Guava EventBus, allows posting of events
 * when there are no registered subscribers (i.e. Activities or Fragments)
 * and on any Thread (Main or non-Main).
 *
 * NOTE: As it queues up events, it is possible that the subscriber could be destroyed,
 * so make sure to wrap any event reception code appropriately with lifecycle checks.
 */
public class QueuedEventBus {
    private final String TAG = "QueuedEventBus";
    private EventBus mEventBus;
    /**
     * Set true on the first completed register and never cleared, even if every subscriber
     * unregisters.
     */
    private AtomicBoolean mHasRegistered;

    public QueuedEventBus() {
        mEventBus = new EventBus();
        mHasRegistered = new AtomicBoolean(false);
    }

    public void register(final Object subscriber) {
        // register runs on the same serial executor as deferred posts. A post made before it
        // completes is queued behind it and reaches the bus afterwards.
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                mEventBus.register(subscriber);
                mHasRegistered.set(true);
            }
        });
    }

    public void unregister(final Object subscriber) {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                // Also serialised, so it runs after any earlier register or deferred post has run.
                mEventBus.unregister(subscriber);
            }
        });
    }

    public void post(final Object event) {
        // Once a subscriber is registered, posts skip the serial queue and go straight to the main
        // thread.
        if(mHasRegistered.get()) {
            postEventOnUIThread(event);
        } else {
            deferPostEvent(event);
        }
    }

    private void postEventOnUIThread(final Object event) {
        Utility.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Dispatch always happens on the main thread, whatever thread called post.
                mEventBus.post(event);
            }
        });
    }

    private void deferPostEvent(final Object event) {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                postEventOnUIThread(event);
            }
        });
    }

    /**
     * This method should be used very sparingly and with great care. It is used to post an
     * event immediately on the calling thread.
     *
     * If the event is posted immediately, then if no one is currently listening for the event
     * (i.e. a fragment has been stopped), then the message is lost which can be problematic.
     *
     * Events posted through this method are posted synchronously, so it must be called
     * on the main thread. If not, the event is still posted on the main thread,
     * but asynchronously.
     */
    public void postEventImmediatelyFromUIThread(final Object event) {
        if(mHasRegistered.get()) {
            // Synchronous dispatch happens only on the main thread. Other threads fall back to an
            // asynchronous main-thread post.
            if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                mEventBus.post(event);
            } else {
                Log.w(TAG, "Posted event of class "
                        + event.getClass().getName().toString() + " not on UI thread.");
                postEventOnUIThread(event);
            }
        } else {
            // Before any registration this behaves like post, so the event is not delivered
            // immediately.
            deferPostEvent(event);
        }
    }

}
