/*
 * Waits for an account's inbox mailbox to exist and reports its id once, through Callback.onHit
 * posted on the given Handler. start queries immediately. If there is no inbox yet, it can ask
 * Controller to refresh the mailbox list, then registers as an observer on Mailbox.CONTENT_URI.
 * Those changes pass through a Throttle, which calls run to query again. The timed start also arms
 * a Timer that marks the finder canceled and reports onTimeout unless an inbox was already found.
 * stop releases the observer, the throttle callback and the timer.
 */
package com.android.email.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.android.email.Controller;
import com.android.email.Log;
import com.android.email.Throttle;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.Timer;
import java.util.TimerTask;

public class InboxFinder extends ContentObserver implements Runnable {

  private final Context mContext;
  private final Handler mHandler;
  /**
   * Set under the lock by onFound. The timeout task reads it to decide whether to call onTimeout,
   * so a found inbox suppresses that call.
   */
  private boolean mHit = false;
  private boolean mStarted = false;
  /**
   * Set only by the timeout task. Once it is true, onFound just logs, without setting mHit or
   * posting onHit.
   */
  private boolean mCanceled = false;
  private boolean mContentObserverRegistered = false;
  private long mAccountId;
  private final Callback mCallback;
  private Throttle mThrottle;
  private Timer mTimer;

  public InboxFinder(final Context context, final Handler handler,
      final long accountId, final Callback callback) {
    super(handler);
    mThrottle = new Throttle("Inbox finder", this, handler);
    mAccountId = accountId;
    mContext = context;
    mHandler = handler;
    mCallback = callback;
  }

  @Override
  public void onChange(final boolean selfChange) {
    // Changes go to the throttle instead of querying at once, so a burst of mailbox writes leads
    // to fewer run calls.
    if (mThrottle != null) {
      mThrottle.onEvent();
    }
  }

  public void run() {
    Log.d("InboxFinder", "checking... " + String.valueOf(mAccountId));
    final Mailbox m = Mailbox.restoreMailboxOfType(mContext, mAccountId,
        Mailbox.TYPE_INBOX);
    if (m != null) {
      onFound(m.mId);
    }
  }

  private synchronized void onFound(final long mId) {
    if (!mCanceled) {
      Log.d("InboxFinder", "inbox found " + String.valueOf(mAccountId));
      mHit = true;
      stop();
      // Posted so that onHit runs on the handler's thread.
      mHandler.post(new Runnable() {
        public void run() {
          mCallback.onHit(mId);
        }
      });
    } else {
      Log.d("InboxFinder", "inbox found but canceled");
    }
  }

  public void start(final boolean doNotTriggerUpdate) {
    Log.d("InboxFinder", "start");
    mStarted = true;

    // check at first
    final Mailbox m = Mailbox.restoreMailboxOfType(mContext, mAccountId,
        Mailbox.TYPE_INBOX);
    if (m != null) {
      onFound(m.mId);
    } else {
      // or else watch the mailbox db.
      if (!doNotTriggerUpdate) {
        final Controller c = Controller.getInstance(mContext);
        c.updateMailboxList(mAccountId);
      }
      mContext.getContentResolver().registerContentObserver(
          Mailbox.CONTENT_URI, true, this);
      mContentObserverRegistered = true;
    }
  }

  public void start(final boolean doNotTriggerUpdate, final long timeout) {
    // The timer is armed before the first query, so if start finds the inbox at once, the stop
    // inside onFound cancels the timer before it fires.
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {

      @Override
      public void run() {
        Log.d("InboxFinder", "timeout");
        final boolean timedOut;
        synchronized (InboxFinder.this) {
          mCanceled = true;
          timedOut = !mHit;
        }
        final Timer timer = mTimer;
        // If stop has already cleared mTimer, onTimeout is skipped.
        if (timer != null) {
          timer.purge();
          if (timedOut) {
            mCallback.onTimeout();
          }
        }
        stop();
        cancel();
      }
    }, timeout);

    start(doNotTriggerUpdate);
  }

  public synchronized void stop() {
    Log.d("InboxFinder", "stop");
    mStarted = false;
    if (mContentObserverRegistered) {
      mContext.getContentResolver().unregisterContentObserver(this);
    }
    mContentObserverRegistered = false;
    if (mThrottle != null) {
      mThrottle.cancelScheduledCallback();
    }
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
  }

  public boolean isRunning() {
    return mStarted;
  }

  public long getAccountId() {
    return mAccountId;
  }

  public interface Callback {
    public void onTimeout();

    public void onHit(final long mId);
  }
}
