/*
 * Bound service that exposes a sync adapter to the Android sync framework. The adapter is built in
 * onCreate, and its binder is returned from onBind. Each sync loads key values from the database
 * and looks up the email account by the system account's name. It then either uploads receive-time
 * data or schedules periodic sync, records the sync when upload is enabled, and finally asks the
 * mail service for that account to sync with the parsed extras.
 */
package com.velberia.email.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.android.emailcommon.provider.EmailContent.Key;
import com.email.sdk.provider.Account2;
import com.email.sdk.service.EmailServiceProxy;
import com.email.sdk.service.MailServiceProxy;
import com.velberia.email.receivetime.Uploader;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.email.receivetime.TimeAnalyzer;
import com.norvavio.mail.work.EmailSyncWorker;

import logging.Logger2;

import receivetime.ReceiveTimeManager;

public class PopImapSyncAdapterService extends Service {
	public static final String TAG = "PopImapSyncAdapterService";
	/**
	 * Created in onCreate, which the system calls before onBind.
	 */
	private SyncAdapter syncAdapter = null;

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	/**
	 * Sync adapter that triggers the mail sync of the matching email account.
	 */
	private static class SyncAdapter extends AbstractThreadedSyncAdapter {
		public SyncAdapter(Context context) {
			// autoInitialize is true, so the framework marks an account whose syncable state is
			// unknown as syncable instead of issuing an initialization-only sync call.
			super(context, true);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, final ContentProviderClient provider, SyncResult syncResult) {
			Logger2.debug("sync_flow", "PopImapSyncAdapterService onPerformSync... start");
			// This runs on every sync, even when no matching account is found below.
			Key.getKeyValueFromDB();
			Logger2.debug("sync_flow", "PopImapSyncAdapterService getKeyValueFromDB end");
			// The system account name is matched against stored email addresses.
			Account2 emailAccount = Account2.Companion.restoreAccountWithAddress(account.name);
			if (null == emailAccount) {
				Logger2.info(TAG, "onPerformSync() - Could not find an Account, skipping email sync.");
				return;
			}

			ReceiveTimeManager rManager = ReceiveTimeManager.getInstance();
			// With the receive-time analysis on, what it collected is uploaded (at its own interval);
			// otherwise the periodic sync worker schedules the next sync.
			if (rManager.isAvailable(getContext())) {
				new TimeAnalyzer().uploadData(getContext());
			} else {
				// The push flag is true only when the interval equals CHECK_INTERVAL_PUSH; the
				// interval itself is passed in either case.
				EmailSyncWorker.schedulePeriodicSync(emailAccount.getSyncInterval() == Account2.CHECK_INTERVAL_PUSH,
						emailAccount.getSyncInterval());
			}

			// This is the same singleton as above, checked here for a separate upload switch that
			// does not depend on the branch taken.
			final ReceiveTimeManager mVendorPolicy = ReceiveTimeManager.getInstance();
			if (mVendorPolicy.isUploadEnabled(getContext())) {
				Uploader.recordSync(account.name, getContext());
			}

			EmailServiceProxy mailService = MailServiceProxy.Companion.getServiceForAccount(emailAccount.getId());
			// The mail sync runs last, on the adapter's sync thread, after scheduling and
			// recording are done.
			mailService.sync(emailAccount.getId(), ActionBarUtils.parseSyncExtras(extras));

			Logger2.debug("sync_flow", "PopImapSyncAdapterService onPerformSync... end ");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncAdapter = new SyncAdapter(getApplicationContext());
	}
}
