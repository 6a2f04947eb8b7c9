/*
 * Overrides the IMAP hooks so special folders are typed from the flags in an IMAP LIST response,
 * but only when the system setting "fixspecialmaibox" is exactly "true". updateMailboxs maps a
 * \Drafts, \Sent, \Trash or \Junk attribute to a mailbox type. When the account has no mailbox of
 * that type yet, it creates the mailbox for the path through the store and records it in the
 * caller's map. inferMailboxTypeFromNameEx then keeps flag-given types and demotes name-based
 * special types to ordinary mail, so flags rather than names decide.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.LegacyConversions;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.emailcommon.provider.Mailbox;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.HashMap;

public class HwCustImapStoreImpl extends HwCustImapStore {
    
    private static final String FLAG_DRAFTS = "\\Drafts";
    
    private static final String FLAG_SENT = "\\Sent";
    
    private static final String FLAG_TRASH = "\\Trash";
    
    public static final String FLAG_JUNK = "\\Junk";
    
    private final static String TAG = "HwCustImapStoreImpl";
    
    /**
     * Store used to open and add a mailbox once a flag has given a new folder its type.
     */
    private ImapStore impaStoreInstance;
    
    public HwCustImapStoreImpl(ImapStore impaStoreInstance) {
        super(impaStoreInstance);
        this.impaStoreInstance = impaStoreInstance;
    }
    
    @Override
    public boolean needInferMailboxTypeByCust() {
        // Read on every call. A missing setting, or any value other than the exact string "true",
        // turns the customization off.
        return "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "fixspecialmaibox"));
    }

    @Override
    public boolean updateMailboxs(Context context, HashMap<String, ImapFolder> mailboxmap, ImapResponse response,
            long accountId, String folderPath, char mDelimiter, boolean folderprefix) {
        
        if (!needInferMailboxTypeByCust()) {
            return false;
        }
        
        LogUtils.d(TAG, "ImapFolderFetch->response: " + response.getListOrEmpty(1) +
                " folder name : " + folderPath + " in accId#" + accountId);
        int type = getMailboxType(response);
        // Only a true return means the folder was opened, added and put in mailboxmap; each false
        // return leaves the folder to the caller's normal handling.
        if (type>-1) {
            long mailboxId = Mailbox.findMailboxOfType(context, accountId, type);
            LogUtils.d(TAG, "ImapFolderFetch" + "folder name : " + folderPath + " Id:" + String.valueOf(mailboxId) + " : type :" + String.valueOf(type));
            // If the account already has a mailbox of this type, that mailbox keeps the type and
            // this folder is left to the caller.
            if (mailboxId != Mailbox.NO_MAILBOX) {
                LogUtils.d(TAG, "ImapFolderFetch" + "mailboxId not NO_MAILBOX, return false");
                return false;
            } else {
                //never saved, then save it.
                LogUtils.d(TAG, "ImapFolderFetch" + "never saved , save it");
                Mailbox mb = Mailbox.getMailboxForPath(context, accountId, folderPath);
                // The type from the flag replaces whatever type the mailbox had, before the
                // mailbox is added.
                mb.mType = type;
                ImapFolder folder = impaStoreInstance.openAddMailbox(context, accountId, folderPath, mDelimiter, folderprefix, mb);
                mailboxmap.put(folderPath, folder);
                return true;
            }
        } else {
            return false;
        }
        
    }
    
    private int getMailboxType(ImapResponse response) {
        // Element 1 of the LIST response is the attribute list, and the first attribute in list
        // order that matches a flag decides. For example, (\HasNoChildren \Sent) gives TYPE_SENT
        // at index 1, and no match gives -1.
        int count = response.getListOrEmpty(1).size();

        for (int i = 0; i < count; i++) {
            ImapString attribute = response.getListOrEmpty(1).getStringOrEmpty(i);

            if (attribute.is(FLAG_DRAFTS)) {
                return Mailbox.TYPE_DRAFTS;

            }
            if (attribute.is(FLAG_SENT)) {
                return Mailbox.TYPE_SENT;
            }
            if (attribute.is(FLAG_TRASH)) {
                return Mailbox.TYPE_TRASH;
            }
            if (attribute.is(FLAG_JUNK)) {
                return Mailbox.TYPE_JUNK;
            }
        }
        return -1;
    }
    
    @Override
    public int inferMailboxTypeFromNameEx(Context context, Mailbox mMailbox, String mailboxname) {
        // A type above TYPE_MAIL already on the mailbox, such as one set from a flag, is returned
        // unchanged.
        if (needInferMailboxTypeByCust() && mMailbox.mType > Mailbox.TYPE_MAIL) {
            return mMailbox.mType;
        } 
        int type = LegacyConversions.inferMailboxTypeFromName(context, mailboxname);
        // With the setting on, the flags type these folders, so a name inferred as any type from
        // TYPE_DRAFTS to TYPE_TRASH is treated as ordinary mail. Otherwise the name's type stands.
        if (needInferMailboxTypeByCust() && type >= Mailbox.TYPE_DRAFTS && type <= Mailbox.TYPE_TRASH) {
            type = Mailbox.TYPE_MAIL;
        } 
        return type;
    }
}
