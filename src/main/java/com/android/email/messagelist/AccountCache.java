package com.android.email.messagelist;

import android.content.Context;
import android.database.ContentObserver;

import com.android.email.ThrottleForThread;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.util.HashMap;
import java.util.HashSet;

public class AccountCache {
	// a utility class that is used to get all accounts. It's mainly to reduce
	// number of DB access
	private static AccountCache sInst = null;
	private HashMap<Long, Account> mAccounts = null;
	private final Context mContext;
	private AccountObserver mAccountObserver = null;
	private HashSet<AccountChangeListener> mListeners = new HashSet<AccountChangeListener>();

	public static interface AccountChangeListener {
		public void onAccountChange(AccountCache cache);
	}

	public static void registerListener(AccountChangeListener l) {
		if (l != null) {
			synchronized (peek()) {
				if (peek().mAccounts != null) {
					l.onAccountChange(peek());
				}
				peek().mListeners.add(l);
			}
		}
	}

	/**
	 * Notify all listeners that account cache have changed
	 */
	private void performCallback() {
		for (AccountChangeListener l : mListeners) {
			l.onAccountChange(this);
		}
	}

	@Override
	protected void finalize() {
		// free up resources to observe changes in accounts
		stop();
	}

	private void kill() {
		// clean up any resources used by this account cache
		if (mAccountObserver != null) {
			mContext.getContentResolver()
					.unregisterContentObserver(mAccountObserver);
			mAccountObserver = null;
		}
	}

	private synchronized void validateAccounts() {
		HashMap<Long, Account> newAccounts = new HashMap<Long, Account>();
		Account[] accs = Account.restoreAccounts(mContext);
		if (accs != null) {
			for (Account acc : accs) {
				newAccounts.put(acc.mId, acc);
			}
		}
		mAccounts = newAccounts;
		performCallback();
	}

	public static Account[] getAccounts() {
		// return a list of account
		Account[] accounts = null;
		if (peek().mAccounts != null) {
			// get hash set of accounts
			HashMap<Long, Account> tempAccs = new HashMap<Long, Account>(
					peek().mAccounts);
			// get array of accounts
			accounts = new Account[tempAccs.size()];
			int p = 0;
			for (Account acc : tempAccs.values()) {
				accounts[p] = acc;
				p++;
			}
		} else {
			// failed to get from cache, just do plain DB access
			accounts = Account.restoreAccounts(peek().mContext);
		}
		return accounts;
	}

	public static void init(Context context) {
		if (sInst == null && context != null) {
			sInst = new AccountCache(context.getApplicationContext());
		}
	}

	private static AccountCache peek() {
		if (sInst == null) {
			throw new IllegalStateException(
					"init() method not called before this method");
		}
		return sInst;
	}

	private AccountCache(Context context) {
		// setup
		mContext = context;
		// initial account list
		new Thread(new Runnable() {
			@Override
			public void run() {
				validateAccounts();
			}
		}).start();
		// setup listener
		mAccountObserver = new AccountObserver();
		mContext.getContentResolver().registerContentObserver(
				Account.CONTENT_URI, true, mAccountObserver);
	}

	/**
	 * Stop observing for account changes in email DB, free up all resources
	 * being used
	 */
	public static void stop() {
		peek().kill();
	}

	/**
	 * content observer for account changes
	 */
	private class AccountObserver extends ContentObserver implements Runnable {

		private ThrottleForThread mThrottle = null;

		public AccountObserver() {
			super(null);
			mThrottle = new ThrottleForThread("account Observer", this);
		}

		@Override
		public void onChange(boolean selfChange) {
			mThrottle.onEvent();
		}

		@Override
		public void run() {
			// refresh the cache
			validateAccounts();
		}
	}
}
