/*
 * Runs one sync pass for a single mailbox of an Exchange ActiveSync account, as a pool operation
 * keyed by account and mailbox id. performOperation first pushes pending moves and then deletions
 * to the server unless the account still has an initial sync key, and stops early on a fatal
 * result. It then calls syncOneMailBox, which loads the mailbox and runs syncMailbox. syncMailbox
 * skips mailboxes that must not be synced and hands the rest to the outbox handler or to a
 * type-specific EasSyncHandler, after which the outcome is turned into statistics, notifications
 * and account flag changes. Flag bits that handleFatal sets on a failure are cleared by the next
 * successful sync.
 */
package com.velberia.exchange.eas;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.service.syncpool.EmailOperation;
import com.android.emailcommon.service.syncpool.OperationKey;
import com.android.email.NotificationController;
import com.android.email.NotificationControllerCreatorHolder;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.SyncResultBean;
import com.velberia.email.provider.Utilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.velberia.emailcommon.utility.Utility;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.eas.EasDeleteSync;
import com.android.exchange.eas.EasOperation;
import com.velberia.exchange.service.EasCalendarSyncHandler;
import com.velberia.exchange.service.EasContactsSyncHandler;
import com.velberia.exchange.service.EasMailboxSyncHandler;
import com.velberia.exchange.service.EasOutboxSyncHandler;
import com.velberia.exchange.service.EasSyncHandler;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Upsyncs pending changes of an EAS account and then syncs a single mailbox.
 */
public class EasOneSyncOperation extends EasOperation implements
		EmailOperation {
	private final static String TAG = "EasOneSyncOperation";

	private final Account mAccount;
	/**
	 * Sync arguments from the caller; a "callback_method" key in it turns on status reporting
	 * through EmailServiceStatus.
	 */
	final Bundle mSyncExtras;
	/**
	 * Collects error counts only from the move upsync in performOperation; syncMailbox declares
	 * its own local SyncResult and SyncResultBean and does not touch this field.
	 */
	private final SyncResult syncResult = new SyncResult(); // for tracking Eas
															// sync errors
	private long mMailboxId = -1;
	/**
	 * Used both as the success code and as the uiSyncStatus value that marks a mailbox sync as
	 * finished and stamps syncTime.
	 */
	private static final int RESULT_SUCCESS = 0;
	/**
	 * When false, the sync is filtered by mAuthsToSync and the mailbox is marked with status 4
	 * instead of 1 before syncing.
	 */
	private boolean isManual;
	
	/**
	 * A null set lets a non-manual sync go through for every authority; it is ignored for manual
	 * syncs.
	 */
	private Set<String> mAuthsToSync = null;
	/**
	 * Basic constructor.
	 *
	 * @param context the caller's context, required
	 * @param account the Account to be synced
	 * @param extras a Bundle containing the sync arguments
	 * @param mailboxId the id of the mailbox to be synced
	 * @param authsToSync the authorities allowed for a non-manual sync, or null for all
	 * @param isManual whether the sync was started by the user
	 */
	public EasOneSyncOperation(Context context, Account account,
			Bundle extras, long mailboxId, Set<String> authsToSync,
			boolean isManual) {
		super(context, account);
		mSyncExtras = extras;
		mAccount = account;
		mMailboxId = mailboxId;
		mAuthsToSync = authsToSync;
		this.isManual = isManual;
	}

	/**
	 * performOperation is overridden and does its work through helper classes, so this request
	 * hook and the two below only log an error and return null or 0.
	 */
	@Override
	protected String getCommand() {
		LogUtils.e(TAG,
				"unexpected call to EasFullSyncOperation.getCommand");
		return null;
	}

	@Override
	protected byte[] getRequestBody() throws IOException {
		LogUtils.e(TAG,
				"unexpected call to EasFullSyncOperation.getRequestEntity");
		return null;
	}

	@Override
	protected int handleResponse(EasResponse response)
			throws IOException, CommandStatusException {
		LogUtils.e(TAG,
				"unexpected call to EasFullSyncOperation.handleResponse");
		return 0;
	}

	@Override
	public int performOperation() {
		LogUtils.i(TAG,
				"EasOneSyncOperation performOperation mailboxIds is %d, Manual = %s", mMailboxId, isManual);
		String syncKey = mAccount.mSyncKey;
		boolean isInitialSync = EmailContent.isInitialSyncKey(syncKey);
		// The same flag is passed down so that syncMailbox reports start and end status and the
		// fatal and success paths send extra statistics events.
		boolean isAuthenOperation = mSyncExtras.containsKey("callback_method");

		/**
		 * Do not upSync data on initial sync
		 */
		if (!isInitialSync) {
			// Moves are pushed before deletions, and each fatal result returns at once, so the
			// mailbox is not synced after a failed upsync.
			EasMoveItems move;
			move = new EasMoveItems(mContext, mAccount);
			int res = move.upsyncMovedMessages(syncResult);
			if (isFatal(res)) {
				LogUtils.i(TAG,
						"Fatal result %d on MoveItems", res);
				return res;
			}

			EasDeleteSync sync = new EasDeleteSync(mContext, mAccount);
			res = sync.upsyncDeletedMessages(!isManual);
			if (isFatal(res)) {
				LogUtils.i(TAG, "Fatal result %d on upsync", res);
				return res;
			}

		}

		// Reached on an initial sync key without any upsync, or after both upsyncs returned
		// non-fatal results.
		int result = syncOneMailBox(mMailboxId, isAuthenOperation);
		return result;
	}

	@Override
	public OperationKey key() {
		// Pairs the account id with the mailbox id given to the constructor, so two operations on
		// the same account but different mailboxes get different keys.
		return new OperationKey(getAccountId(), mMailboxId);
	}

	/**
	 * Syncs one mailbox and reports and handles the result.
	 * 
	 * @param mailboxId
	 *            the id of the mailbox to be synced
	 * @param isAuthenOperation
	 *            whether the sync status is reported back to the caller
	 */
	private int syncOneMailBox(long mailboxId, boolean isAuthenOperation) {
		LogUtils.d("sync_flow", "------syncOneMailBox for mailbox %d, account %d start------",
				mailboxId, mAccount.mId);

		// May be null when the id matches no row; syncMailbox then returns a -13 result, and the
		// final status update below is skipped.
		Mailbox concreteMailbox = Mailbox.restoreMailboxWithId(mContext,
				mailboxId);

		SyncResultBean result;
		result = syncMailbox(concreteMailbox, isAuthenOperation);
		int nRet = result.getResult();
		LogUtils.d("sync_flow", "------exchange sync for mailbox %d, account %d complete------ ",
				mailboxId, mAccount.mId);
		if (isFatal(nRet)) {
			LogUtils.d(
					"EasOneSyncOperation",
					"sync fail on eas domain:%1$s, reason:%2$s",
					mAccount.getDomain(), result.toString());
			handleFatal(result);
			// The failure statistics are skipped when the result is flagged as a device lock;
			// handleFatal has already run for it either way.
			if (!result.isMiDeviceLock()) {
				KingsoftAgent.onEventHappened("WPSMAIL_B30", mAccount.getEmailAddress());
				if (isAuthenOperation) {
					KingsoftAgent.onEventHappened("WPSMAIL_B48");
				}
				// A non-manual sync is labelled by whether the app was in the foreground when it
				// failed.
				String netStat = Utilities.isAppOnForeground() ? "autofd"
						: "autobg";
				KsoStatProxy ksoStatProxy = KsoStatProxy.getInstance();
				MailStatusEvent event1 = new MailStatusEvent(
						EventId.emptyString, "fail",
						"sync", result.toString(),
						mAccount.getDomain(),
						mAccount.getProtocol(mContext), isManual ? "manually"
								: netStat, String.valueOf(result.getType()),
						String.valueOf(mAccount.getId()));
				ksoStatProxy.onEventHappened(event1);
			}
		} else {
			NotificationController.cancelClientCertErrorNotification(mAccount.mId);
			KingsoftAgent.onEventHappened("WPSMAIL_B2E", mAccount.getEmailAddress());
			if (isAuthenOperation) {
				KingsoftAgent.onEventHappened("WPSMAIL_B47");
			}
			// 重新登录后更新数据库
			if ((mAccount.mFlags & 0x10000) == 0x10000) {
				mAccount.mFlags &= ~0x10000;
				// The whole account row is rewritten from the in-memory Account, so the cleared
				// 0x10000 bit is stored along with every other field.
				ContentValues values = AccountSettingsUtils.getAccountContentValues(mAccount);
				mAccount.update(mContext, values);
				ToastHelper.sendToastBarStatusBroadcast(true, 64, mAccount.mId);
			} else if ((mAccount.mFlags & 0x20000) == 0x20000) {
				mAccount.mFlags &= ~0x20000;
				mAccount.updateFlagToDB(mContext);
				ToastHelper.sendToastBarStatusBroadcast(true, 49, mAccount.mId);
			}
		}
		// Mark the mailbox sync as finished
		if (concreteMailbox != null) updateMailbox(concreteMailbox, RESULT_SUCCESS);

		return nRet;
	}

	/**
	 * Only codes -7, -8 and -100 get handling here; any other fatal code is left to the caller's
	 * logging and statistics.
	 */
	private void handleFatal(SyncResultBean result) {
		int code = result.getResult();
		if (code == -7) {
			LogUtils.i("EASSYNC",
			          "AuthenticationFailedException is " + result.toString());
			KingsoftAgent.onEventHappened("WPSMAIL_B2F",
			        mAccount.getEmailAddress());
			NotificationControllerCreatorHolder
			        .getNotificationController(mContext)
			        .showLoginFailedNotification(
			                mAccount.mId);
			// Sets the bit that the success path in syncOneMailBox checks, clears and answers with
			// toast status 64 once a later sync works.
			mAccount.mFlags |= 0x10000;
			ContentValues values = AccountSettingsUtils.getAccountContentValues(mAccount);
			mAccount.update(mContext, values);
		} else if (code == -8) {
			NotificationControllerCreatorHolder.getNotificationController(mContext)
					.showClientCertErrorNotification(mAccount.mId);
			LogUtils.e(TAG, "certificate_validation_error :" + result.toString());
		} else if (code == -100) {
			// Unlike the -7 branch, only the flags are stored; the next successful sync clears
			// this bit and sends toast status 49 with true instead of false.
			mAccount.mFlags |= 0x20000;
			mAccount.updateFlagToDB(mContext);
			ToastHelper.sendToastBarStatusBroadcast(false, 49, mAccount.getId());
			LogUtils.e(TAG, "device_lock error:" + result.toString());
		}
	}

	/**
	 * Syncs the given mailbox, skipping mailboxes that must not be synced.
	 * 
	 * @param concreteMailbox
	 *            the mailbox to be synced, may be null
	 * @param isAuthenOperation
	 *            whether the sync status is reported back to the caller
	 */
	private SyncResultBean syncMailbox(Mailbox concreteMailbox,
			boolean isAuthenOperation) {
		// The platform account is named by the email address, which is what AccountPreferences and
		// the calendar wipe look up later.
		android.accounts.Account androidAccount = new android.accounts.Account(
				mAccount.mEmailAddress, "com.android.exchange");
		SyncResult result = new SyncResult();
		SyncResultBean syncResult = null;
		// Checks run in a fixed order: missing mailbox, wrong account, authority filter, drafts,
		// permissions, deleted contacts folder, non-syncable folder. Skipped mailboxes return
		// before the status update and the try block, so they are never marked as syncing.
		if (concreteMailbox == null) {
			LogUtils.d(TAG, "Could not load folder ");
			return new SyncResultBean(-13,
					SyncResultBean.NO_MAILBOX);
		}

		if (concreteMailbox.mAccountKey != mAccount.mId) {
			LogUtils.e(TAG, "Mailbox does not match account: mailbox "
					+ mAccount.mId + "," + concreteMailbox.mAccountKey);
			return new SyncResultBean(-13,
					SyncResultBean.ACCOUNT_KEY_MISMATCH);
		}

		// For example, a background sync limited to the mail authority returns 0 for a calendar
		// mailbox without contacting the server.
		if (!isManual) {
			if (mAuthsToSync != null) {
				if (!mAuthsToSync.contains(Mailbox
						.getAuthority(concreteMailbox.mType))) {
					return new SyncResultBean(0);
				}
			}
		}

		// Drafts folder
		if (concreteMailbox.mType == Mailbox.TYPE_DRAFTS) {
			LogUtils.d(TAG, "Skipping sync of DRAFTS folder");
			return new SyncResultBean(0);
		}

		// checkPermission returns true when a contacts or calendar sync must be skipped, and may
		// wipe local data before deciding.
		if (checkPermission(concreteMailbox, androidAccount))
			return new SyncResultBean(0);

		if (isContactMailboxDeleted(concreteMailbox)) {
			LogUtils.i("CONTACTS", "contact mailbox is deleted, ignore contact sync.");
			return new SyncResultBean(0);
		}

		// 4 is the outbox
		if (concreteMailbox.mType != Mailbox.TYPE_OUTBOX
				&& !concreteMailbox.isSyncable()) {
			LogUtils.d(TAG,
					"Skipping sync of non syncable folder");
			return new SyncResultBean();
		}

		// Marks the mailbox as syncing before any network work; syncOneMailBox sets it back to
		// RESULT_SUCCESS when the pass ends.
		updateMailbox(
				concreteMailbox,
				isManual ? 1 : 4);
		// The finally block runs on every exit from this try, including the early outbox return
		// and the SQLiteException return, so a caller waiting on status always gets an end report.
		try {
			if (concreteMailbox.mType == Mailbox.TYPE_OUTBOX) {
				// 特殊的发件箱
				syncOutbox(concreteMailbox);

				// The outbox always yields 0 here whatever the outbox handler did, and it skips
				// the body download below.
				ToastDataSource.checkOutboxWhenSend(concreteMailbox.mAccountKey);
				return new SyncResultBean(0);
			} else {
				if (isAuthenOperation) {
					EmailServiceStatus
					        .syncMailboxStatus(mContext
					                .getContentResolver(), mSyncExtras,
					                concreteMailbox.mId,
					                1,
					                0, 0);
				}
				// The handler writes its error counts into the local result, which the finally
				// block turns into the UI status.
				EasSyncHandler handler = EasSyncHandler.getEasSyncHandler(
						mContext, mContext.getContentResolver(),
						androidAccount, mAccount, concreteMailbox, mSyncExtras,
						result);
				if (handler != null) {
					// The handler was built from these same Account and Mailbox objects, so
					// lookback changes made inside syncInBox are on the objects it holds.
					syncResult = syncInBox(mAccount, concreteMailbox,
							handler, result);
					// After a Sent folder sync, local rows that still lack a server id are
					// deleted; the query parameters tell the provider which mailbox, account and
					// chat view to notify.
					if (concreteMailbox.mType == Mailbox.TYPE_SENT) {
						// Remove messages of this mailbox that have no server id
						String selection = "mailboxKey=" + concreteMailbox.mId
								+ " and (syncServerId is null or syncServerId='')";
						Uri uri = EmailContent.Message.CONTENT_URI.buildUpon()
								.appendQueryParameter("notifyMailboxID", String.valueOf(concreteMailbox.mId))
								.appendQueryParameter("notifyAccountID", String.valueOf(mAccount.mId))
								.appendQueryParameter("notifyChatKey", "true")
								.build();
						mContext.getContentResolver().delete(uri, selection, null);
					}
					LogUtils.i("EASSYNC", "EmailSyncAdapterService syncMailbox :"
							+ syncResult.getResult());
				} else {
					// No handler exists for this mailbox type, so a default result is returned
					// without a sync.
					syncResult = new SyncResultBean();
				}
			}
		} catch(SQLiteException e) {
			e.printStackTrace();
			LogUtils.i("EASSYNC", "EmailSyncAdapterService syncMailbox error :" + e.getMessage());
			return new SyncResultBean(-13, SyncResultBean.SQL_EXCEPTION, e.getMessage());
		} finally {
			if (isAuthenOperation) {
				// Translation uses the platform SyncResult counters, not the SyncResultBean, so
				// the UI status can differ from the returned code.
				int uiResult = translateSyncResultToUiResult(result);
				EmailServiceStatus.syncMailboxStatus(mContext
				        .getContentResolver(), mSyncExtras,
				        concreteMailbox.mId,
				        0, 0,
				        uiResult);
			}
		}
		String account = androidAccount.name;
		AccountPreferences preferences = AccountPreferences.get(mContext,
				account);
		// Body download runs only on the non-outbox path without an SQLiteException, and only when
		// the preferred body load type is 3 or 4.
		int downloadLoadType = preferences.getRealBodyLoadType(4);
		if (downloadLoadType == 4 || downloadLoadType == 3) {
				Utility.downloadMessageBody(mContext, mAccount, concreteMailbox);
		}
		return syncResult;
	}

	/**
	 * Returns true to skip the sync. doWipeCheck runs first for contacts and calendar mailboxes
	 * even when the app op is ignored, so a permission change is recorded in every case.
	 */
	private boolean checkPermission(Mailbox concreteMailbox,
			android.accounts.Account androidAccount) {
		// Contacts mailbox
		if (concreteMailbox.mType == Mailbox.TYPE_CONTACTS) {
			doWipeCheck(concreteMailbox, androidAccount);
			// An ignored app op skips the sync quietly, with no notification.
			if (PermissionUtil.checkWriteContactsOpIgnored(mContext)) {
				LogUtils.i("CONTACTS", "ignore contact sync.");
				return true;
			} else {
				List<String> permissions = new ArrayList<>();
				if (!PermissionUtil.checkPermissionBackground(mContext, Manifest.permission.WRITE_CONTACTS)) {
					permissions.add(Manifest.permission.WRITE_CONTACTS);
				}

				if (!PermissionUtil.checkPermissionBackground(mContext, Manifest.permission.READ_CONTACTS)) {
					permissions.add(Manifest.permission.READ_CONTACTS);
				}

				// The notification opens the system permission screen; request code 1 keeps this
				// PendingIntent apart from the calendar one, which uses 2, and FLAG_UPDATE_CURRENT
				// refreshes an existing one.
				if (permissions.size() > 0) {
					//生成intent,点击后跳转到权限管理列表;
					PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
							1,
							Utils.intentToAndroidSecurity(),
							PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE);

					String title = mContext.getResources().getString(R.string.sync_contacts_fail_per_title);
					String content = mContext.getResources().getString(R.string.sync_contacts_fail_per_content);
					PermissionUtil.sendPermissionNotification(mContext, pendingIntent, title, content);

					LogUtils.i("CONTACTS", "ignore contact sync.");
					return true;
				}
			}
		}
		// Calendar mailbox
		if (concreteMailbox.mType == Mailbox.TYPE_CALENDAR) {
			doWipeCheck(concreteMailbox, androidAccount);
			if (PermissionUtil.checkWriteCalendarOpIgnored(mContext)) {
				LogUtils.i("CALENDAR", "ignore calendar sync.");
				return true;
			} else {
				List<String> permissions = new ArrayList<>();
				if (!PermissionUtil.checkPermissionBackground(mContext, Manifest.permission.READ_CALENDAR)) {
					permissions.add(Manifest.permission.READ_CALENDAR);
				}

				if (!PermissionUtil.checkPermissionBackground(mContext, Manifest.permission.WRITE_CALENDAR)) {
					permissions.add(Manifest.permission.WRITE_CALENDAR);
				}

				if (permissions.size() > 0) {
					//生成intent,点击后跳转到权限管理列表;
					PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
							2,
							Utils.intentToAndroidSecurity(),
							PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE);

					String title = mContext.getResources().getString(R.string.sync_calendra_fail_per_title);
					String content = mContext.getResources().getString(R.string.sync_calendra_fail_per_content);
					PermissionUtil.sendPermissionNotification(mContext, pendingIntent, title, content);

					LogUtils.i("CALENDAR", "ignore calendar sync.");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for other mailbox types and when the parent mailbox cannot be loaded.
	 */
	private boolean isContactMailboxDeleted(Mailbox concreteMailbox) {
		if (concreteMailbox.mType != Mailbox.TYPE_CONTACTS) {
			return false;
		}

		// A contacts mailbox whose parent is of type 6 counts as deleted
		Mailbox parentMailbox = Mailbox.restoreMailboxWithId(mContext, concreteMailbox.mParentKey);
		return parentMailbox != null && parentMailbox.mType == Mailbox.TYPE_TRASH;
	}

	/**
	 * Compares the stored app-op mode for the permission with the current one and wipes local data
	 * only on a move into MODE_ALLOWED. For example, stored MODE_IGNORED and current MODE_ALLOWED
	 * wipes and stores MODE_ALLOWED; a second run then sees equal modes and does nothing.
	 */
	private void doWipeCheck(Mailbox concreteMailbox,
			android.accounts.Account androidAccount) {
		// 获取上次联系人权限检查值
		String account = androidAccount.name;
		AccountPreferences preferences = AccountPreferences.get(mContext, account);
		int savedCode;
		if (concreteMailbox.mType == Mailbox.TYPE_CONTACTS) {
			savedCode = preferences.getContactPermissionOpcode();
			int opCode = PermissionUtil.checkOpPermission(mContext, Manifest.permission.WRITE_CONTACTS);
			LogUtils.i("CONTACTS", "checkPermission WRITE_CONTACTS savedCode=%d opCode= %d", savedCode, opCode);
			boolean wipe = false;
			String reason = "";
			// A pending forced wipe is honoured only while the op is allowed, and the preference
			// is cleared once it is used; calendars have no such forced wipe.
			if (preferences.shouldWipeContacts() && opCode == AppOpsManager.MODE_ALLOWED) {
				wipe = true;
				preferences.setWipeContacts(false);
				reason = "force wipe";
			}

			// The stored mode is updated on any change, including a loss of permission, so losing
			// and then regaining access leads to exactly one wipe.
			if (savedCode != opCode) {
				preferences.setContactPermissionOpcode(opCode);

				if (savedCode != AppOpsManager.MODE_ALLOWED && opCode == AppOpsManager.MODE_ALLOWED) {
					wipe = true;
					reason = "permission changed";
				}
			}

			if (wipe) {
				LogUtils.i("CONTACTS", "checkPermission wipe contacts for reason[%s]", reason);
				// The sync key is reset only on the in-memory mailbox, so the sync that follows
				// starts from scratch; syncInBox also treats "0" as an invalid key.
				concreteMailbox.mSyncKey = "0";
				EasContactsSyncHandler.wipeAccountFromContentProvider(mContext, mAccount.mEmailAddress, true);
				EasContactsSyncHandler.wipeContactSyncKey(mContext, mAccount.mEmailAddress, false);
			}
		} else if (concreteMailbox.mType == Mailbox.TYPE_CALENDAR) {
			savedCode = preferences.getCalendarPermissionOpcode();
			int opCode = PermissionUtil.checkOpPermission(mContext, Manifest.permission.WRITE_CALENDAR);
			LogUtils.i("CALENDAR", "checkPermission WRITE_CALENDAR savedCode=%d opCode= %d", savedCode, opCode);
			boolean wipe = false;
			String reason = "";
			if (savedCode != opCode) {
				preferences.setCalendarPermissionOpcode(opCode);

				if (savedCode != AppOpsManager.MODE_ALLOWED && opCode == AppOpsManager.MODE_ALLOWED) {
					wipe = true;
					reason = "permission changed";
				}
			}

			if (wipe) {
				LogUtils.i("CALENDAR", "checkPermission wipe calendar for reason[%s]", reason);
				concreteMailbox.mSyncKey = "0";
				// androidAccount.name is the account's email address, as set in syncMailbox, so
				// this is the same account the key wipe uses.
				EasCalendarSyncHandler.wipeAccountFromContentProvider(mContext, androidAccount.name, true);
				EasCalendarSyncHandler.wipeCalendarSyncKey(mContext, mAccount.mEmailAddress, false);
			}
		}
	}

	private void updateMailbox(Mailbox concreteMailbox, int uiResult) {
		// Capacity 2 fits uiSyncStatus plus the optional syncTime.
		ContentValues cv = new ContentValues(2);
		cv.put("uiSyncStatus", uiResult);
		// Only the finishing update stamps syncTime; the syncing statuses 1 and 4 leave the last
		// sync time as it was.
		if (uiResult == RESULT_SUCCESS) { // sync完成是设置同步时间。
			cv.put("syncTime", System.currentTimeMillis());
		}
		concreteMailbox.update(mContext, cv);
	}

	private void syncOutbox(Mailbox outbox) {
		EasOutboxSyncHandler outboxHandler = new EasOutboxSyncHandler(mContext,
				mAccount, outbox);
		outboxHandler.performSync();
	}

	/**
	 * A first inbox sync, where the key is empty or "0" and the mail filter is not "1", runs two
	 * passes. The first limits lookback to one day and the second restores the old value. For
	 * example, with an inbox lookback of 0 and an account lookback of 3, the account value becomes
	 * 1 for the first pass and 3 again for the second.
	 */
	private SyncResultBean syncInBox(Account account, Mailbox inBox,
			EasSyncHandler handler, SyncResult result) {
		boolean syncKeyIsInvalid = TextUtils.isEmpty(inBox.mSyncKey)
				|| "0".equals(inBox.mSyncKey);
		boolean inBoxNeedFastSync = inBox.mType == Mailbox.TYPE_INBOX;
		boolean needSyncOneDay = false;
		if (handler instanceof EasMailboxSyncHandler) {
			EasMailboxSyncHandler mailboxHandler = (EasMailboxSyncHandler) handler;
			if (mailboxHandler.getEmailFilter().equals("1")) {
				needSyncOneDay = true;
			}
		}

		// First sync of the inbox: sync one day first, then the configured lookback
		if (inBoxNeedFastSync && syncKeyIsInvalid && !needSyncOneDay) {
			int oldLookBackdays = 0;
			LogUtils.i("EASSYNC", "EmailSyncAdapterService syncInBox mailbox.mSyncLookback is " + inBox.mSyncLookback);
			if (inBox.mSyncLookback == 0) {
				oldLookBackdays = account.mSyncLookback;
				account.mSyncLookback = 1;
			} else {
				oldLookBackdays = inBox.mSyncLookback;
				inBox.mSyncLookback = 1;
			}
			// Only the second pass's result is returned; the first is just logged, and both passes
			// add their errors to the same SyncResult.
			SyncResultBean syncResultBean = handler.performSync(result);
			LogUtils.i("EASSYNC", "EmailSyncAdapterService syncInBox sync 1 day :" + syncResultBean.getResult());

			// Inbox lookback is still 0 only if the account value was the one changed, so this
			// test restores whichever field was set to 1.
			if (inBox.mSyncLookback == 0) {
				account.mSyncLookback = oldLookBackdays;
			} else {
				inBox.mSyncLookback = oldLookBackdays;
			}
			syncResultBean = handler.performSync(result);
			LogUtils.i("EASSYNC", "EmailSyncAdapterService syncInBox sync others day :" + syncResultBean.getResult());
			return syncResultBean;
		}else{
			return handler.performSync(result);
		}
	}

	/**
	 * IO exceptions are checked before auth exceptions, so a result with one of each maps to 1;
	 * any other error, such as only parse exceptions, maps to 5.
	 */
	public int translateSyncResultToUiResult(SyncResult result) {
		if (!result.hasError())
			return RESULT_SUCCESS;

		if (result.stats.numIoExceptions > 0) {
			return 1;
		}
		if (result.stats.numAuthExceptions > 0) {
			return 2;
		}
		return 5;
	}
}
