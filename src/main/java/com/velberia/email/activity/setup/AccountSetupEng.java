/*
 * Finishes adding a mail account by saving it and then closing the setup screens. One shared
 * instance takes the setup data and the launching activity, sets the account's display name to its
 * email address, and saves it on a serial background task. When that task completes on the main
 * thread, it may turn on the bill preferences, finishes every activity pushed onto the login stack
 * plus the launching one, marks the account as last viewed and records an "add" statistics event.
 * Callers use push to register login-flow activities so that they can all be closed together at
 * the end.
 */
package com.velberia.email.activity.setup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.emailcommon.provider.Account;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.provider.EmailProvider;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.AccountSetEvent;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class AccountSetupEng {
	private Context mContext;
	private static AccountSetupEng instance = null;
	private SetupData mSetupData;
	private WeakReference<Activity> mActivityRef;
	private boolean mIsFromBIll;
	/**
	 * Holds login-flow activities registered through push; finishActivity pops and finishes all of
	 * them, and remove drops only the first matching entry.
	 */
	public Stack<Activity> loginStack = new Stack<>();

	private AccountSetupEng() {}

	public static synchronized AccountSetupEng getInstance() {
		if (instance == null) {
			instance = new AccountSetupEng();
		}
		return instance;
	}

	public void actionSetNames(Activity activity, SetupData setupData,boolean isFromBIll) {
		mSetupData = setupData;
		mContext = activity.getApplicationContext();
		// The activity is held weakly so the pending task does not keep it alive; finishActivity
		// finishes it only if it can still be reached.
		mActivityRef = new WeakReference<Activity>(activity);
		onNext();
		// The task reads this flag only in onPostExecute, which runs on the main thread after the
		// background write, so setting it after starting the task still takes effect when this
		// method runs on the main thread.
		mIsFromBIll = isFromBIll;
	}

	private void finishActivity() {
		while (!loginStack.isEmpty())
		{
			try {
				// Each pop removes the entry before finish is called, so a finish that throws
				// cannot make the loop revisit the same activity.
				Activity activity = loginStack.pop();
				activity.finish();
			}catch(Exception e) {
				// ignore failures while finishing stacked activities
			}

		}

		Account account = mSetupData.getAccount();

		if (account != null) {
			// The account is read back through the UI provider to get its URI, which is the form
			// setLastViewedAccount takes.
			com.android.email.providers.Account uiAccount = getUIAccount(account.mId);

			if (uiAccount != null && uiAccount.uri != null) {
				MailAppProvider.getInstance().setLastViewedAccount(uiAccount.uri.toString());
			}

		}
		KsoStatProxy.getInstance().onEventHappened(new AccountSetEvent("add", account.getDomain()));

		WeakReference<Activity> activityRef = mActivityRef;
		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Returns the first row of the uiaccount query for this id as a UI account, or null when the
	 * cursor is null or empty, and closes the cursor in every case; mContext must already be set
	 * by actionSetNames.
	 */
	public com.android.email.providers.Account getUIAccount(long id) {
		com.android.email.providers.Account ret = null;
		Cursor cur = mContext.getContentResolver().query(EmailProvider.uiUri("uiaccount", id),
				UIProvider.ACCOUNTS_PROJECTION, null, null, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				ret = new com.android.email.providers.Account(cur);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	private void onNext() {
		Account account = mSetupData.getAccount();
		account.setDisplayName(account.mEmailAddress);

		// SERIAL_EXECUTOR runs tasks one at a time, so this save starts only after any task queued
		// earlier on it.
		new FinalSetupTask(account).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	public class FinalSetupTask extends AsyncTask<Void, Void, Boolean> {

		private final Account mAccount;

		public FinalSetupTask(Account account) {
			mAccount = account;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Update the entry in the Account database.

			ContentValues cv = new ContentValues();
			cv.put("displayName", mAccount.getDisplayName());
			cv.put("senderName", mAccount.getSenderName());
			// Finally, write the completed account (which should be ready to use at this point)

			mAccount.update(mContext, cv);
			AccountBackupRestore.backup(mContext);

			return Account.isSecurityHold(mContext, mAccount.mId);
		}

		@Override
		protected void onPostExecute(Boolean securityRequired) {
			// A cancelled task skips the preference changes and leaves every stacked activity
			// open.
			if (!isCancelled()) {
				//if from BILL
				if(mIsFromBIll)
				{
					// Both switches are stored per account, keyed by the account's email address.
					AccountPreferences.get(mContext, mAccount.getEmailAddress()).setBillSwitch(true);
					AccountPreferences.get(mContext, mAccount.getEmailAddress()).setRecognizeSwitch(true);
					KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_0C");
				}

				finishActivity();
			}
		}
	}

	public void push(Activity activity){
		loginStack.push(activity);
	}

	public void remove(Activity activity) {
		loginStack.remove(activity);
	}

	public Activity peek(){
		return loginStack.peek();
	}

	public Activity pop(){
		return loginStack.pop();
	}

	public boolean isEmpty(){
		return loginStack.isEmpty();
	}
}
