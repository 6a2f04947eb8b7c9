/*
 * Runs one pending POP3 or IMAP mail sync for an account as a queued EmailOperation.
 * performOperation resolves the platform account, then performSync picks the mailboxes: those
 * named in the extras, all syncable mailboxes of the account, or those with pending local updates
 * on an upload request. Each mailbox goes through syncMailbox, which guards it with an
 * OperationKey on the shared executor. Then sync writes the folder's UI status and executeSync
 * runs the protocol sync or sends the outbox. executeSync also keeps first and second
 * authentication-failure flags in the account preferences, records statistics events and reports
 * failures.
 */
package com.android.emailcommon.service.syncpool;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;
import com.google.common.base.Objects;
import com.android.email.NotificationController;
import com.android.email.mail.Sender;
import com.velberia.email.provider.Utilities;
import com.velberia.email.retrofit.NetworkUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.ImapService;
import com.android.email.service.Pop3Service;
import com.velberia.email.service.PopImapCalendarSyncHandler;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.BatterySavingManager;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.MailSendFailHandler;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.velberia.special.NetEasyHandle;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.util.ArrayList;

public class SyncOperation implements EmailOperation{

	public static final String TAG = "EmailSyncOperation";
	private final static String NETEASY_SYNC_LOGIN_ERROR_STR = "#3# [\"NO\", \"LOGIN login error\"]";

	/**
	 * Outcome of one executeSync pass: result is 0 on success, 1 for exception type 33, 2 for
	 * exception type 5 and 5 otherwise, while cause holds the service's result code or the
	 * exception type.
	 */
	static class SyncReport{
		public int result;
		public int cause;
	}
	
	/**
	 * Holds the application context, taken in the constructor, so a queued operation keeps no
	 * reference to a shorter-lived context.
	 */
	private Context context;
	private long accountId;
	private long mailboxId;
	private Bundle syncExtras;
	/**
	 * One SyncResult per operation, so its auth and IO exception counters add up over every
	 * mailbox this operation syncs.
	 */
	private final SyncResult syncResult;
	/**
	 * Hash codes of address and message pairs already uploaded as exceptions by this instance;
	 * created lazily on the first upload.
	 */
	private ArrayList<Integer> sHasUploadException;
	
	public SyncOperation(Context context,long accountId,long mailboxId,Bundle syncExtras){
		syncResult = new SyncResult();
		this.context = context.getApplicationContext();
		this.accountId = accountId;
		this.mailboxId = mailboxId;
		this.syncExtras = syncExtras;
	}
	
	/**
	 * Resets the mailbox's UI sync status first when no network is available, then syncs anyway;
	 * it always returns 0, and errors end up in the mailbox status and statistics instead.
	 */
	@Override
	public int performOperation() {
		if(!NetworkUtils.isNetworkAvailable()) {
		    refreshStatus(context, mailboxId);
		}
		doSync(context,accountId,syncExtras,syncResult);
		return 0;
	}

	/**
	 * Built from the account and mailbox ids, so two operations for the same pair compare as the
	 * same key.
	 */
	@Override
	public OperationKey key() {
		return computeKey(accountId,mailboxId);
	}

    private OperationKey computeKey(long accountId,long mailboxId){
		OperationKey key = new OperationKey(accountId,mailboxId);
		return key;
	}

    /**
     * Returns without syncing when no platform account matches the id. The last sync time is
     * stored only after performSync returns and only for automatic syncs.
     */
    private void doSync(Context context,long accountId,Bundle extras,SyncResult syncResult){
		Account account = Utils.getAccountManagerAccount(context,accountId);
		//NOTE if null Account data is not exists
		if(account == null) {
			return;
		}
		LogUtility.log2File(context, TAG, "popImap doSync extras = " + extras.toString() + ("Account :" + Utils.getDomain(account.name)));
		if(extras.containsKey("callback_method")){
		    KingsoftAgent.onEventHappened("WPSMAIL_B46");
		}
		KingsoftAgent.onEventHappened("WPSMAIL_B2c");
		performSync(context, account, extras, syncResult);
		if(BatterySavingManager.isAutoSync(extras)) {
		    AccountPreferences accountPreferences = AccountPreferences.get(context, account.name);
		    accountPreferences.setLastSyncTime(System.currentTimeMillis());
		}
	}
	
    /**
     * Sets uiSyncStatus to 0 and stamps syncTime on the mailbox row, the same reset sync does in
     * its finally block.
     */
    private void refreshStatus(Context context, long mailboxId) {
		ContentValues cv = new ContentValues();
		cv.put("uiSyncStatus", 0);
        cv.put("syncTime", System.currentTimeMillis());
		Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
        context.getContentResolver().update(uri, cv, null, null);
	}

    /**
     * Decides whether a mailbox's contents are fetched from the server. For IMAP, drafts, outbox
     * and search mailboxes are excluded, as is any mailbox whose flags are exactly 0 or 3; a
     * mailbox with flags 8 of another type qualifies. For POP3 only the inbox qualifies, and any
     * other protocol string yields false.
     */
    private boolean loadsFromServer(Context context, Mailbox mailbox, String protocol) {
		String imap = context.getString(R.string.protocol_legacy_imap);
		String pop3 = context.getString(R.string.protocol_pop3);
		if (imap.equals(protocol)) {
	    	    return (mailbox.mType != Mailbox.TYPE_DRAFTS)
	    		&& (mailbox.mType != Mailbox.TYPE_OUTBOX)
				&& (mailbox.mType != Mailbox.TYPE_SEARCH)
	    		&& (mailbox.mFlags != 3)
	    		&& (mailbox.mFlags != 0);
		} else if (pop3.equals(protocol)) {
	    	    return mailbox.mType == Mailbox.TYPE_INBOX;
		} else {
	    	    return false;
		}
    }

	/**
	 * Wraps executeSync with status bookkeeping. It first reports status 1 through
	 * syncMailboxStatus, then writes uiSyncStatus, runs the sync and reports the final cause and
	 * result. Its finally block always puts uiSyncStatus back to 0 with a fresh syncTime, even
	 * when executeSync throws. Returns early, with no reset, when the mailbox or its provider
	 * account no longer exists.
	 */
	private void sync(Context context, long mailboxId,
	    Bundle extras, SyncResult syncResult, boolean uiRefresh, int deltaMessageCount,
	    boolean isSyncable, boolean isRefresh, Account androidAccount) {
	    final ContentResolver cr = context.getContentResolver();
	    EmailServiceStatus.syncMailboxStatus(cr, extras, mailboxId, 1, 0, 0);
	    boolean callback_sync = false;
	    if (extras.containsKey("callback_method")) {
		callback_sync = true;
	    }

	    final Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
	    if (mailbox == null) {
		return;
	    }

	    final com.android.emailcommon.provider.Account account =
		    com.android.emailcommon.provider.Account.restoreAccountWithId(context, mailbox.mAccountKey);
	    if (account == null) {
		return;
	    }
	    final String protocol = account.getProtocol(context);
	    ContentValues cv = new ContentValues();
	    Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);

	    // The outbox is always processed, other mailboxes only when they load from the server
	    if (mailbox.mType == Mailbox.TYPE_OUTBOX || loadsFromServer(context, mailbox, protocol)) {
		// A system sync is skipped for accounts that never check automatically once the mailbox has been synced
		if (uiRefresh || account.getSyncInterval() != com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER || mailbox.mSyncTime == 0) {
		    // UI status chosen from the extras: with __needRetry__ and a nonzero delta it is 2,
		    // with __needRetry__ alone 1, otherwise 4.
		    int status;

		    boolean needRetry = extras.getBoolean("__needRetry__", false);
		    if (needRetry) {
			if (deltaMessageCount != 0) {
			    status = 2;
			} else {
			    status = 1;
			}
		    } else {
			status = 4;
		    }
		    LogUtils.d(TAG, "update folder[%d] syncStatus into %d", mailboxId, status);
		    cv.put("uiSyncStatus", status);
                    cr.update(uri, cv, null, null);

		    try {
			LogUtils.d("sync_flow", "------pop/imap sync for mailbox %d, account %d start------", mailboxId, account.mId);
			SyncReport report = null;
			// With a bound of one pass, executeSync runs exactly once; the break test ends the
			// loop on result 0 or 2 or when no retry was requested.
			for (int i = 0; i < 1; i++) {
			    report = executeSync(context, mailboxId, extras, syncResult, uiRefresh, deltaMessageCount,
				    isSyncable, isRefresh, callback_sync, mailbox, account, protocol);
			    if (report.result == 0 || report.result == 2 || !needRetry) {
				break;
			    } else {
				LogUtils.d("sync_flow", "mailbox: %d, sync retry... %d ", mailboxId, i + 1);
			    }
			}
			LogUtils.d("sync_flow", "------pop/imap sync for mailbox %d, account %d complete------ ", mailboxId, account.mId);
			EmailServiceStatus.syncMailboxStatus(cr, extras, mailboxId, report.cause, 0, report.result);
		    } finally {
			LogUtils.d(TAG, "update folder[%d] syncStatus into 0", mailboxId);
                    cv.put("uiSyncStatus", 0);
                        cv.put("syncTime", System.currentTimeMillis());
                        uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
                        cr.update(uri, cv, null, null);
			// For an inbox that has never been synced, on an account set never to check, automatic
			// platform sync is switched off after this first sync, so later syncs come only from
			// user refreshes.
			if (mailbox.mType == Mailbox.TYPE_INBOX && mailbox.mSyncTime == 0 && account.getSyncInterval() == com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER) {
			    if (ContentResolver.getSyncAutomatically(androidAccount, EmailContent.AUTHORITY)) {
				ContentResolver.setSyncAutomatically(androidAccount, EmailContent.AUTHORITY, false);
			    }
			}
		    }
		} else {
		    LogUtils.i(TAG, "mailboxes sync called in system sync ,but account is check interval never", new Object[0]);
		}
	    } else {
		// For mailboxes that are not loaded from the server, pending update rows for the mailbox
		// are dropped and status 0 is reported at once.
		cr.delete(EmailContent.Message.UPDATED_CONTENT_URI, "mailboxKey=?", new String[]{Long.toString(mailbox.mId)});
		EmailServiceStatus.syncMailboxStatus(cr, extras, mailboxId, 0, 0, 0);
                cv.put("uiSyncStatus", 0);
                cv.put("syncTime", System.currentTimeMillis());
                cr.update(uri, cv, null, null);
	    }
	}

	/**
	 * Performs one sync or send pass and converts the outcome into a SyncReport rather than
	 * throwing. Success and failure update the two authentication-failure flags in the account
	 * preferences. Its finally block runs the calendar handler on every path, including failures.
	 */
	private SyncReport executeSync(Context context, long mailboxId,
			final Bundle extras, SyncResult syncResult, boolean uiRefresh, int deltaMessageCount,
			boolean isSyncable, boolean isRefresh, boolean callback_sync, Mailbox mailbox,
			com.android.emailcommon.provider.Account account, String protocol) {
		final ContentResolver cr = context.getContentResolver();
		final SyncReport report = new SyncReport();
        AccountPreferences accountPreferences = AccountPreferences.get(context, account.getEmailAddress());
        NotificationController notificationController = NotificationController.getInstance(context);
        // Any protocol other than IMAP is synced through the POP3 service here, since
        // loadsFromServer has already limited non-outbox mailboxes to IMAP or POP3.
        boolean isImap = protocol.equals(context.getString(R.string.protocol_legacy_imap));
		try {
			int syncResultCode = 0;
			// The outbox is sent with isRefresh as the user-request flag instead of being synced;
			// syncMailbox always passes false.
			if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
		    	    sendMailImpl(context, account.mId, isRefresh);
                        ToastDataSource.checkOutboxWhenSend(account.getId());
			} else {
			    // A delta of zero means a normal sync rather than loading more. Messages with a
			    // timestamp before the lookback end time are deleted first, and the notify
			    // parameters on the URI name the mailbox and account.
			    if (deltaMessageCount == 0) {
                    // Remove local messages older than the sync lookback window
                    long timeLimit = Utility.getSyncLookbackEndTime(account.mSyncLookback);
                    Uri outMessageUri = EmailContent.Message.CONTENT_URI.buildUpon()
                            .appendQueryParameter("notifyMailboxID",String.valueOf(mailboxId))
                            .appendQueryParameter("notifyAccountID", String.valueOf(account.mId))
                            .build();
                    cr.delete(outMessageUri,
                            "accountKey=? and mailboxKey=? and timeStamp<?",
                            new String[] { Long.toString(account.mId), Long.toString(mailboxId),
                                    Long.toString(timeLimit), });
                   ToastHelper.sendToastBarStatusBroadcast(true, 208, account.mId);
			    }
			    if (isImap) {
				syncResultCode = ImapService.synchronizeMailboxSynchronous(context, account, mailbox, deltaMessageCount != 0, uiRefresh);
			    } else {
				syncResultCode = Pop3Service.synchronizeMailboxSynchronous(context, account, mailbox, deltaMessageCount);
			    }
                            // 统计二次登陆失败问题
                        if (callback_sync) {
                            KingsoftAgent.onEventHappened("WPSMAIL_B47");
                        }
                        // A success resets the failure counting: after a second failure both flags
                        // are cleared, after a first failure only the first flag is cleared, and a
                        // clean success just records its event.
                        if (accountPreferences.getSecondAuthenticationFailed()) {
                            if (isImap) {
                                KingsoftAgent.onEventHappened("WPSMAIL_B36", account.getEmailAddress());
                            } else {
                                KingsoftAgent.onEventHappened("WPSMAIL_B39", account.getEmailAddress());
                            }
                            setSyncSuccess(accountPreferences);
                        } else { // 判断是一次登陆还是一次失败后的成功了
				if (accountPreferences.getFirstAuthenticationFailed()) {
                                if (isImap) {
                                    KingsoftAgent.onEventHappened("WPSMAIL_B23", account.getEmailAddress());
                                } else {
                                    KingsoftAgent.onEventHappened("WPSMAIL_B29", account.getEmailAddress());
                                }
                                accountPreferences.setFirstAuthenticationFailed(false);
                                        } else {
                                if (isImap) {
                                    KingsoftAgent.onEventHappened("WPSMAIL_B20", account.getEmailAddress());
                                } else {
                                    KingsoftAgent.onEventHappened("WPSMAIL_B26", account.getEmailAddress());
                                }
                            }
                        }
                            // Any successful sync removes a shown login-failed notification and
                            // clears the stored authentication-failed status.
                            notificationController.cancelLoginFailedNotification(account.mId);
                            accountPreferences.setAuthenticationFailedStatus(false);
			}
			report.cause = syncResultCode;
			report.result = 0;
		} catch (MessagingException e) {
		    report.cause = e.getExceptionType();
		    switch (report.cause) {
			// Exception type 5 is handled as an authentication failure and moves a three-step
			// counter. With neither flag set, the first flag is set. With the first flag set, the
			// second flag is set. With the second flag set, the login-failed notification is
			// shown, the failed status is stored and both flags are cleared. So a third
			// consecutive failure notifies, and a fourth starts the count again.
			case 5:
			    report.result = 2;
			    syncResult.stats.numAuthExceptions += 1;
                // 统计二次登陆失败问题
                if (callback_sync) {
                    KingsoftAgent.onEventHappened("WPSMAIL_B48");
                }
                if (accountPreferences.getSecondAuthenticationFailed()) {
                    LogUtils.d("authentication failed isImap:" + isImap + ",cause:"
                            + e.getMessage());
                    notificationController.showLoginFailedNotification(account.mId);
                    accountPreferences.setAuthenticationFailedStatus(true);
                    if (isImap) {
                        KingsoftAgent.onEventHappened("WPSMAIL_B37", account.getEmailAddress());
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_B3a", account.getEmailAddress());
                    }
                    setSyncSuccess(accountPreferences);
                } else { // 判断是一次登陆还是一次重新登陆
                    if (accountPreferences.getFirstAuthenticationFailed()) {
                        if (isImap) {
                            KingsoftAgent.onEventHappened("WPSMAIL_B24", account.getEmailAddress());
                        } else {
                            KingsoftAgent.onEventHappened("WPSMAIL_B2a", account.getEmailAddress());
                        }
                        accountPreferences.setSecondAuthenticationFailed(true);
                    } else {
                        accountPreferences.setFirstAuthenticationFailed(true);
                        if (isImap) {
                            KingsoftAgent.onEventHappened("WPSMAIL_B21", account.getEmailAddress());
                        } else {
                            KingsoftAgent.onEventHappened("WPSMAIL_B27", account.getEmailAddress());
                        }
                    }
                }
                    // Login error reported for NetEase accounts
                    if(NETEASY_SYNC_LOGIN_ERROR_STR.equalsIgnoreCase(e.getMessage())){
                    if(NetEasyHandle.fromNetEasy(account.getEmailAddress())){
                        KingsoftAgent.onEventHappened("WPSMAIL_B1F");
                    }
                }
                // Deduplicates uploads by a hash of address and message, so repeating the same
                // failure in this operation uploads one report; two different pairs with equal
                // hashes would also count as one.
                int hashCode = Objects.hashCode(account.getEmailAddress(),e.getMessage());
                if(sHasUploadException == null || !sHasUploadException.contains(hashCode)) {
                    ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_05",
                            e.getExceptionType(),e.getMessage(), LogUtils.getStackTraceString(e),
                            account.getEmailAddress(),"other sync");
                    if(sHasUploadException == null) {
                        sHasUploadException = new ArrayList<Integer>();
                    }
                    sHasUploadException.add(hashCode);
                }
			    break;
			// Exception type 33 counts as an IO failure, and its flag handling matches the success
			// path: the second flag clears both, the first flag clears only itself.
			case 33:
			    report.result = 1;
			    syncResult.stats.numIoExceptions += 1;
                if (accountPreferences.getSecondAuthenticationFailed()) {
                    if (isImap) {
                        KingsoftAgent.onEventHappened("WPSMAIL_B38", account.getEmailAddress());
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_B3b", account.getEmailAddress());
                    }
                    setSyncSuccess(accountPreferences);
                } else if (accountPreferences.getFirstAuthenticationFailed()) {
                    if (isImap) {
                        KingsoftAgent.onEventHappened("WPSMAIL_B25", account.getEmailAddress());
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_B2b", account.getEmailAddress());
                    }
                    accountPreferences.setFirstAuthenticationFailed(false);
                } else {
                    if (isImap) {
                        KingsoftAgent.onEventHappened("WPSMAIL_B22", account.getEmailAddress());
                    } else {
                        KingsoftAgent.onEventHappened("WPSMAIL_B28", account.getEmailAddress());
                    }
                }
			    break;
			default:
			    report.result = 5;
			    if (callback_sync) {
                    KingsoftAgent.onEventHappened("WPSMAIL_B48");
                }
                if (isImap) {
                    KingsoftAgent.onEventHappened("WPSMAIL_B34", account.getEmailAddress());
                } else {
                    KingsoftAgent.onEventHappened("WPSMAIL_B35", account.getEmailAddress());
		}
		    }

		String prefix ;
		if(Utilities.isAppOnForeground()){
		     prefix = "autofd";
		} else {
		    prefix = "autobg";
		}
				
		String scene = null;
				
		// The scene is "manually" when a retry was requested, otherwise autofd or autobg depending
		// on whether the app is in the foreground.
		if (extras.getBoolean("__needRetry__", false)) {
		    scene = "manually";
		} else {
		    scene = prefix;
		}

        // Falls back to the cause's message when the exception's own message is null or empty, so
        // the log and event carry a reason where one exists.
        String sendErrorMessage = e.getMessage();
        if (TextUtils.isEmpty(sendErrorMessage)) {
            Throwable cause = e.getCause();
            if (cause != null) {
                sendErrorMessage = cause.getMessage();
            }
        }
        LogUtils.d(TAG, "sync fail on imap/pop3 domain:%1$s, reason:%2$s", account.getDomain(),sendErrorMessage);
        
        // NOTE Report the error only if authentication status has not be set.
        if (!accountPreferences.getAuthenticationFailedStatus()) {
            KsoStatProxy statProxy = KsoStatProxy.getInstance();
            MailStatusEvent event = new MailStatusEvent(
                    EventId.emptyString, "fail",
                    "sync", sendErrorMessage, account.getDomain(),
                    account.getProtocol(context), scene,
                    String.valueOf(report.cause), String.valueOf(account.getId()));
            statProxy.onEventHappened(event);
        }
		}finally{
	    	PopImapCalendarSyncHandler.addNotParsedEventToSystemCalendar(context, account.mId, mailboxId);
	    }
		return report;
	}
        private void setSyncSuccess(AccountPreferences accountPreferences) {
            accountPreferences.setSecondAuthenticationFailed(false);
            accountPreferences.setFirstAuthenticationFailed(false);
    }

	/**
	 * Finds the provider account whose email address equals the platform account name and
	 * dispatches mailbox syncs for it. Without the upload extra it syncs the listed mailboxes or,
	 * when none are listed, every mailbox returned for sync. With the upload extra it syncs only
	 * mailboxes that own updated messages. Any exception is printed and swallowed, and the account
	 * cursor is closed in every case.
	 */
	private void performSync(Context context, Account account,
	    Bundle extras, SyncResult syncResult) {
	    final ContentResolver cr = context.getContentResolver();
	    Cursor c = null;
	    try{
			c = cr.query(com.android.emailcommon.provider.Account.CONTENT_URI,
					com.android.emailcommon.provider.Account.CONTENT_PROJECTION,
					"emailAddress=?", new String[]{account.name}, null);
			if (c != null && c.moveToNext()) {
					com.android.emailcommon.provider.Account jbAccount = new com.android.emailcommon.provider.Account();
					jbAccount.restore(c);
	
					boolean isUpload = extras.getBoolean("upload", false);
					if(!isUpload){
						// Any non-empty extras refresh the folder list before the mailboxes are
						// synced.
						if(!extras.isEmpty()){
						    EmailServiceUtils.getServiceForAccount(context, jbAccount.mId).updateFolderList(jbAccount.mId);
						}
						long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(extras);
						if (mailboxIds == null || mailboxIds.length == 0) {
						    // No mailboxes requested, sync all mailboxes of the account
						    Cursor mailboxCursor = null;
						    try {
							mailboxCursor = Mailbox.getMailboxIdsForSync(context.getContentResolver(), jbAccount.mId);
							if (mailboxCursor != null) {
							    // The array is sized from the cursor count and filled in cursor
							    // order; column 0 holds the mailbox id.
							    mailboxIds = new long[mailboxCursor.getCount()];
							    int index = 0;
							    while (mailboxCursor.moveToNext()) {
								mailboxIds[index] = mailboxCursor.getLong(0);
								index++;
							    }
							}
						    } finally {
							if (mailboxCursor != null) {
							    mailboxCursor.close();
							}
						    }
						}
						if (mailboxIds != null) {
						    // A sync counts as manual only when it is expedited and not push-only;
						    // for example, expedited true with __push_only__ true gives false.
						    boolean isManual = extras.getBoolean("expedited", false);
							if (extras.getBoolean("__push_only__", false)) {
							    isManual = false;
							}
						    int delta = extras.getInt("__deltaMessageCount__", 0);
						    LogUtils.d(TAG, "loadMore: %b", delta != 0);
						    for (long mailboxId: mailboxIds) {
						    	syncMailbox(context, account, extras, syncResult, mailboxId, isManual, delta);
						    }
						}
					} else {
						LogUtils.i(TAG, "Upload sync request", new Object[0]);
						Cursor updates =
                                cr.query(EmailContent.Message.UPDATED_CONTENT_URI,
									new String[]{"mailboxKey"}, "accountKey=?",
									new String[]{Long.toString(jbAccount.mId)}, null);
						try {
							// Mailbox keys are collected without duplicates, so three updated
							// messages in one mailbox cause one sync, each with uiRefresh false
							// and delta 0.
							ArrayList<Long> mailboxes = new ArrayList<Long>();
							if (updates != null) {
								if (updates.getCount() == 0) {
									// Returning here still runs both finally blocks, which close
									// the update cursor and the account cursor.
									return;
								}
								while (updates.moveToNext()) {
									Long mailboxKey = updates.getLong(0);
									if (!mailboxes.contains(mailboxKey)) {
										mailboxes.add(mailboxKey);
									}
								}
							} else {
								return;
							}

							for (Long mailboxKey: mailboxes) {
								syncMailbox(context, account, extras, syncResult, mailboxKey, false, 0);
							}
						} finally {
							if (updates != null) {
								updates.close();
							}
						}
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
		    if(c!=null) c.close();
		}
	}

/**
 * Runs sync for the mailbox only when the executor's doingOperation reports false for this account
 * and mailbox key. doneOperation is always called in the finally block afterwards, so a failing
 * sync does not leave the key held. The key uses the operation's own account id, not the platform
 * account passed in.
 */
private void syncMailbox(Context context, Account account,
		Bundle extras, SyncResult syncResult, long mailboxId, boolean uiRefresh,
		int deltaMessageCount){
	    OperationKey key = computeKey(accountId, mailboxId);
	    EmailOperationExecutor executor = EmailOperationExecutor.getInstance();
	    if(!executor.doingOperation(key, true)){
		try{
		    // Extras that are empty mark the sync as syncable.
		    boolean isSyncable = extras.isEmpty();
		    sync(context, mailboxId, extras, syncResult, uiRefresh, deltaMessageCount,
			    isSyncable, false, account);
		}finally{
		    executor.doneOperation(key);
		}
	    }
}

	/**
	 * Sends every outbox message whose syncServerId is null or whose integer value is below 3. A
	 * sent message's cached attachment files are removed, then the message is either deleted, when
	 * the account has no sent mailbox, or moved to the sent mailbox with some flag bits cleared
	 * and syncServerId nulled. Authentication failures show a login notification instead of
	 * propagating, and other MessagingExceptions are rethrown to executeSync.
	 */
	public void sendMailImpl(Context context, long accountId, boolean userRequest) throws MessagingException {
		final com.android.emailcommon.provider.Account account =
				com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
		if (account == null) {
		    return;
		}
		TrafficStats.setThreadStatsTag(TrafficFlags.getSmtpFlags(context, account));
        NotificationController nc = NotificationController.getInstance(context);
		// Outbox of this account
		long outboxId = Mailbox.findMailboxOfType(context, account.mId, Mailbox.TYPE_OUTBOX);

		// Returns without sending when the account has no outbox, reported as -1.
		if (outboxId == -1L) {
		    return;
		}
		final ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(EmailContent.Message.CONTENT_URI,
				EmailContent.Message.ID_COLUMN_PROJECTION,
				"mailboxKey=? and (syncServerId is null or CAST(syncServerId AS integer)<3)",
				new String[] {Long.toString(outboxId)}, null);
		if(cursor != null){
		    try{
			if(cursor.getCount() > 0){
			    Sender sender = Sender.getInstance(context, account);
			    // Sent mailbox of this account
			    Mailbox sent = Mailbox.restoreMailboxOfType(context, accountId, Mailbox.TYPE_SENT);
			    // The same ContentValues is reused for every message: mailboxKey stays fixed at
			    // the sent mailbox, and flags are removed at the top of each pass so a value from
			    // the previous message is never written.
			    ContentValues cv = new ContentValues();
			    if (sent != null) {
				cv.put("mailboxKey", sent.mId);
			    }
			    while(cursor.moveToNext()){
				long sendMessageId = 0;
				cv.remove("flags");
				try{
				    long messageId = cursor.getLong(0);
				    sendMessageId = messageId;
				    // A message with unloaded attachments is skipped and stays in the outbox for a
				    // later pass.
				    if (AttachmentUtilities.hasUnloadedAttachments(context, messageId)) {
				    // Don't send messages with unloaded attachments
				    continue;
				    }
				    sender.sendMessage(messageId);
				} catch (MessagingException me) {
			            // When the handler reports that it has shown the send error, the remaining
			            // messages are not sent; otherwise the loop moves on to the next message
			            // and the failed one stays in the outbox.
			            Boolean showSuccess = MailSendFailHandler.showSmtpSendError(context, account, outboxId, sendMessageId, me, nc);
			            if (!showSuccess) {
			                continue;
			            }
			            // The failure has been shown, stop sending the remaining messages
			            break;
				}
			    Uri syncedMessage = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, sendMessageId);
			    AttachmentUtilities.deleteAllCachedAttachmentFiles(context, sendMessageId);
			    // Without a sent mailbox the sent message is deleted from the outbox.
			    if (sent == null) {
				cr.delete(syncedMessage, null, null);
				continue;
			    }
				EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, sendMessageId);
				// When flag bit value 2 is set, all of the message's attachment files are deleted
				// as well as the cached ones.
				if((msg.mFlags & 2) != 0)//Delete all attachments when mail has sent
				{
					AttachmentUtilities.deleteAllAttachmentFiles(context, account.mId, sendMessageId);
				}
			    // The mask clears the bits in 0x300003 and keeps every other flag, and
			    // syncServerId is nulled so the moved message no longer matches the outbox query.
			    cv.put("flags", msg.mFlags & ~0x300003);
			    cv.putNull("syncServerId");
			    cr.update(syncedMessage, cv, null, null);
			    msg.mMailboxKey = sent.mId;
			    }
			}
		    } catch (MessagingException me) {
			// Only authentication failures stop here; they show the login-failed notification and
			// store the failed status so executeSync's failure event is suppressed, and any other
			// MessagingException goes up to executeSync.
			if (!(me instanceof AuthenticationFailedException)) {
			    throw me;
			}
			LogUtils.d("send email authentication failed cause:" + me.getMessage());
			nc.showLoginFailedNotification(account.mId);
			AccountPreferences.get(context, account.getEmailAddress()).setAuthenticationFailedStatus(true);
		    }finally{
			if(cursor != null) cursor.close();
		    }
		}
	}
}
