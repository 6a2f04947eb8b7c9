/*
 * Adapts the generic protocol-adapter calls to the legacy messaging controller used for POP and
 * IMAP accounts, mostly by restoring accounts and mailboxes from the provider and then calling
 * mLegacyController with mLegacyListener. Sync, send and view requests run off the caller's thread
 * through Utility.runAsync or a new named Thread, while pending-action, push and folder calls run
 * on the caller's thread. Deletes, moves and flag changes first change local provider rows and
 * body or attachment files, then start a pending-action pass so the controller can act on those
 * changes. POP moves under delete policy 0 leave placeholder rows with flagLoaded 3, and
 * updateMailbox adds those placeholders back onto the visible limit when it syncs.
 */
package com.android.email.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.android.email.BadgeManager;
import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.MessagingController;
import com.android.email.R;
import com.android.email.esp.ServiceProvider;
import com.android.email.mail.Sender;
import com.android.email.provider.AttachmentProvider;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EmailRefs;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.BodyUtilites;
import com.android.emailcommon.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;

public class LegacyAdapter extends ProtocolAdapter {

    private static final String TAG = "LegacyAdapter";

    @Override
    public void initProtocol() {
        Log.d(TAG, "initProtocol() is called");
        // Assigns the controller that every other method in this class calls through, so the other
        // methods depend on this field being set.
        mLegacyController = MessagingController.getInstance(mContext, null);
    }
    
    
	@Override
	public void updateMailbox(final long accountId, final long mailboxId, final boolean userRequest) {
		Log.d(TAG, "updateMailbox() is called : " + accountId + "," + mailboxId + "," + userRequest);
		// The account and mailbox are restored inside the background task, so the caller never
		// waits on provider queries or the sync itself.
		Utility.runAsync(new Runnable() {
			public void run() {
				Account account = Account.restoreAccountWithId(mContext, accountId);
				Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
				// If either record no longer exists, the failure goes to mResultCallback with
				// MessagingException(61) and no sync is attempted.
				if (account != null && mailbox != null) {
					final android.accounts.Account amAccount = new android.accounts.Account(account.mEmailAddress,
							"com.android.email");

					// Check sync enabled
					boolean syncAllowed = android.content.ContentResolver.getSyncAutomatically(amAccount,
							"com.android.email.provider");
					// Only the per-account automatic-sync flag is checked here; unlike
					// serviceCheckMail, the master sync switch is not consulted. A disabled
					// account reports status 13 for the mailbox through mServiceCallback.
					if (!syncAllowed) {
						EmailLog.e(TAG, "MasterSync/EmailSync is disabled, so ignoring Email sync.");
						mServiceCallback.syncMailboxStatus(mailboxId, 13,
								-1);
						return;
					}

					if (EmailUtility.isRecentMessageSettingsEnabled(account)) {
						// mRecentMessages is an index into VISIBLE_LIMIT_ARRAY; any negative or
						// too-large index falls through to the fixed limit of 25 below. When the
						// recent-message setting is off, the limit restored with the mailbox is
						// left as it is.
						if (account.mRecentMessages >= 0 && account.mRecentMessages < EmailRefs.VISIBLE_LIMIT_ARRAY.length) {
							mailbox.mVisibleLimit = EmailRefs.VISIBLE_LIMIT_ARRAY[account.mRecentMessages];
							if (ServiceProvider.isTransportLegacyPop(getAccountTransport(accountId))) {
								// POP messages kept as deleted placeholders do not count towards the visible limit
								if (account.getDeletePolicy() == 0) {

									Cursor msgCursor = null;
									int temp_count = 0;
									int temp_undelCount = 0;

									try {
										// Rows are read newest first, so the count below walks the
										// same messages that fall inside the visible window.
										msgCursor = mContext.getContentResolver().query(
												EmailContent.Message.CONTENT_URI,
												new String[] { "flagLoaded" },
												"mailboxKey" + "=" + mailboxId, null,
												"timeStamp" + " COLLATE NOCASE DESC");

										if (msgCursor != null && !msgCursor.isClosed()) {

											if (msgCursor.getCount() > 0) {

												int msgCursorCount = msgCursor.getCount();

												for (int i = 0; i < msgCursorCount; i++) {

													msgCursor.moveToPosition(i);

													// flagLoaded 3 marks the placeholder rows that
													// moveMessageToSameAccount writes. They are counted
													// apart from real messages so they don't use up the
													// limit.
													if (msgCursor.getInt(0) == 3) {

														temp_undelCount++;
													} else {

														temp_count++;
													}

													// The walk stops as soon as the number of real
													// messages reaches the limit. For example, with a
													// limit of 25 and 5 placeholders among the newest 30
													// rows, the loop stops at row 30 with
													// temp_undelCount 5 and the limit becomes 30. If the
													// mailbox holds fewer real messages than the limit,
													// every placeholder in it is counted.
													if (temp_count == mailbox.mVisibleLimit) {

														break;
													}
												}

												mailbox.mVisibleLimit = mailbox.mVisibleLimit + temp_undelCount;
											}

										}
									} catch (Exception e) {

										// A failed query is only printed; the limit then stays at
										// the array value and the sync still runs.
										e.printStackTrace();
									} finally {

										if (msgCursor != null && !msgCursor.isClosed())
											msgCursor.close();
									}
								}
							}
						} else {
							mailbox.mVisibleLimit = 25;
						}
					}
					// The adjusted mVisibleLimit lives only on this in-memory Mailbox and reaches
					// the controller through it; nothing here writes it back to the provider.
					mLegacyController.synchronizeMailbox(account, mailbox, mLegacyListener);
				} else {
					mResultCallback.updateMailboxCallback(new MessagingException(61),
							accountId, mailboxId, 0, -1);
				}
			}
		});
	}


    @Override
    public int getMaxAttachmentUploadSize(long accountId) {
        // For LegacyAdapter
        // Fetch Account
        // Fetch send HostAuth
        // Fetch capabilities
        // Parse and return Maxsize

        EmailLog.d(TAG, "getMaxAttachmentUploadSize [accId - " + accountId + "]");
        // Stays 0 when the account is missing, so an unknown account reports a maximum size of
        // zero.
        long maxSize = 0;

        Account account = Account.restoreAccountWithId(mContext, accountId);

        if (account == null) {
            EmailLog.e(TAG, "Account is null for accountId: " + accountId);
        } else {
            // The size comes from the capabilities string stored on the sending HostAuth, not from
            // the receiving one.
            HostAuth hostauth = HostAuth.restoreHostAuthWithId(mContext, account.mHostAuthKeySend);
            String attrCapabilities = hostauth.mCapabilities;
            maxSize = AttachmentUtilities.parseSizeAttributeOfCapabilities(attrCapabilities);
        }
        // The parsed long is narrowed to int, so any value above Integer.MAX_VALUE is truncated by
        // the cast.
        return (int) maxSize;
    }


    @Override
    public void updateMailboxList(final long accountId) {
        Log.d(TAG, "updateMailboxList() is called : " + accountId);
            Log.d(TAG, "updateMailboxList called accountId=" + accountId);
        Utility.runAsync(new Runnable() {
            public void run() {
                // Folder listing runs in the background, and its results reach mLegacyListener,
                // not the caller.
                mLegacyController.listFolders(accountId, mLegacyListener);
            }
        });
    }


	@Override
	public void serviceCheckMail(final long accountId, final long mailboxId, final long tag, final Controller.Result callback) {
		Log.d(TAG, "serviceCheckMail() is called : " + accountId + "," + mailboxId);
		Utility.runAsync(new Runnable() {
			public void run() {
				// Checking Account is valid

				Account account = Account.restoreAccountWithId(mContext, accountId);
				if (account == null) {
					mResultCallback.updateMailboxCallback(new MessagingException(61),
							accountId, mailboxId, 0, -1);
				} else {

					final android.accounts.Account amAccount = new android.accounts.Account(account.mEmailAddress,
							"com.android.email");

					// Check sync enabled
					boolean masterSyncAllowed = android.content.ContentResolver.getMasterSyncAutomatically();
					boolean syncAllowed = android.content.ContentResolver.getSyncAutomatically(amAccount,
							"com.android.email.provider");

					// Unlike updateMailbox, this check also requires the device-wide master sync
					// switch. If either switch is off, status 13 is reported and checkMail never
					// runs.
					if (!masterSyncAllowed || !syncAllowed) {
						EmailLog.e(TAG, "MasterSync/EmailSync is disabled, so ignoring Email sync.");
						mServiceCallback.syncMailboxStatus(mailboxId, 13,
								-1);
						return;
					}
					
					// tag is passed through unchanged to checkMail.
					mLegacyController.checkMail(accountId, tag, mLegacyListener);
				}
			}
		});
	}


    @Override
    public void loadAttachment(final long attachmentId, final long messageId, final long mailboxId, final long accountId,
            final boolean prune, final boolean reconnect, final boolean background) {

        Log.d(TAG, "loadAttachment() is called : " + attachmentId + "," + messageId + "," + mailboxId + "," + accountId + ","
                + background);

        // Uses a plain unnamed Thread rather than Utility.runAsync, so each attachment request
        // gets its own thread.
        new Thread() {
            public void run() {
                mLegacyController.loadAttachment(accountId, messageId, mailboxId, attachmentId, mLegacyListener,
                        prune, reconnect, background);
            };
        }.start();
    }

    @Override
    public void moveMessage(long accountId) {
        Log.d(TAG, "moveMessage() is called : " + accountId);
        // Runs the pending-action pass on the caller's thread.
        mLegacyController.processPendingActions(accountId);
       
    }

    @Override
    public boolean deleteMessage(final HashSet<Long> messageId, final long accountId, final long sourceMailboxId) {
        // Move to trash
        long trashMailboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_TRASH);
    
        boolean bDraftMsg = false;
        Email.logd(TAG, "deleteMessage() is called : " + messageId + " from " + sourceMailboxId + " to " + trashMailboxId);
        Mailbox srcMailbox = Mailbox.restoreMailboxWithId(mContext, sourceMailboxId);
        // Drafts and outbox messages were never on the server, so they are removed locally instead
        // of being moved to trash.
        if (srcMailbox != null && (srcMailbox.mType == Mailbox.TYPE_DRAFTS || srcMailbox.mType == Mailbox.TYPE_OUTBOX)) {
            bDraftMsg = true;
        }
        // Messages already in trash, or in drafts or outbox, are deleted for good; any other
        // message is moved to trash.
        if (bDraftMsg || sourceMailboxId == trashMailboxId) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (long id : messageId) {
                //Delete Mail
                AttachmentProvider.deleteAllAttachmentFiles(mContext, accountId, id);
                BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, id);

                Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, id);
                ops.add(ContentProviderOperation.newDelete(uri).build());

            }
            try {
                // A failed batch is logged and reported as a failed delete.
                mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
            } catch (RemoteException re) {
                Email.logd(TAG, "EVENT@CTRL [deleteMessage] [RemoteException]");
                re.printStackTrace();
                return false;
            } catch (OperationApplicationException e) {
                Email.logd(TAG, "EVENT@CTRL [deleteMessage] [OperationApplicationException]");
                e.printStackTrace();
                return false;
            }

        } else {
            //Move to Trash in same account
            moveMessage(messageId, trashMailboxId);
            // The move path returns at once and does not start the pending-action thread below.
            return true;
        }
        // Draft and outbox deletions need no server work, so success is returned right after the
        // local batch.
        if(bDraftMsg){
        	return true;
        }
        
        // Without connectivity the local rows are already deleted, but false is returned and no
        // pending-action pass is started.
        if (!EmailConnectivityManager.canConnect(mContext)) {
            EmailLog.e(TAG, "deleteMessage | Airplane mode ON" + " accId " + accountId);
            return false;
        }
        // The thread name carries the account id, so concurrent delete passes for different
        // accounts can be told apart.
        new Thread("tDelMsg_PPA_accId_" + accountId) {
            public void run() {
                mLegacyController.processPendingActions(accountId);
            }
        }.start();
        return true;


    }

    @Override
    public void loadMessageForView(final long messageId) {
        Log.d(TAG, "loadMessageForView() is called : " + messageId);
        // Loads run on a thread named with the message id and report through mLegacyListener.
        new Thread("tLoadMsgForView_msgId_" + messageId) {
            public void run() {
                mLegacyController.loadMessageForView(messageId, mLegacyListener);
            }
        }.start();
    }


    @Override
    public void refreshMessageBody(final long messageId, final boolean refreshMessageBody, final boolean isSaveBody) {
        Log.d(TAG, "refreshMessageBody() is called : " + messageId);
        // This thread uses the same name prefix as loadMore, so the two cannot be told apart by
        // thread name.
        new Thread("tLoadMore_msgId_" + messageId) {
            public void run() {
                mLegacyController.refreshMessageBody(messageId, refreshMessageBody, isSaveBody, mLegacyListener);
            }
        }.start();
    }

    @Override
    public void loadMore(final long messageId) {
        Log.d(TAG, "loadMore() is called : " + messageId);
        new Thread("tLoadMore_msgId_" + messageId) {
            public void run() {
                mLegacyController.loadMore(messageId);
            }
        }.start();
    }

    /**
     * LegacyAdapter API - To send message.
     */
    @Override
    public void sendMessage(long mailBoxId, final long messageId, final long accountId) {

        // The account and sent mailbox are looked up on the caller's thread before the send is
        // queued. mailBoxId and messageId are only logged, so every pending message of the account
        // is sent, not just this one.
        final Account account = Account.restoreAccountWithId(mContext, accountId);

        // To find or create a mailbox of specific type
        final long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                mContext.getString(R.string.mailbox_name_server_sent));

        Log.d(TAG, "sendMessage() is called : " + messageId + "," + accountId);

        Utility.runAsync(new Runnable() {
            public void run() {
                mLegacyController.sendPendingMessages(account, sentboxId, mLegacyListener);
            }
        });
    }

    @Override
    public void sendPendingMessages(final long accountId, final boolean userRequest) {
        final Account account = Account.restoreAccountWithId(mContext, accountId);

        // To find or create a mailbox of specific type
        final long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                mContext.getString(R.string.mailbox_name_server_sent));
        Log.d(TAG, "sendPendingMessages() is called : " + accountId);

        Utility.runAsync(new Runnable() {
            public void run() {
                // For a user-triggered send, the outbox parameters are reset first, in the same
                // background task, so the reset always finishes before the send starts.
                if (userRequest) {
                    Mailbox outbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
                    if (outbox != null) outbox.resetOutboxParams(mContext);
                }
                mLegacyController.sendPendingMessages(account, sentboxId, mLegacyListener);
            }
        });
    }

    @Override
    public void sendPendingMessages(final long accountId) {
        // Delegates with userRequest false, so the outbox parameters are left as they are.
        sendPendingMessages(accountId, false);
    }

    @Override
    public void sendPendingMessagesUsingMessageId(final long accountId, final long[] messageIds) {
        final Account account = Account.restoreAccountWithId(mContext, accountId);

        // To find or create a mailbox of specific type
        final long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                mContext.getString(R.string.mailbox_name_server_sent));
        Log.d(TAG, "sendPendingMessagesUsingMessageId() is called : " + accountId);

        Utility.runAsync(new Runnable() {
            public void run() {
                // Outbox parameters are reset one message at a time by _id, and then only the
                // listed messages are passed to the controller. An empty array resets nothing and
                // still calls the controller.
                for (long messageId : messageIds) {
                    final String[] selectionArgs = new String[] { Long.toString(messageId) };
                    final String selection = "_id =?";
                    Mailbox.resetAllOutboxParams(mContext, selection, selectionArgs);
                }
                mLegacyController.sendPendingMessages(account, messageIds, sentboxId, mLegacyListener);
            }
        });
    }

    @Override
    public void processPendingActions(final long id) {
        Log.d(TAG, "processPendingActions() is called : " + id);
        // Runs on the caller's thread, unlike the threaded call in deleteMessage.
        mLegacyController.processPendingActions(id);
    }

    @Override
    public void loadMoreMessages(final Account account, final Mailbox folder) {
        Log.d(TAG, "loadMoreMessages() is called : " + account.mId + "," + folder.mId);
        if (EmailFeature.isIMAPSmartSyncEnabled()) {
            // set the sync key to null so that the next batch of mails is picked
            folder.mSyncKey = null;
            // A null value in ContentValues is stored as NULL, so the saved mailbox row and the
            // in-memory folder both lose their sync key before the sync runs.
            ContentValues cv = new ContentValues();
            cv.put("syncKey", folder.mSyncKey);
            Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.mId);
            mContext.getContentResolver().update(uri, cv, null, null);
        }
        // This runs synchronously on the caller's thread, unlike updateMailbox.
        mLegacyController.synchronizeMailbox(account, folder, mLegacyListener);
    }
    
    @Override
    public void searchOnServer(final long accId, final long mailboxId, final long searchFoldId,
            final String searchTextString, final String greaterThanDateString, final String lessThanDateString,
            final String optionsDeepTraversalStr, final String conversationIdStr) {
        EmailLog.d(TAG, "searchOnServer() is called : " + accId);
        // A missing mailbox ends the request silently, with no callback.
        Mailbox mMailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (mMailbox != null) {
            final Account mAccount = Account.restoreAccountWithId(mContext, mMailbox.mAccountKey);
            if (EmailFeature.isIMAPSmartSearchEnabled()) {
                try {
                    // The search text is encoded with the platform default charset and decoded as
                    // UTF-8. If that throws, the exception is only logged and no search is run.
                    mLegacyController.searchOnServerSync(accId, mailboxId, searchFoldId, searchTextString != null ? new String(
                            searchTextString.getBytes(), "UTF-8") : null, greaterThanDateString, lessThanDateString,
                            mLegacyListener);
                } catch (UnsupportedEncodingException e) {
                    EmailLog.e("serchOnServer", "UnsupportedEncodingException : ", e);
                }
            } else {
                // The non-smart path uses the account that owns the mailbox rather than accId.
                searchOnServerSync(mAccount, mMailbox, searchTextString, mLegacyListener);
            }
        }
    }

    @Override
    public void deleteAccountSync(long id, final Context context) {
        Log.d(TAG, "deleteAccountSync() is called : " + id);
        mLegacyController.deleteUserAccount(id);
    }
    
    
	@Override
	public void	addUserAccount(java.lang.String endpointName,java.lang.String userName,java.lang.String password,java.util.List<SncService> serviceList) {
		Log.d(TAG,"addUserAccount() is called : "+userName);
		
	}
	
	@Override
	public boolean isMailboxSyncable( long id) {
		Log.d(TAG,"isMailboxSyncable() is called : "+id);
		// Always reports a mailbox as syncable, whatever id is given.
		return true;
	}
	
    /**
     * Returns false if email sync is disabled for the account.
     */
	@Override
	public boolean isAccountSyncable(long accountId) {
        // Check sync enabled
        Account account = Account.restoreAccountWithId(mContext, accountId);
        // An account that cannot be restored counts as syncable. Only the per-account flag is
        // checked, not the master sync switch.
        if (account != null) {
            android.accounts.Account amAccount = new android.accounts.Account(account.mEmailAddress,
                    "com.android.email");
            if ((null != amAccount)
                    && !android.content.ContentResolver.getSyncAutomatically(amAccount, "com.android.email.provider")) {
                return false;
            }
        }
        return true;
    }
	
	/**
     * LegacyAdapter - setMailboxSyncable.
     * Only validates the account and mailbox; push is not changed here.
     */
	@Override
	public void setMailboxSyncable( final long accountId,  final long mailboxId,  final boolean autoPush) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        Mailbox folder = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (account != null && folder != null) {
            Log.d(TAG, "setMailboxSyncable() is called : " + account.mId + "," + folder.mId);
        } else {
            EmailLog.e(TAG, "Set PUSH failed. Invalid Params: accId - " + accountId + " mbId - " + mailboxId);
        }
    }

    /**
     * Returns the push state of the mailbox.
     */
    @Override
    public int getMailboxSyncState(long id) {
        Log.d(TAG, "getMailboxSyncState() is called : " + id);
        // The push state comes straight from the controller.
        return mLegacyController.getMailboxPushState(id);
    }
    
	@Override
	public void getUserConfiguredAccounts() {
		Log.d(TAG,"getUserConfiguredAccounts() is called : ");
     	
	}
	
	@Override
	public void getUserProfile() {
		Log.d(TAG,"getUserProfile() is called : ");
    	
	}
	
	@Override
	public void updateUserProfile(SncProfileV2 profileInfo) {
		Log.d(TAG,"updateUserProfile() is called : ");
    	
	}
	
    @Override
    public void prepareConnectionForSending(final Account account) {
        Log.e(TAG, "prepareConnectionForSending() " + account.mId);
        try {
            // The Sender is built from the account's sender URI and asked to open its connection
            // ahead of time. A MessagingException is only printed, so the caller gets no sign of
            // failure.
            Sender sender = Sender.getInstance(mContext, account.getSenderUri(mContext));
            sender.prepareConnection();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveConversationAlways(long mMessageId, long mFolderId, byte[] mConversationId, int conveKeep) {
        // Not supported for POP/IMAP accounts

        Log.d(TAG, "moveConversationAlways() is called : " + mMessageId + "," + mFolderId);
        // The failure is reported through the callback right away, with MessagingException(24),
        // the conversation id, and the fixed values 100 and 1.
        mResultCallback.moveConvAlwaysCallback(new MessagingException(24),
                mConversationId, 100, 1);
    }
    
    

    @Override
    public void copyOneMessageToProvider(com.android.emailcommon.mail.Message message, com.android.emailcommon.provider.EmailContent.Message localMessage, com.android.emailcommon.provider.Mailbox folder, int loadStatus, android.content.Context context, com.android.emailcommon.provider.Account account) {

        Log.d(TAG, "copyOneMessageToProvider() is called : ");
        // The two extra controller arguments are fixed at null and false for every copy made
        // through this adapter.
        mLegacyController.copyOneMessageToProvider(message, localMessage, folder, loadStatus, context, account, null, false);
   }
    
    @Override
    public void searchOnServerSync(com.android.emailcommon.provider.Account account, com.android.emailcommon.provider.Mailbox folder, java.lang.String searchText, com.android.email.MessagingListener listener) {
        Log.d(TAG, "searchOnServerSync() is called : " + account.mId);
        // Results go to mLegacyListener; the listener argument is not used.
        mLegacyController.searchOnServerSync(account, folder, searchText, mLegacyListener);
        

   }
    
    
    @Override
    public void processPendingAccountMoveActions(ArrayList<Long> sourceMessageId, long oldAccId, long oldboxKey, long newAccountId, long newBoxKey, long source_trashMailboxId, int newServiceProviderAccountType, int oldServiceProviderAccountType) {
        Log.d(TAG, "processPendingAccountMoveActions() is called : " + oldAccId);
        mLegacyController.processPendingAccountMoveActions(sourceMessageId, oldAccId, oldboxKey, newAccountId, newBoxKey, source_trashMailboxId, newServiceProviderAccountType, oldServiceProviderAccountType);
    }

    @Override
    public void processPendingMoveActions(HashMap<String, Long> final_serverIds, long accountId, long target_boxkey, long orig_boxkey) {
        Log.d(TAG, "processPendingMoveActions() is called : " + accountId);
        mLegacyController.processPendingMoveActions(final_serverIds, accountId, target_boxkey, orig_boxkey);
    }
    
    
    @Override
    public void processPendingDeletesForeverSynchronous(Context context, Account account, long sourceAccId, ContentResolver resolver, long msgId, int accountTargetServerProvider, int accountSourceServerProvider, long target_accountId, long target_boxkey) {
        Log.d(TAG, "processPendingDeletesForeverSynchronous() is called : " + account.mId);
        // Passes the adapter's own mContext to the controller in place of the context argument.
        mLegacyController.processPendingDeletesForeverSynchronous(mContext, account, sourceAccId, resolver, msgId, accountTargetServerProvider, accountSourceServerProvider, target_accountId, target_boxkey);
    }
    
    
    @Override
    public void createFolder(java.lang.String folderName, com.android.emailcommon.provider.Mailbox mailbox, long accountKey){
        mLegacyController.createFolder(mailbox, folderName, accountKey, mLegacyListener);
    }
    
    @Override
    public void renameFolder(java.lang.String folderName, com.android.emailcommon.provider.Mailbox mailbox){
        mLegacyController.renameFolder(mailbox, folderName, mLegacyListener);
    }
    
    @Override
    public void deleteFolder( com.android.emailcommon.provider.Mailbox mailbox) {
    }
    
    @Override
    public void deleteFolder( long accountKey, ArrayList<Long> mailboxIds) {
        mLegacyController.deleteFolder(accountKey,mailboxIds, mLegacyListener);
    }
    
    @Override
    public void loadAttachment(final long attachmentId, final long messageId, long accountId, int addFlag) {
        Log.e(TAG, "loadAttachment() is called : " + attachmentId + "," + messageId + "," + accountId);
        // Nothing is downloaded here; only the attachment's flags column is rewritten, and a
        // missing attachment is ignored.
        EmailContent.Attachment attInfo = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
        if (attInfo == null) return;

        ContentValues cv = new ContentValues();
        // Bits 0x200 and 0x4000 are cleared on the object, then bit 2 and addFlag are added only
        // in the written value. For example, flags 0x4201 with addFlag 0 become 0x4001, then
        // 0x0001, and 0x0003 is stored.
        attInfo.mFlags &= ~0x200;
        attInfo.mFlags &= ~0x4000;
        cv.put("flags", attInfo.mFlags | 2 | addFlag);
        attInfo.update(mContext, cv);
    }
    
    @Override
    public void loadAttachment( final long accountId, final long messageId, long mailboxId, final long attachmentId, final boolean background) {
        Mailbox mMailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        // A search-result mailbox is swapped for its parent, so the controller gets the folder the
        // message actually belongs to.
        if (mMailbox != null && mMailbox.mType == Mailbox.TYPE_SEARCH) mailboxId = mMailbox.mParentKey;
        final long inboxId = mailboxId;
        Log.e(TAG, "loadAttachment() is called : " + accountId + "," + messageId + "," + inboxId);

        // Runs on the caller's thread, unlike the seven-argument loadAttachment, which starts a
        // thread.
        mLegacyController.loadAttachment(accountId, messageId, inboxId, attachmentId, mLegacyListener, background);
    }
    
    @Override
    public void deleteMessagePermanently(long messageId, long accountId, long mailBoxLongId) {
        Log.d(TAG, "deleteMessagePermanently() is called : " + accountId + "," + messageId + "," + mailBoxLongId);
        // Files go first, then the provider row, then a synchronous pending-action pass for the
        // account.
        AttachmentUtilities.deleteAllAttachmentFiles(mContext, accountId, messageId);
        BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, messageId);

        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
         
        resolver.delete(uri,null,null);
        mLegacyController.processPendingActions(accountId);

    }

	@Override
	public void moveMessageToSameAccount(ArrayList<Long> messageIdsToMove, long[] messageIds, Account account, long accountId, long targetMailboxId, long prevMailboxId, boolean isDelete) {
		Log.e(TAG, "moveMessageToSameAccount() is called : " + accountId + "," + targetMailboxId + "," + prevMailboxId);
		int server_type = ServiceProvider.getAccountTransport(account, mContext);
		// POP branch: rows are moved by rewriting mailboxKey, and inbox moves under delete policy
		// 0 leave placeholders behind.
		if (ServiceProvider.isTransportLegacyPop(server_type)) {
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues cv = new ContentValues();
			cv.put("mailboxKey", targetMailboxId);

			HashSet<String> serverIds = new HashSet<String>();
			for (Long id : messageIdsToMove) {
				EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, id);
				if (message != null) {
					// Messages without a server id exist only locally, so changing their mailbox
					// is all that is needed.
					if (message.mServerId == null || (message.mServerId != null && message.mServerId.length() <= 0)) {
						Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, id);
						resolver.update(uri, cv, null, null);
					} else {
						serverIds.add(message.mServerId);
						int tartgetMailboxType = -1;
						if (targetMailboxId > 0)
							tartgetMailboxType = Mailbox.getMailboxType(mContext, targetMailboxId);

						// Moving into trash also sets flagLoaded 1 on the same shared
						// ContentValues before the update.
						if (tartgetMailboxType == Mailbox.TYPE_TRASH) {
							cv.put("flagLoaded", 1);
						}

						Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, id);
						resolver.update(uri, cv, null, null);

						int mailboxType = -1;
						if (prevMailboxId > 0)
							mailboxType = Mailbox.getMailboxType(mContext, prevMailboxId);

						// Moving out of the inbox leaves a deleted placeholder for the server message.
						if (account.getDeletePolicy() == 0 && mailboxType == Mailbox.TYPE_INBOX) {

							// The placeholder copies the account, original mailbox key, timestamp
							// and server id of the moved message, marked read with flagLoaded 3.
							// updateMailbox counts these rows apart from real messages when it
							// sets the visible limit.
							EmailContent.Message sentinel = new EmailContent.Message();
							sentinel.mAccountKey = message.mAccountKey;
							sentinel.mMailboxKey = message.mMailboxKey;
							sentinel.mTimeStamp = message.mTimeStamp;
							sentinel.mFlagLoaded = 3;
							sentinel.mFlagRead = true;
							sentinel.mServerId = message.mServerId;
							sentinel.save(mContext);

						} else if (account.getDeletePolicy() == 0
								&& tartgetMailboxType == Mailbox.TYPE_INBOX) {
							// Moving back into the inbox under the same policy deletes the row
							// found by server id, together with its body files, when the lookup
							// finds one (anything other than -1).
							long messageId = EmailContent.Message.getMessgeIdWithSyncServerId(mContext, message.mServerId);
							if (messageId != -1) {
								EmailContent.Message.delete(mContext, EmailContent.Message.CONTENT_URI, messageId);
								BodyUtilites.deleteAllMessageBodyFiles(mContext, account.mId, messageId);
							}
						}
					}
				}
			}

			// The badge is refreshed from the total unread count after the local changes and
			// before any server work.
			BadgeManager.updateBadgeProvider(mContext.getApplicationContext(),
					EmailUtility.getUnreadTotalCount(mContext.getApplicationContext()));
			// When every moved message was local-only, there is nothing to send, so no
			// pending-action pass starts.
			if (serverIds.isEmpty())
				return;

			// The pending pass goes through whatever adapter getProtocolAdapter returns for the
			// account, not necessarily this instance.
			ProtocolAdapter adapter = getProtocolAdapter(account.mId);
			adapter.processPendingActions(account.mId);
		}
		if (ServiceProvider.isTransportLegacyImap(server_type)) {
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues cv = new ContentValues();
			cv.put("mailboxKey", targetMailboxId);
			boolean offlineDeleteEnabled=EmailFeature.isIMAPOfflineDeleteEnabled();
			HashMap<String, Long> serverIds = new HashMap<String, Long>();
			StringBuffer outMessageBuff_update = null;
			StringBuffer outMessageBuff_delete = null;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (Long id : messageIdsToMove) {
				EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, id);
				if (message != null) {
					// IMAP messages with no server id, an empty one, or "-1" are treated as
					// local-only and collected into one OR selection, for example "_id = 5 OR _id
					// = 9", which moves them all with a single update.
					if (message.mServerId == null || (message.mServerId != null && message.mServerId.length() <= 0) ||(message.mServerId != null && message.mServerId.equals("-1"))) {
						if (outMessageBuff_update == null) {
							outMessageBuff_update = new StringBuffer();
							outMessageBuff_update.append("_id = " + id);
						} else {
							outMessageBuff_update.append(" OR _id = " + id);
						}
					} else {
					    // The map is keyed by server id, so two messages that share a server id
					    // keep only the last local id.
					    serverIds.put(message.mServerId, id);
					    if (!offlineDeleteEnabled) {
					        AttachmentUtilities.deleteAllAttachmentFiles(mContext, accountId, id);
					        BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, id);
					    }
						// With offline delete on, server-backed rows are moved to the target
						// mailbox in a batch and kept; with it off, their rows and files are
						// deleted and the server move is left to processPendingMoveActions.
						if(offlineDeleteEnabled){
                            Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, id);
                            ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());  
                        }else{
						    if (outMessageBuff_delete == null) {
							    outMessageBuff_delete = new StringBuffer();
							    outMessageBuff_delete.append("_id = " + id);
						    } else {
							    outMessageBuff_delete.append(" OR _id = " + id);
						    }
                        }
					}
				}
			}

			if (outMessageBuff_update != null) {
				// Local-only rows are moved first, then server-backed rows are deleted, both
				// before the batch below.
				resolver.update(EmailContent.Message.CONTENT_URI, cv, outMessageBuff_update.toString(), null);
			}
			
			if (outMessageBuff_delete != null) {
				resolver.delete(EmailContent.Message.CONTENT_URI, outMessageBuff_delete.toString(), null);
			}
			if(offlineDeleteEnabled){
                try {
                    // Files are removed only after the batch succeeds. On failure the method
                    // returns before the badge refresh and before any pending work.
                    resolver.applyBatch("com.android.email.provider", ops);
                    for (Long id : serverIds.values()) {
                        AttachmentUtilities.deleteAllAttachmentFiles(mContext, accountId, id);
                        BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, id);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    return;
                }
			}
			BadgeManager.updateBadgeProvider(mContext.getApplicationContext(),
					EmailUtility.getUnreadTotalCount(mContext.getApplicationContext()));

			if (serverIds.isEmpty())
				return;
			
			ProtocolAdapter adapter = getProtocolAdapter(account.mId);
			if(offlineDeleteEnabled){
			    // In offline-delete mode, a delete request does not start a pending-action pass
			    // here; a plain move does.
			    if(!isDelete) adapter.processPendingActions(accountId);
            }else{
			    adapter.processPendingMoveActions(serverIds, accountId, targetMailboxId, prevMailboxId);
            }
		}
	}

    @Override
    public void setMessageBoolean(long[] messageIds, String columnName, boolean bValue, long currentAccountId) {
        Log.e(TAG, "setMessageBoolean() is called : " + columnName + "," + bValue);
        // Only the first id is checked for existence; if that message is gone, no flag is changed.
        // The value is written to the column named by the caller, as given.
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageIds[0]);
        if (message != null) {
            try {
                HashSet<Long> updatedAccId_set = new HashSet<Long>();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int id = 0;
               while(id < messageIds.length) {
                    // Operations are applied in batches of at most 50: 120 ids give batches of 50,
                    // 50 and 20. The inner loop always advances id 50 times, and the id < length
                    // check skips the extra slots.
                    for (int i = 0; i < 50; i++) {
                        if (id < messageIds.length) {
                            long messageId = messageIds[id];
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newUpdate(ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI,
                                            messageId));
                            builder.withValue(columnName, bValue);
                            operations.add(builder.build());
                            long accId = Account.getAccountIdForMessageId(mContext, messageId);
                            if (accId != -1) {
                                updatedAccId_set.add(accId);
                            } else {
                                // A message with no account returns at once: the batch being built
                                // is dropped, earlier batches stay applied, and no pending actions
                                // or badge refresh follow.
                                return;
                            }
                        }
                        id++;
                    }
                    ContentResolver resolver = mContext.getContentResolver();
                    resolver.applyBatch("com.android.email.provider", operations);
                    operations.clear();
                }
                // With -1, every distinct account touched gets a pending-action pass if its
                // transport is legacy; otherwise only the given account is checked and processed.
                if (currentAccountId == -1) {
                    for (long accId : updatedAccId_set) {
                        int accServiceProvider = getAccountTransport(accId);
                        if (ServiceProvider.isTransportLegacy(accServiceProvider)) {
                            processPendingActions(accId);
                        }
                    }
                } else {
                    int accServiceProvider = getAccountTransport(currentAccountId);
                    if (ServiceProvider.isTransportLegacy(accServiceProvider)) {
                        processPendingActions(currentAccountId);
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            // Only read-state changes refresh the badge, and that runs even after one of the
            // caught exceptions.
            if (columnName.equals("flagRead")) {
                BadgeManager.updateBadgeProvider(mContext.getApplicationContext(),
                        EmailUtility.getUnreadTotalCount(mContext.getApplicationContext()));
            }

        }
    }


    /**
     * To mark messageId as read/unread
     */
    @Override
    public void setMessageRead(final long messageId, boolean bValue) {
        Log.e(TAG, "setMessageRead() is called : " + messageId);
        // The message is restored before the update only to learn its account key for the
        // pending-action pass below.
        final EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);

        ContentValues cv = new ContentValues();
        cv.put("flagRead", bValue);
        final Uri uri = ContentUris.withAppendedId(EmailContent.Message.SYNCED_CONTENT_URI, messageId);
        mContext.getContentResolver().update(uri, cv, null, null);

        try {
            String selection = "messageid" + "=?";
            String[] selectionArg = new String[] { Long.toString(messageId) };
            ContentValues values = new ContentValues();
            // Updates the external logs provider row for this message: "new" becomes 0 when the
            // message is marked read and 1 when it is marked unread. Any failure there is ignored,
            // so the read flag update above still stands.
            values.put("new", bValue == true ? 0 : 1);
            mContext.getContentResolver().update(Uri.parse("content://logs/email"), values, selection, selectionArg);
        } catch (Exception e) {
        }

        new Thread() {
            public void run() {

                // If the message could not be restored, the flag update above still ran, but no
                // pending actions are processed.
                if (message != null) {
                    processPendingActions(message.mAccountKey);
                }
            };
        }.start();
    }
    
    
    @Override
    public void refreshIRMTemplates(long accId) {
    }
    
    
    @Override
    public void deleteUserProfile(SncExchangeInfo exchangeInfo) {
    }
    
    @Override
    public void startPush(long accId) {
        mLegacyController.startPush(accId, mLegacyListener);
    }

    @Override
    public void resetPush(int legacyPushType) {
        mLegacyController.resetPush(legacyPushType);
    }

    @Override
    public void stopPush(com.android.emailcommon.provider.Mailbox mailbox) {
        mLegacyController.stopPush(mailbox);
    }

    @Override
    public void uploadDraftsMessage(final long accId) {
        Log.d(TAG, "uploadDraftsMessage() is called : " + accId);
        // Drafts are uploaded in the background with a null listener; a missing account is logged
        // and skipped.
        Utility.runAsync(new Runnable() {
            public void run() {

                Account account = Account.restoreAccountWithId(mContext, accId);
                if (account == null) {
                    Log.e(TAG, "uploadDraftsMessage() account null : " + accId);
                    return;
                }
                mLegacyController.uploadDraftsMessages(account, null);
            }
        });
    }

}
