/*
 * Adapts protocol-neutral mail operations to a bound Exchange service, and does some of the work
 * directly on the local email content provider. Most methods look up IEmailService through
 * ExchangeUtils.getExchangeService with mContext and mServiceCallback. If the service is null they
 * return without action; otherwise they forward one call and log any RemoteException. Local
 * provider work covers message deletion, moves to trash or to another mailbox, the loaded flag,
 * attachment flags and account removal. Sync and attachment requests first check that automatic
 * sync is on for the system account of type "com.android.exchange" under authority
 * "com.android.email.provider", and report refusals through mServiceCallback with numeric status
 * codes. mContext, mServiceCallback, mResultCallback and mLegacyController are not declared here,
 * so they come from ProtocolAdapter.
 */
package com.android.email.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.email.provider.AccountBackupRestore;
import com.android.email.BadgeManager;
import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailAccountStats;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.ExchangeUtils;
import com.android.email.Log;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.AccountSetupConstants;
import com.android.email.esp.ServiceProvider;
import com.android.email.mail.Store;
import com.android.email.mail.store.ExchangeStore;
import com.android.email.provider.AttachmentProvider;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.OoODataList;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.BodyUtilites;
import com.android.emailcommon.variant.DPMWraper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EasAdapter extends ProtocolAdapter {

	private final static String TAG = "EasAdapter";

	private static HashMap<Integer, Boolean> mAccountStateHash = new HashMap<>();


	@Override
	public void initProtocol() {
	}


	@Override
	public void serviceLogging(int debugEnabled) {
		// The service lookup is repeated in each method rather than cached, so every call uses
		// whatever binding ExchangeUtils returns at that moment.
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				// A failure here is only logged; no status is reported back to the caller.
				service.setLogging(debugEnabled);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CTRL [serviceLogging] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}

	@Override
	public void deleteMessagePermanently(long messageId, long accountId,
			long mMailboxId) {
		Log.d(TAG, "deleteMessagePermanently() is called : " + accountId + "," + messageId + "," + mMailboxId);
		// The attachment and body files are removed before the row, while the ids still name them;
		// the callers' mailbox id is used only in the log line above.
		AttachmentUtilities.deleteAllAttachmentFiles(mContext, accountId, messageId);
		BodyUtilites.deleteAllMessageBodyFiles(mContext,accountId,messageId);
		ContentResolver resolver = mContext.getContentResolver();
		// The row is deleted through SYNCED_CONTENT_URI, and the legacy controller is then asked
		// to process pending actions for the same account.
		Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
		resolver.delete(uri, null, null);
		mLegacyController.processPendingActions(accountId);
	}

	@Override
	public void sendRecoveryPassword() {
		Email.logv(TAG, "EVENT@CTRL [sendRecoveryPassword] [pwd]");
		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if(service != null) {
			// The recovery password is read once and sent unchanged to every qualifying account in
			// the loop below.
			String recoveryPW = DPMWraper.getInstance(mContext).getRecoveryPassword();
			AccountManager manager = AccountManager.get(mContext);
			Account[] exchangeAccounts = manager.getAccountsByType("com.android.exchange");
			for (Account accountItem : exchangeAccounts) {
				// sqlEscapeString quotes and escapes the system account name, so the where clause
				// compares emailAddress with a single string literal.
				long acctId = com.android.emailcommon.provider.Account.getAccountIdWhere(mContext,
						"emailAddress=" + DatabaseUtils.sqlEscapeString(accountItem.name));
				Log.d(TAG, "accountId = " + acctId);
				// An id of zero or less means no local account matches the address, and that
				// system account is skipped.
				if (acctId > 0) {
					PolicySet ps = SecurityPolicy.getInstance(mContext).getAccountPolicy(acctId);
					if(ps!=null && ps.mPasswordRecoverable) {
						// The try sits inside the loop, so a RemoteException for one account does
						// not stop the password from going to the remaining accounts.
						try{ 
							service.sendRecoveryPassword(acctId, recoveryPW);
						}catch(RemoteException e){
							e.printStackTrace(); 
						} 
					} 
				} 
			} 
		} 
	}


	@Override
	public void updateMailbox(long accountId, long mMailboxId, boolean userRequest) {

		// The checks run in a fixed order: a missing account reports status 48, disabled automatic
		// sync reports 13, and a null service returns with no status at all.
		com.android.emailcommon.provider.Account acct = com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, accountId);
		if (acct == null) {
			EmailLog.e(TAG, "updateMailbox | Invalid account Id - " + accountId);
			mServiceCallback.syncMailboxStatus(mMailboxId, 48, -1);
			return;
		}

		// The system account is built from the stored address and the Exchange account type, so
		// the check reads the sync switch the platform holds for that address.
		if (!ContentResolver.getSyncAutomatically(new android.accounts.Account(acct.mEmailAddress, "com.android.exchange"), "com.android.email.provider")) {
			EmailLog.e(TAG, "MasterSync/EmailSync is disabled, so ignoring Email sync.");
			mServiceCallback.syncMailboxStatus(mMailboxId, 13, -1);	
			return;
		}

		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if (service == null) {
			return;
		}
		try {
			// userRequest is passed through as given, so a caller-driven refresh and a background
			// sync reach the service in the same way.
			service.startSync(mMailboxId, userRequest);
		} catch (RemoteException e) {
			Email.logd(TAG, "EVENT@CTRL [updateMailbox] [RemoteException]");
			e.printStackTrace(); 
		}		
	}


	@Override
	public void updateMailboxList(long accountId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				service.updateFolderList(accountId);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CTRL [updateMailboxList] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}


	@Override
	public void serviceCheckMail(long accountId, long mMailboxId, final long tag, Controller.Result callback) {

		// The service is fetched here only to confirm it is available; updateMailboxList and
		// updateMailbox each fetch it again for the real call.
		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service == null) {
			Email.loge(TAG, "serviceCheckMail failed since no service, for accountId " + accountId);
		} else {
			// SyncManager does auto-refresh of the mailbox.  Nothing to do here except mark
			// it as "done".
			Log.d("Controller", "SyncManager does auto refresh for exchange accounts. Mark MailService sync complete. Nothing done here.");
			// A mailbox id of -1 asks for the folder list instead of one mailbox; the callback is
			// then told at once, with MessagingException(-1) and progress value 100, without
			// waiting for the folder update to finish.
			if (mMailboxId == -1) {
				updateMailboxList(accountId);
				callback.serviceCheckMailCallback(new MessagingException(-1), accountId, mMailboxId, 100, tag);
			} else {
				// A single mailbox is refreshed as a user request, so it goes through the account
				// and sync checks in updateMailbox.
				updateMailbox(accountId, mMailboxId, true);
			}
		}
	}


	@Override
	public int getMaxAttachmentUploadSize(long accountId) {
		EmailLog.d(TAG, "getMaxAttachmentUploadSize [accId - " + accountId + "]");
		// The account id appears only in the log; the limit comes from AttachmentUtilities with
		// false as its second argument.
		return AttachmentUtilities.getMaxAttachmentUploadSize(mContext, false);
	}


	@Override
	public void cancelLoadAttachmentEAS(long attachId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);

		if (service == null) {
			return;
		}
		try{
			service.cancelLoadAttachmentEAS(attachId);
		}catch(RemoteException ex) {
			Email.logd(TAG, "EVENT@CTRL [cancelLoadAttachmentEAS] [RemoteException]");
			ex.printStackTrace(); 
			// The failure status is sent with message id -1 because only the attachment id is
			// known here.
			mServiceCallback.loadAttachmentStatus(-1, attachId, 21, 0);
		}
	}


	@Override
	public void loadAttachment(long attachId, long msgId, long accountId, int linkedDRM) {


		// flag collects extra bits that are ORed into the attachment flags below; it stays 0
		// unless session recovery is enabled.
		int flag = 0;
		com.android.emailcommon.provider.Account acct = com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, accountId);

		if (acct == null) {
			EmailLog.e(TAG, "loadAttachment | Invalid account Id - " + accountId);
			// The attachment status callback uses the same codes as updateMailbox: 48 for a
			// missing account and 13 for sync turned off.
			mServiceCallback.loadAttachmentStatus(msgId, attachId, 48, 0);
			return;
		} else if (!ContentResolver.getSyncAutomatically(new android.accounts.Account(acct.mEmailAddress, "com.android.exchange"), "com.android.email.provider")) {
			EmailLog.e(TAG, "loadAttachment | Sync disabled for account Id - " + accountId);
			mServiceCallback.loadAttachmentStatus(msgId, attachId, 13, 0);
			return;
		} else {

			IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
			// The callback is registered before the flags are written; a RemoteException reports
			// status 21 but does not stop the flag update below.
			try {
				if (service != null)
					service.setCallback(mServiceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
				mServiceCallback.loadAttachmentStatus(-1, attachId, 21, 0);		
			}



			EmailContent.Attachment att = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachId);
			// A missing attachment row ends the call silently, with no status reported.
			if (att == null) {
				return;
			}

			if(EmailFeature.isAttachmentSessionRecoveryEnabled()){
				flag |= 0x1000;
			}

			ContentValues cv = new ContentValues();
			// The two bits are cleared on the in-memory copy first, so the value written below is
			// built from the cleared flags. Example: flags 0x4201, linkedDRM 0, recovery enabled
			// gives 0x4201 to 0x0001, then ORed with 2 and 0x1000 to 0x1003.
			att.mFlags &= ~0x200;
			att.mFlags &= ~0x4000;
			cv.put("flags", att.mFlags | 2 | linkedDRM | flag);
			// Only the flags column is written; this method asks the service for nothing beyond
			// registering the callback.
			att.update(mContext, cv);
		}
	}


	@Override
	public void loadAttachment(long attachId, long msgId, long mailboxId,
			long accountId, boolean prune, boolean reconnect,
			boolean background) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service == null) {
			Email.loge(TAG, "loadAttachment failed since no service, for msg " + msgId);
		} else {
			try {
				// Only the attachment id and the background flag reach the service; the message id
				// is used only in the log above.
				service.loadAttachment(attachId, background);
			} catch (RemoteException ex) {
				Email.logd(TAG, "EVENT@CTRL [loadAttachment] [RemoteException]");
				ex.printStackTrace(); 
				mServiceCallback.loadAttachmentStatus(-1, attachId, 21, 0);
			}
		}		
	}


	@Override
	public void moveConversationAlways(long msgId, long mDstMailbox,
			byte[] msgIdList, int isMoveToInbox) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {

			try { 
				// The message id list is passed to the service as the caller's byte array, with no
				// conversion here.
				service.moveConversationAlways(msgId, mDstMailbox, msgIdList, isMoveToInbox);	
			} catch (RemoteException e) {
				EmailLog.e(TAG, "[moveConversationAlways] Got RemoteException");
				e.printStackTrace();
			} 
		}		
	}

	@Override
	public void deleteAccountPIMData(long emailId){
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {

			try { 
				service.deleteAccountPIMData(emailId);	
			} catch (RemoteException e) {
				EmailLog.e(TAG, "[moveConversationAlways] Got RemoteException");
				e.printStackTrace();
			} 
		}		
	}


	@Override
	public boolean deleteMessage(HashSet<Long> messageIds, long accountId, long mMailboxId){

		// Every id is handled on its own, and the trash mailbox is looked up again for each one.
		// An empty set does no work and still returns true.
		for (Long messageId : messageIds) {
			long trashMailboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_TRASH);
			Mailbox mailbox = (Mailbox.getMailboxForMessageId(mContext, messageId));
			// Attachment and body files are deleted before the mailbox check, so they are removed
			// even when the message is moved to trash rather than deleted.
			AttachmentProvider.deleteAllAttachmentFiles(mContext, accountId, messageId);
			BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, messageId);
			Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
			ContentResolver resolver = mContext.getContentResolver();

			// If no mailbox is found for the message, its row is neither deleted nor moved; only
			// its files have been removed.
			if (mailbox != null) {
				// Delete in trash mailbox or drafts mailbox, otherwise move to trash
				if ((mailbox.mId == trashMailboxId) || (mailbox.mType == Mailbox.TYPE_DRAFTS)) {
					// A message already in trash or in a drafts mailbox is deleted outright rather
					// than moved to trash a second time.
					resolver.delete(uri,null,null);
				} else {
					ContentValues cv = new ContentValues();
					// Moving to trash only rewrites mailboxKey on the synced URI; the row and its
					// other columns are kept.
					cv.put("mailboxKey", trashMailboxId);
					resolver.update(uri, cv, null, null);
				} 
			}

		}

		// The result is true in every case, whatever happened to the individual messages.
		return true;
	}


	@Override
	public void refreshMessageBody(long mMessageId, boolean withMIMEdata, boolean isSaveBody) {


		EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, mMessageId);
		// A message id with no row ends the call without any status callback.
		if (msg != null){
			if (!Controller.isExchange(msg.mAccountKey)) {
				// Shouldn't happen but let's catch it in case it does
				Email.logd(TAG, "Unexpected refreshMessageBody() for service-based message.");
				// Status 24 is reported for a message whose account is not Exchange, so the caller
				// is still answered; a missing service reports 63.
				mServiceCallback.loadMessageForViewStatus(mMessageId, 24, 0);
				return;
			}
			IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
			if(service == null){
				mServiceCallback.loadMessageForViewStatus(mMessageId, 63, 0);			

			} else {
				try {
					// withMIMEdata and isSaveBody are forwarded unchanged; a RemoteException is
					// only logged and no status is sent.
					service.refreshMessageBody(mMessageId, withMIMEdata, isSaveBody);
				} catch (RemoteException e) {
					Email.logd(TAG, "EVENT@CTRL [refreshMessageBody] [OperationApplicationException]");
					e.printStackTrace(); 
				}
			}
		}
	}

	@Override
	public void loadMessageForView(long messageId) {

		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);

		// With no service the caller gets status 63, the same code refreshMessageBody and loadMore
		// use.
		if(service == null) {
			//no service available
			mServiceCallback.loadMessageForViewStatus(messageId, 63, 0);  

		} else {
			// Mark the message as loaded by request before reporting back.
			Uri msg3uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
			ContentValues cv3 = new ContentValues();
			{
				cv3.put("flagLoaded", 1);
			}
			mContext.getContentResolver().update(msg3uri, cv3, null, null);

			Email.logd(TAG, "Unexpected loadMessageForView() for service-based message.");
			mServiceCallback.loadMessageForViewStatus(messageId, 24, 0);			
		}
	}


	@Override
	public void loadMore(long messageId) {
		// The debug timing lines bracket the service call; the end mark is still written after a
		// RemoteException because the catch does not return.
		if (EmailFeature.DEBUG_VIEW_LOADMORE_EAS_TIME) 
			EmailFeature.debugTime(
					"DEBUG_VIEW_LOADMORE_EAS_TIME", 
					TAG + "::loadMore(messageId[" + messageId + "]) start");        

		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);

		if(service == null) {
			//no service available
			mServiceCallback.loadMessageForViewStatus(messageId, 63, 0);  

		} else {
			try {
				service.loadMore(messageId);
			} catch (RemoteException ex) {
				Email.logd(TAG, "EVENT@CTRL [loadMore] [OperationApplicationException]");
				ex.printStackTrace(); 
			}

			if (EmailFeature.DEBUG_VIEW_LOADMORE_EAS_TIME) 
				EmailFeature.debugTime(
						"DEBUG_VIEW_LOADMORE_EAS_TIME", 
						TAG + "::loadMore(messageId[" + messageId + "]) end");       
		}
	}


	@Override
	public void loadMoreCancel() {

		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service != null) {
			try {
				service.loadMoreCancel();
			} catch (RemoteException ex) {
				Email.logd(TAG, "EVENT@CTRL [loadMore] [OperationApplicationException]");
				ex.printStackTrace(); 
			}
		}
	}

	@Override
	public boolean isMailboxSyncable(com.android.emailcommon.provider.Account acct) {

		// A null account returns the starting value true, so callers treat an unknown account as
		// syncable.
		boolean bRet = true;
		
		if(acct==null){
			Email.loge(TAG, "isMailboxSyncable | Invalid account number" + acct);
			return bRet;
		}
		
		// The result is the platform's automatic-sync switch for the Exchange system account with
		// the same address.
		bRet = ContentResolver.getSyncAutomatically(
				new android.accounts.Account(acct.mEmailAddress, "com.android.exchange"), 
				"com.android.email.provider"
				);
		return bRet;
	}


	@Override
	public boolean isAccountSyncable(long accountId) {
		
		// For EAS it is always true unless sync is turned off for the system account

		com.android.emailcommon.provider.Account acct;
		// Only an existing account with automatic sync off gives false; an unknown account id
		// gives true.
		acct = com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, accountId);

		if(acct != null)
		{
			android.accounts.Account syncAccount = new android.accounts.Account(acct.mEmailAddress, "com.android.exchange");
			if(syncAccount!=null){
				boolean bNeedSync = ContentResolver.getSyncAutomatically(syncAccount, "com.android.email.provider");
				if (!bNeedSync){
					return false; 
				}
			}
		}

		return true;

	}


	@Override
	public void sendMessage(final long mailBoxId, final long messageId, final long accountId){

		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service == null) {
			Email.loge(TAG, "sendMessage null service");
		} else {
			try {
				// The mailbox is synced with userRequest false; messageId and accountId go only as
				// far as this method.
				service.startSync(mailBoxId, false);
			} catch (RemoteException re) {
				Email.logd(TAG, "EVENT@CONTR [sendMessage] [RemoteException]");
				re.printStackTrace(); 
			}
		}
	} 


	@Override
	public void getOutOfOffice(long accountId) {

		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service != null) {
			try {
				// getOutOfOffice and setOutOfOffice make the same service call and differ only in
				// the second argument: null here, the caller's list in setOutOfOffice.
				service.OoOffice(accountId,  null);
			} catch (RemoteException re) {
				Email.logd(TAG, "EVENT@CONTR [getOutOfOffice] [RemoteException]");
				re.printStackTrace();
			}
		}
	} 

	@Override
	public void setOutOfOffice(long accountId, OoODataList oodl) {

		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service != null) {
			try {
				service.OoOffice(accountId, oodl); 
			} catch (RemoteException re) {
				Email.logd(TAG, "EVENT@CONTR [setOutOfOffice] [RemoteException]");
				re.printStackTrace(); 
			}
		}

	}

	@Override
	public void changeSmsSettings(long accountId) {

		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if (service != null) {
			try {
				// A RemoteException here is caught without logging, so a failure leaves no trace.
				service.changeSmsSettings(accountId);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public  void sendPendingMessages(long accountId){

		com.android.emailcommon.provider.Account acct;
		acct = com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, accountId);
		// Only an existing account with sync off is refused with status 13; an unknown account id
		// falls through and the outbox sync is still attempted.
		if(acct != null && !isMailboxSyncable(acct)) {
			mServiceCallback.sendPendingMessagesStatus(
					accountId, 13, -1, 0);
		} else {
			long outboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
			IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
			if(service != null) {
				try {
					// Sending works by syncing the account's outbox mailbox with userRequest
					// false.
					service.startSync(outboxId, false);
				} catch (RemoteException e) {
					Email.logd(TAG, "EVENT@CONTR [sendPendingMessages] [RemoteException]");
					e.printStackTrace(); 
				}
			}
		}
	}

	@Override
	public  void sendPendingMessagesUsingMessageId(long accountId, long[] selectedids){

		com.android.emailcommon.provider.Account acct = com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, accountId);
		if (acct != null && !isMailboxSyncable(acct)) {
			mServiceCallback.sendPendingMessagesStatus(
					accountId, 13, -1, 0);
		} else {
			long outboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
			IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
			if(service != null) {
				try {
					// Unlike sendPendingMessages, this call names the selected message ids and
					// passes true as its last argument.
					service.startSyncForMessageId(outboxId, selectedids, true);
				} catch (RemoteException e) {
					Email.logd(TAG, "EVENT@CONTR [sendPendingMessagesUsingMessageId] [RemoteException]");
					e.printStackTrace(); 
				}
			}
		}
	}

	@Override
	public void deleteFolder(Mailbox mailbox) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {       
			try {
				service.folderDelete(mailbox.mId);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [deleteFolder] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}


	@Override
	public void deleteFolder(long accountId,ArrayList<Long> mMailboxId) {

		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {     

			// The boxed list is copied into a primitive long array for the service call; each
			// element is unboxed, so the list must not hold a null.
			int mMailboxIdSize = mMailboxId.size();
			long deleteMailboxIds[] = new long[mMailboxIdSize];

			for (int i = 0; i < mMailboxIdSize; i++) {
				deleteMailboxIds[i] = mMailboxId.get(i);
			} 

			try {
				service.foldersDelete(deleteMailboxIds);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [deletesFolder] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}


	@Override
	public void createFolder(String folderName, Mailbox mailbox, long accountId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				// The account id sent comes from mailbox.mAccountKey, and the mailbox's own id is
				// passed as the third argument beside the new folder name.
				service.folderCreate(mailbox.mAccountKey, folderName, mailbox.mId);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [createFolder] [RemoteException]");
				e.printStackTrace(); 
			}
		}      		
	}


	@Override
	public void renameFolder(String newFolderName, Mailbox mailbox) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				service.folderRename(mailbox.mId, newFolderName);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [renameFolder] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}

	@Override
	public void emptyTrash(long accountId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {

			try {
				service.emptyTrash(accountId);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [emptyTrash] [RemoteException]" + e);
				e.printStackTrace(); 
			}
		}			
	}

	@Override
	public void moveFolder(Mailbox mailbox, String parentServerId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				// The mailbox is identified by its local id, while the new parent is given as a
				// server id string.
				service.folderMove(mailbox.mId, parentServerId);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [moveFolder] [RemoteException]");
				e.printStackTrace(); 
			}
		}
	}

	@Override
	public void sendMeetingResponse(long messageKey, int responseValue) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				service.sendMeetingResponse(messageKey, responseValue);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [sendMeetingResponse] [RemoteException]");
				e.printStackTrace(); 
			}
		} 
	}

	@Override
	public void sendMeetingEditedResponse(long oldMessageKey,
			long newMessageKey, int responseValue) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {
			try {
				service.sendMeetingEditedResponse(oldMessageKey, newMessageKey, responseValue);
			} catch (RemoteException e) {
				Email.logd(TAG, "EVENT@CONTR [sendMeetingEditedResponse] [RemoteException]");
				e.printStackTrace(); 
			}
		} 
	}

	@Override
	public boolean isMailboxSyncable(long mailboxId) {

		// Mailboxes of type 4 (outbox) and type 9 are not syncable.
		Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
		// A mailbox id with no row is treated as not syncable.
		if (mailbox != null && mailbox.mType != Mailbox.TYPE_OUTBOX
				&& mailbox.mType != 9) {
			return true;
		}
		return false;

	}




	@Override
	public void setMailboxSyncable(long accountId, long mailboxId,
			boolean autoPush) {
		// Only the requested value is logged; no setting is stored.
		Email.logd(TAG, "setMailboxSyncable: "+ autoPush);
	}


	@Override
	public int getMailboxSyncState(long mailboxId) {

		// The mailbox is read once in isMailboxSyncable and again here. Non-syncable or missing
		// mailboxes give -1; otherwise the stored mSyncInterval is returned as is.
		if (isMailboxSyncable(mailboxId)) {
			Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
			if (mailbox != null){
				return mailbox.mSyncInterval;
			}
		}

		return -1;
	}



	@Override
	public void addUserAccount(String email, String protocol, String passwd,
			List<SncService> sncServiceList) {
		// not support this method now
	}


	@Override
	public void modifyUserAccount(long accId, Bundle serviceInfo,
			List<SncService> sncServiceList) {
		// not support this method now
	}


	@Override
	public void setServiceCallback(android.content.Context context) {
		try
		{ 
			// The context argument is not used for the lookup; mContext is, and the same
			// mServiceCallback is registered that the lookup receives.
			IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback) ;
			if(service!=null)
				service.setCallback(mServiceCallback);
		}catch (RemoteException re) {
			Log.d("setServiceCallback","RemoteException Occured ");
			re.printStackTrace(); 
		}
	}


	@Override
	public void hostChanged(long accountId) {
		try
		{
			IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback) ;
			if(service!=null)
				service.hostChanged(accountId);
		}catch (RemoteException re) {
			Log.d("setServiceCallback","RemoteException Occured ");
			re.printStackTrace(); 
		}

	}


	@Override
	public void getUserConfiguredAccounts() {
		// not support this method now
	}

	@Override
	public void getUserProfile() {
		// not support this method now
	}


	@Override
	public void moveMessageToSameAccount(final ArrayList<Long> messageIdsToMove,
			final long[] messageIds, final com.android.emailcommon.provider.Account account, final long accountId, final long destMailboxId,
			final long sourceMailboxId, boolean isDeletePermanently) {
		// messageIdsToMove and sourceMailboxId appear only in this log line; the work below is
		// driven by messageIds.
		Log.e(TAG, "moveMessageToSameAccount() is called : " + accountId + "," + destMailboxId + "," + sourceMailboxId);
		// A null account makes the whole call a no-op, including the badge update.
		if (account != null) {
			Log.d("TAG", "isDelete= " +isDeletePermanently);


			// All changes are gathered into one batch and applied in a single applyBatch call on
			// the email provider authority.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentResolver resolver = mContext.getContentResolver();

			if(isDeletePermanently){
				for (long messageId : messageIds) {
					// The permanent-delete path uses UPDATEDELETE_SYNCED_CONTENT_URI, and body
					// files are deleted while the batch is being built, before any row is removed.
					Uri uri = ContentUris.withAppendedId(EmailContent.Message.UPDATEDELETE_SYNCED_CONTENT_URI, messageId);  
					ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(uri);
					ops.add(b.build());
					BodyUtilites.deleteAllMessageBodyFiles(mContext, account.mId, messageId);
				}
			}else{
				// One ContentValues instance is shared by every update. Example: ids 5 and 7 give
				// two update operations, each setting mailboxKey to the destination and flagMoved
				// to 1.
				ContentValues cv = new ContentValues();
				cv.put("mailboxKey", destMailboxId);
				cv.put("flagMoved", 1);
				for (long messageId : messageIds) {
					Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
					ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
					ops.add(b.withValues(cv).build());   
				}
			}


			// A failed batch is only logged; body files already deleted in the delete path stay
			// deleted.
			try { 
				resolver.applyBatch("com.android.email.provider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}


			// The badge is refreshed from the total unread count after the batch, whether or not
			// the batch succeeded.
			BadgeManager.updateBadgeProvider(
					mContext.getApplicationContext(), 
					EmailUtility.getUnreadTotalCount(mContext.getApplicationContext())
					);
		}
	}

	@Override
	public void refreshIRMTemplates(long accountId) {
		IEmailService service = ExchangeUtils.getExchangeService(mContext,mServiceCallback);
		if(service != null) {

			try { 
				service.refreshIRMTemplates(accountId);	
			} catch (RemoteException e) {
				Log.e("IRM", "RefreshIRMTemplatesRemoteException", e);
			} 
		}
	}
	
	@Override
    public void searchOnServer(long accId, long mailboxId, long foldId, String searchTextString, String greaterThanDateString,
          String lessThanDateString, String optionsDeepTraversalStr, String conversationIdStr) {
    	// The single mailbox id is wrapped in a one-element array so both overloads reach the
    	// service through the same code.
    	long[] mailboxIds = new long[1];
    	mailboxIds[0] = mailboxId;
    	searchOnServer(accId,mailboxIds,foldId,searchTextString,greaterThanDateString,lessThanDateString,optionsDeepTraversalStr,conversationIdStr);
    }
    
	@Override
	public void searchOnServer(long accId, long[] mailboxIds, long foldId, String searchTextString, String greaterThanDateString,
			  String lessThanDateString, String optionsDeepTraversalStr, String conversationIdStr) {
        IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
        if(service != null) {
            try {
                  // The search text is encoded with the platform default charset and decoded as
                  // UTF-8, which leaves it unchanged when the default is UTF-8. A null text is
                  // sent as null, and the date and option strings are forwarded untouched.
                  service.searchMessage(accId, mailboxIds, foldId, searchTextString == null ? null : new String(searchTextString.getBytes(), "UTF-8"), greaterThanDateString, lessThanDateString, optionsDeepTraversalStr, conversationIdStr);
            } catch (RemoteException ex) {
                 Log.e("serchOnServer", "RemoteException : ", ex);
            } catch (UnsupportedEncodingException e) {
                 Log.e("serchOnServer", "UnsupportedEncodingException : ", e);
            }
        }
	}

	@Override
	public void updateUserProfile(SncProfileV2 uProfile) {		
		 
	}

	@Override
	public void deleteUserProfile(SncExchangeInfo uProfileEx){	
	}


	@Override
	public void deleteAccountSync(long accontId, Context context) {
		Log.e(TAG, "deleteAccountSync : accountId -  "+ accontId );
		// An id of -1 returns without calling the delete callback; a missing account, by contrast,
		// still gets the callback with a null bundle.
		if (accontId == -1) {
			Log.e(TAG, "Invalid Account Id");
			return;
		}

		com.android.emailcommon.provider.Account account = com.android.emailcommon.provider.Account.restoreAccountWithId(context, accontId);
		if (account == null) {
			Log.e(TAG, "**FATAL** Account is Null");
			mResultCallback.deleteAccountCallback(null, accontId);
			return;
		}

		// The stats line records the address, the transport derived from the account type, and the
		// delete action.
		EmailAccountStats.logStats(
				"email=" + account.mEmailAddress +
				" type=" + ServiceProvider.getTransportFromType(account.mAccountType) +
				" action=deleted");

		try {
			// The store is deleted and its cached instance removed only when the account has a
			// non-empty store URI.
			String uriString = account.getStoreUri(context);
			if (!TextUtils.isEmpty(uriString)) {
				Store  mStore = Store.getInstance(uriString, context, null);
				mStore.delete();
				Store.removeInstance(uriString); 
			}

			Uri unsyncedUri = ContentUris.withAppendedId(com.android.emailcommon.provider.Account.CONTENT_URI, accontId);
			// The account row is deleted through the plain account URI before the backup copy is
			// rewritten, so the backup no longer holds this account.
			context.getContentResolver().delete(unsyncedUri, null, null);

			// Delete the log for synced Email account
			try {
				// This delete has its own try, so a failure against the log provider does not stop
				// the backup and policy steps that follow.
				mContext
				.getContentResolver()
				.delete(Uri.parse("content://logs/email"),
						"account_id=?",
						new String[] { Long.toString(accontId) });
			} catch (Exception e) {
				Log.e(TAG,
						"Exception occured, while deleting from LOG_PROVIDER_CONTENT_URI",
						e);
			}

			// Update the backup copy of accounts
			AccountBackupRestore.backupAccounts(context);

			// Policies are reduced after the account row is gone, so the result reflects only the
			// accounts that remain.
			SecurityPolicy.getInstance(context).reducePolicies();

			// Clean up controller data
			Email.setServicesEnabledSync(context);

		} catch (Exception e) {
			Log.e(TAG, "Exception while deleting account", e);
		} finally {

			// The finally block runs even when an earlier step threw, so the profile refresh and
			// the callback happen on every path past the null-account check.
			if (AccountSetupConstants.ENABLE_SNC_ACCOUNT_SETUP) {
				SncExchangeProfileUtils sncprofileutil = new SncExchangeProfileUtils(mContext);
				sncprofileutil.updateSncProfile();
			}
			try {
				// The NullPointerException catch covers a null mResultCallback, so deletion can
				// finish even when no result listener is set.
				mResultCallback.deleteAccountCallback(
						null,// bundle
						accontId);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}


	@Override
	public AccountManagerFuture<Bundle> addSystemAccount(Context context,com.android.emailcommon.provider.Account acct,
			boolean syncEmail, boolean syncContacts, boolean syncCalendar,
			boolean syncTasks, boolean syncNotes,
			AccountManagerCallback<Bundle> callback){

		// Email, tasks and notes are always passed as true and the caller's values for them are
		// not read; only syncContacts and syncCalendar are forwarded, and null is passed in place
		// of the callback.
		return ExchangeStore.addSystemAccount(context, acct, true, syncContacts, syncCalendar, true, true, null);
	}


	@Override
    public void readyToSend() {
		IEmailService service = ExchangeUtils.getExchangeService(mContext, mServiceCallback);
		if(service != null) {
			try {
				// A RemoteException is logged with its stack trace, and no status is reported.
				service.readyToSend();
            } catch (RemoteException ex) {
                Log.e("sendMessageCancel", "RemoteException : ", ex);
            }
        }
    } 
}
