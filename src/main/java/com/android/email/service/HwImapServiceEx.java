/*
 * Default IMAP extension hooks: each method is a no-op, returns false or hands back its input, so
 * callers run unchanged when nothing richer is supplied. getInstance asks
 * HwExtensionUtils.createObj for an instance and falls back to this base class when that yields
 * null. Subclasses override the hooks for S/MIME loading, draft-folder handling and upload checks.
 */
package com.android.email.service;

import android.content.Context;

import com.android.email.mail.Store;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.extension.HwExtensionUtils;

import java.util.ArrayList;

public class HwImapServiceEx {

    /**
     * Never returns null: a null from createObj is replaced by a plain base instance, whose hooks
     * report false and hand back their arguments.
     */
    public static HwImapServiceEx getInstance() {
        HwImapServiceEx imapServiceEx = (HwImapServiceEx) HwExtensionUtils.createObj(HwImapServiceEx.class);
        return imapServiceEx == null ? new HwImapServiceEx() : imapServiceEx;
    }

    public boolean isSmimeMessage(Message message) {
        return false;
    }

    public void loadSmimeMessages(Context context, Account account, Mailbox mailbox, Folder remoteFolder,
            ArrayList<Message> smimeMessages) throws MessagingException {
    }

    public void setDraftFolderRole(Folder folder, Folder.FolderRole roleType, boolean isRealDraft) {
    }

    public Folder reOpenFolder(EmailContent.Message message, Folder remoteFolder, Store remoteStore,
            String folderName) {
        return remoteFolder;
    }

    public Message reOpenFolderAndGetMessage(EmailContent.Message message, Folder remoteFolder, Store remoteStore,
            String folderName, Message remoteMessage) {
        return remoteMessage;
    }

    public void setAllowIllegal(Message message) {
    }

    public boolean canUpSync(Context context, long messageId) {
        return false;
    }
}
