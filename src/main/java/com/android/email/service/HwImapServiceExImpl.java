/*
 * Overrides the IMAP hooks with behaviour gated on two switches: the S/MIME flag read once into
 * mIsSmimeEnabled, and HwUtility.isEnableSyncDraft, checked on every call. The S/MIME path fetches
 * full bodies for messages the caller has already classed as S/MIME and copies them into the
 * matching local rows. The draft path sets folder roles, reopens a folder for senders at one
 * domain, allows illegal addresses and refuses upload while any attachment lacks a content URI.
 */
package com.android.email.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Store;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.mail.utils.AttachmentOperationUtils;

import java.util.ArrayList;

public class HwImapServiceExImpl extends HwImapServiceEx {

    /**
     * Captured once when the object is built, so a later change to the S/MIME setting is not seen
     * by this instance.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();

    @Override
    public boolean isSmimeMessage(Message message) {
        return mIsSmimeEnabled && SmimeUtilities.isSmime(message);
    }

    @Override
    public void loadSmimeMessages(Context context, Account account, Mailbox mailbox, Folder remoteFolder,
            ArrayList<Message> smimeMessages) throws MessagingException {
        // Returns before logging or fetching when S/MIME is off or there is nothing to load, so an
        // empty list costs nothing.
        if (!mIsSmimeEnabled || smimeMessages.isEmpty()) {
            return;
        }
        int smimeMessageCount = smimeMessages.size();
        LogUtils.i("HwImapServiceExImpl", "loadSmimeMessages, size: " + smimeMessageCount);
        FetchProfile smimeFetchProfile = new FetchProfile();
        // Each message is fetched on its own with a profile reset to just BODY, one round trip per
        // message; a MessagingException from any fetch stops the loop and propagates to the
        // caller.
        for (int i = 0; i < smimeMessageCount; i++) {
            smimeFetchProfile.clear();
            smimeFetchProfile.add(FetchProfile.Item.BODY);
            remoteFolder.fetch(new Message[] {smimeMessages.get(i)}, smimeFetchProfile, new Folder.MessageRetrievalListener() {
                @Override
                public void messageRetrieved(Message message) {
                    // Finds the local provider row for the fetched message; only the first row is
                    // used, and when none exists the fetched body is not stored.
                    Cursor cursor = Utilities.getProviderMessageByMimeMessage(context, message, account, mailbox);
                    try {
                        if (cursor != null && cursor.moveToNext()) {
                            EmailContent.Message localMessage = EmailContent.getContent(cursor,
                                    EmailContent.Message.class);
                            // Keys are set to the given mailbox and account before the content
                            // copy so the stored row belongs to them.
                            localMessage.mMailboxKey = mailbox.mId;
                            localMessage.mAccountKey = account.mId;
                            Utilities.copyMessageContent(context, message, localMessage,
                                    1, "imap");
                            AttachmentOperationUtils.updateAttachmentStatusIfNeeded(context,
                                    message, account, mailbox,
                                    1);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                @Override
                public void loadAttachmentProgress(int progress) {
                }
            });
        }
    }

    @Override
    public void setDraftFolderRole(Folder remoteFolder, Folder.FolderRole roleType, boolean isRealDraft) {
        if (HwUtility.isEnableSyncDraft() && isRealDraft) {
            remoteFolder.setRole(Folder.FolderRole.DRAFTS);
        }
    }

    @Override
    public Folder reOpenFolder(EmailContent.Message message, Folder remoteFolder, Store remoteStore,
            String folderName) {
        // Proceeds when draft sync is enabled or the folder already has the DRAFTS role; with both
        // false the folder comes back untouched.
        if (!HwUtility.isEnableSyncDraft()
                && remoteFolder.getRole() != Folder.FolderRole.DRAFTS) {
            return remoteFolder;
        }
        // Only a sender containing the checked domain triggers a close and a read-write reopen
        // under folderName; on failure a warning is logged and remoteFolder is returned as it then
        // stands, which may be the closed original or an unopened new folder.
        if (!TextUtils.isEmpty(message.mFrom) && message.mFrom.contains("@sohu.com")) {
            try {
                remoteFolder.close(false);
                remoteFolder = remoteStore.getFolder(folderName);
                remoteFolder.open(Folder.OpenMode.READ_WRITE);
            } catch (MessagingException exception) {
                LogUtils.w("HwImapServiceExImpl", "processPendingAppend uuu exception: " + exception);
            }
        }
        return remoteFolder;
    }

    @Override
    public Message reOpenFolderAndGetMessage(EmailContent.Message message, Folder remoteFolder, Store remoteStore,
            String folderName, Message remoteMessage) {
        if (!HwUtility.isEnableSyncDraft()
                && remoteFolder.getRole() != Folder.FolderRole.DRAFTS) {
            return remoteMessage;
        }
        // Same gate as reOpenFolder, plus an early return when the sender is empty or lacks the
        // domain.
        if (TextUtils.isEmpty(message.mFrom) || !message.mFrom.contains("@sohu.com")) {
            return remoteMessage;
        }
        try {
            remoteFolder.close(false);
            remoteFolder = remoteStore.getFolder(folderName);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            // The message is looked up again by its UID in the reopened folder; on failure the
            // message passed in is returned.
            remoteMessage = remoteFolder.getMessage(remoteMessage.getUid());
        } catch (MessagingException exception) {
            LogUtils.w("HwImapServiceExImpl", "Mark delete MessagingException: " + exception);
        }
        return remoteMessage;
    }

    @Override
    public void setAllowIllegal(Message message) {
        // Only while draft sync is enabled is the message marked to allow illegal addresses.
        if (HwUtility.isEnableSyncDraft()) {
            message.setAllowIllegalAddress(true);
        }
    }

    @Override
    public boolean canUpSync(Context context, long messageId) {
        if (!HwUtility.isEnableSyncDraft()) {
            return false;
        }
        // True when there are no attachments or every attachment has a content URI; for three
        // attachments with one null URI the result is false.
        boolean result = true;
        EmailContent.Attachment[] attachments =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        if (null != attachments && attachments.length > 0) {
            for (EmailContent.Attachment attachment : attachments) {
                if (null == attachment.mContentUri) {
                    result = false;
                }
            }
        }
        return result;
    }
}
