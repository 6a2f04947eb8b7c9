/*
 * Runs attachment downloads for a job service on a dedicated handler thread, so every step is a
 * message handled one at a time in handleMessage. A FIND_DOWNLOAD_REQUEST message asks the
 * subclass's findDownloadRequest for work. A request it finds is posted as START_DOWNLOD_ATTACHMET
 * and passed to the downloader, and an empty result calls stopAllDownload. After a start, a
 * CHECK_DOWNLOADING watchdog runs a minute later and cancels requests whose status callbacks have
 * gone quiet. ServiceCallback, which may be called from other threads, stamps the shared
 * DownloadRequest objects that the watchdog reads, and mLock with the volatile mHandler orders
 * posting against onDestroy.
 */
package com.velberia.email.service.attachment;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply the work source and thread name and implement the AttachmentDownloadCallback
 * methods, because this object is passed to the downloader as its callback.
 */
public abstract class AttDownloadService extends JobService implements Handler.Callback, AttachmentDownloadCallback {

	public static final String TAG = "AttDownloadService";
	public static final String BUNDLE_ATTID = "attId";
	public static final String BUNDLE_STATUSCODE = "statusCode";

	private HandlerThread mThread = null;
	/**
	 * Posting code reads this once without the lock as a cheap null check, then checks it again
	 * under mLock, because onDestroy sets it to null under that same lock.
	 */
	private volatile Handler mHandler = null;
	private final Object mLock = new Object();

	/**
	 * WATCHDOG_CHECK_INTERVAL - delay between checks of the in-progress
	 * downloads. CALLBACK_TIMEOUT - This is the age in millis that we will use
	 * to consider an attachment download to be "stuck"
	 */
	private static final int WATCHDOG_CHECK_INTERVAL = 60 * 1000;
	/**
	 * A request is stuck once more than this many millis pass since its last applied callback: a
	 * callback at 0 and a check at 61000 give 61000 > 60000, so it is cancelled.
	 */
	private static final int CALLBACK_TIMEOUT = 60 * 1000;
	private static final int START_DOWNLOD_ATTACHMET = 1;
	private static final int CHECK_DOWNLOADING = 2;
	private static final int FIND_DOWNLOAD_REQUEST = 3;

	private AttachmentDownloader mDownloader;
	private Context mContext;
	/**
	 * Attachment id mapped to the time of the last callback that was applied, used to apply at
	 * most about one progress update per second; the entry is removed when a final status arrives.
	 */
	private ConcurrentHashMap<Long, Long> attTimeLine = new ConcurrentHashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();

		// Start up our thread as soon as we're invoked
		mThread = new HandlerThread(getThreadName());
		// The thread has to be started before getLooper is called, since the handler needs that
		// thread's looper.
		mThread.start();
		// Create the handler using our looper
		mHandler = new Handler(mThread.getLooper(), this);

		mContext = getApplicationContext();

		// ServiceCallback receives status from the mail services, and the service itself receives
		// the downloader's success, failure and kick notifications.
		mDownloader = new AttachmentDownloader(new ServiceCallback(), this,
				mContext,DownloadDataPool.getInstance());

	}

	/**
	 * onDestroy - shut down the handler thread
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mLock) {
			// Pending start, find and watchdog messages are dropped before the looper quits, so
			// none of them runs after destroy.
			mHandler.removeCallbacksAndMessages(null);
			if (mThread != null && mThread.isAlive()) {
				mThread.quit();
			}
			// Once this is null, every posting method finds it null under the lock and posts
			// nothing.
			mHandler = null;
		}
		LogUtils.d(TAG, "onDestroy " + getThreadName());
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		// Returning true tells JobScheduler the job keeps running. The base class starts nothing
		// here, so subclasses override this to post the first search.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false asks JobScheduler not to reschedule a stopped job.
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int cmd = msg.what;
		switch (cmd) {
			case START_DOWNLOD_ATTACHMET:
				DownloadRequest req = (DownloadRequest) msg.obj;
				// When tryStartDownload returns false, another search is posted at once and the
				// watchdog is not armed. When it returns true, the watchdog is armed for this
				// start.
				boolean shouldSkipCheck = mDownloader.tryStartDownload(req);
				if (!shouldSkipCheck) {
					startFindDownloadRequest();
					return true;
				}
				watchdogDownloads();
				return true;
			case CHECK_DOWNLOADING:
				checkDownloading();
				break;
			case FIND_DOWNLOAD_REQUEST:
				DownloadRequest downloadRequest = findDownloadRequest();
				if (downloadRequest != null) {
					startDownloadAttachment(downloadRequest);
				} else {
					// With nothing left to download, the subclass decides how to wind down, for
					// example by finishing its job.
					stopAllDownload();
				}
				break;
			default:
				break;
		}

		return false;
	}

	private void watchdogDownloads() {
		Handler handler = mHandler;
		if (handler != null) {
			synchronized (mLock) {
				if (mHandler != null) {
					Message msg = Message.obtain(handler, CHECK_DOWNLOADING);
					// Removing the queued check before sending leaves at most one pending
					// watchdog, and restarts the full interval from the latest download start.
					mHandler.removeMessages(CHECK_DOWNLOADING);
					mHandler.sendMessageDelayed(msg,
							WATCHDOG_CHECK_INTERVAL);
				}
			}
		}
	}

	private void checkDownloading() {
		final long now = System.currentTimeMillis();
		boolean hasContinuingDownload = false;
		DownloadDataPool downloadDataPool = DownloadDataPool.getInstance();
		DownloadDataPool instance = DownloadDataPool.getInstance();
		ConcurrentHashMap<Long, DownloadRequest> map = DownloadDataPool.getInstance().getDownloadingSet();
		for (DownloadRequest req : map.values()) {
			// lastCallbackTime is refreshed only by callbacks that pass the one-second throttle in
			// loadAttachmentStatus.
			long lastTime = now - req.lastCallbackTime;
			if (lastTime > CALLBACK_TIMEOUT) {
				if (LogUtils.isLoggable(TAG, Log.DEBUG)) {
					LogUtils.d(TAG, "onWatchdogAlarm-cancelDownload:" + lastTime
							+ ",req.attachmentId" + req.attachmentId);
				}
				Account account = MailAppProvider.getInstance().getAccountFromAccountKey(req.accountId);
				if (account!= null && (
					account.getProtocol(mContext).contains("pop3") || //pop3检索附件超时不终止检索
					account.getProtocol(mContext).contains(mContext.getResources().getString(R.string.protocol_graph)))) {//Graph附件下载时长超过1分钟不终止下载
					// A stuck request on these protocols is neither cancelled nor counted as
					// continuing. If only such requests remain, the code below posts a new search
					// instead of re-arming the watchdog.
					continue;
				}
				downloadDataPool.queueCancel(req.attachmentId);
			} else {
				hasContinuingDownload = true;
			}
		}

		// An empty downloading set also lands in the first branch and starts a search. One request
		// 30 s since its last callback sets the flag, so the watchdog is re-armed while the set is
		// non-empty.
		if (!hasContinuingDownload) {
			startFindDownloadRequest();
		} else if (!instance.getDownloadingSet().isEmpty()) {
			watchdogDownloads();
		}
	}

	private void startDownloadAttachment(DownloadRequest request) {
		Handler handler = getHandler();
		if (handler != null) {
			synchronized (mLock) {
				if (mHandler != null) {
					Message msg = Message.obtain(handler, START_DOWNLOD_ATTACHMET, request);
					// Unlike the find and watchdog posts, earlier queued starts are not removed,
					// so each posted request is kept.
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Posting is guarded by mLock because this method is accessed by multiple
	 * chains of callbacks happening on different threads
	 */
	public void startFindDownloadRequest() {
		Handler handler = getHandler();
		if (handler != null) {
			synchronized (mLock) {
				if (mHandler != null) {
					Message msg = Message.obtain(handler, FIND_DOWNLOAD_REQUEST);
					// Any queued search is removed before posting, so a burst of callers produces
					// a single pending search.
					mHandler.removeMessages(FIND_DOWNLOAD_REQUEST);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Handoff callback from IEmailServiceCallback.Stub()
	 */
	private class ServiceCallback extends IEmailServiceCallback.Stub {
		/** The program's services report an attachment's status here (message, attachment, status, progress). */
		@Override
		public void onSyncStatus(long messageId, long attachmentId, int statusCode, int progress) {
			loadAttachmentStatus(messageId, attachmentId, statusCode, progress, null);
		}

		@Override
		public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
										 int progress, String contentUri) {
			// The first callback for an attachment only records its time. Later ones update the
			// request only if more than 1000 ms have passed since the last applied one. For
			// callbacks at 0, 600 and 1200 ms, the first records, 600 is dropped and 1200 is
			// applied.
			Long time = System.currentTimeMillis();
			Long timeLine = attTimeLine.get(attachmentId);
			// 1秒回调一次
			if (timeLine == null) {
				attTimeLine.put(attachmentId, time);
			} else {
				Long interval = time - timeLine;
				if (interval > 1000 ) {
					DownloadDataPool instance = DownloadDataPool.getInstance();
					DownloadRequest req = instance.findProgressRequest(attachmentId);
					EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
					if (req != null) {
						if (LogUtils.isLoggable(TAG, Log.DEBUG)) {
							String statusString;
							// 0: success, 1: in progress
							switch (statusCode) {
								case 0:
									statusString = "Success";
									break;
								case 1:
									statusString = "In progress";
									break;
								default:
									statusString = Integer.toString(statusCode);
									break;
							}
							if (statusCode != 1) {
								LogUtils.d(TAG, ">> Attachment status " + attachmentId + ": " + statusString);
							} else if ((progress >= (req.lastProgress + 10))) {
								LogUtils.d(TAG, ">> Attachment progress %d: %d%%", attachmentId, progress);
							}
						}
						// These fields feed the watchdog, and the fresh lastCallbackTime keeps an
						// active request from counting as stuck.
						req.lastStatusCode = statusCode;
						req.lastProgress = progress;
						req.lastCallbackTime = System.currentTimeMillis();
						// Only in-progress status writes the progress and a state value of 2 back
						// to the attachment row.
						if (attachment != null && statusCode == 1) {
							ContentValues contentValues = new ContentValues();
							contentValues.put("uiDownloadedSize", progress);
							contentValues.put("uiState", 2);
							attachment.update(mContext, contentValues);
						}
					}
					attTimeLine.replace(attachmentId, time);
				}
			}
			// Any status other than 1 and 2 is final. It bypasses the throttle, clears the timing
			// entry and ends the download with the given content URI.
			if (statusCode != 1
					&& statusCode != 2) {
				attTimeLine.remove(attachmentId);
				mDownloader.endDownload(attachmentId, statusCode, contentUri);
			}
		}
	}

	/**
	 * Returns null after onDestroy, which callers must check.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	abstract DownloadRequest findDownloadRequest();
	abstract String getThreadName();
}
