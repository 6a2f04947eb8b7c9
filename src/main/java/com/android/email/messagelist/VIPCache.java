/*
 * Keeps an in-memory set of VIP email addresses loaded from the VIP list table and tells
 * registered listeners after every reload. init builds the single instance on the application
 * context; the constructor loads the set on a background thread and registers an observer whose
 * change callbacks pass through a throttle that reruns the reload. Until the first load finishes,
 * getVIPs returns an empty set. getVIPs and stop throw IllegalStateException if init has not run.
 */
package com.android.email.messagelist;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.android.email.ThrottleForThread;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VIPCache {

	private static VIPCache sInst = null;

	private HashSet<String> mVIPs;
	private ArrayList<VIPChangeListener> mListeners;
	private Context mContext;
	private VIPObserver mVIPObserver;

	public interface VIPChangeListener {
		public void onVipChanged(VIPCache obj);
	}

	private void performCallback() {
		for (VIPChangeListener l : mListeners) {
			l.onVipChanged(this);
		}
	}

	private class VIPObserver extends ContentObserver implements Runnable {
		private ThrottleForThread mThrottle;

		@Override
		public void onChange(boolean selfChange) {
			mThrottle.onEvent();
		}

		@Override
		public void run() {
			validateVIPs();
		}

		protected VIPObserver() {
			// A null handler delivers onChange on a binder thread; the throttle moves the reload
			// off it.
			super(null);
			mThrottle = new ThrottleForThread("VIP Observer", this);
		}

	}

	@Override
	protected void finalize() {
		stop();
	}

	/**
	 * Nulling the observer makes repeat calls do nothing.
	 */
	private void kill() {
		if (mVIPObserver != null) {
			mContext.getContentResolver()
					.unregisterContentObserver(mVIPObserver);
			mVIPObserver = null;
		}
	}

	/**
	 * Each reload fills a fresh set and swaps the reference, rather than changing the set readers
	 * may already hold.
	 */
	private synchronized void validateVIPs() {
        HashSet<String> newVips = new HashSet<String>();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					EmailContent.VIPListColumns.CONTENT_URI, new String[] { "EmailAddress" },
					null, null, "EmailAddress asc");
			while (c.moveToNext()) {
                newVips.add(c.getString(0));
            }
		} finally {
			if (c != null && c.isClosed() == false)
				c.close();
		}
		mVIPs=newVips;
		performCallback();
	}

	public static Set<String> getVIPs() {
        // mVIPs stays null until the first reload completes.
        return peek().mVIPs==null?new HashSet<String>():peek().mVIPs;
	}

	public static void init(Context context) {
		// Later calls and a null context are ignored, so only the first valid call creates the
		// instance.
		if (sInst == null && context != null) {
			sInst = new VIPCache(context.getApplicationContext());
		}
	}

	private VIPCache(Context context) {
		mContext = context;
		mListeners = new ArrayList<VIPChangeListener>();
		// initial VIP list, then follow its changes
		new Thread(new Runnable() {
			@Override
			public void run() {
				validateVIPs();
			}
		}).start();
		mVIPObserver = new VIPObserver();
		mContext.getContentResolver().registerContentObserver(
				EmailContent.VIPListColumns.CONTENT_URI, true, mVIPObserver);
	}

	private static VIPCache peek() {
		if (sInst == null) {
			throw new IllegalStateException(
					"init() method not called before this method");
		}
		return sInst;
	}

	public static void stop() {
		peek().kill();
	}
}
