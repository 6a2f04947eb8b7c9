package com.android.email;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;

/**
 * A server search of the mail engine: the text the user looks for and where in a message it is
 * looked for (1 the subject, 4 the sender, 0 both), as the IMAP stores turn it into SEARCH keys.
 */
public class EmailSearchAdapter {
    private String mSearchText;
    private int mSearchType;

    public EmailSearchAdapter(Context context) {
        mContext = context;
    }

    private Context mContext;
    private Account mAccount;
    private String mGreaterThanDate;
    private String mLessThanDate;
    private String mMailboxIdStr;
    private String mDeepTraversal;
    private String mSearchFolderIdStr;

    /** The account whose server is searched. */
    public void setAccount(Account account) {
        mAccount = account;
    }

    /** The earliest date of the messages looked for ("dd/MM/yyyy hh:mm:ss a"). */
    public void setGreaterThanDateStr(String date) {
        mGreaterThanDate = date;
    }

    /** The latest date of the messages looked for ("dd/MM/yyyy hh:mm:ss a"). */
    public void setLessThanDateStr(String date) {
        mLessThanDate = date;
    }

    /** The mailbox searched; "-1" the account's inbox. */
    public void setIdStr(String id) {
        mMailboxIdStr = id;
    }

    /** "True" when the search runs over the account's folders rather than the one mailbox. */
    public void setoptionsDeepTraversalStr(String deepTraversal) {
        mDeepTraversal = deepTraversal;
    }

    /** The search mailbox the results land in. */
    public void setFoldIdStr(String id) {
        mSearchFolderIdStr = id;
    }

    /**
     * Starts the server search of the text in the set mailbox (the inbox when none is set) through the program's
     * refresh manager, the results landing in the set search mailbox.
     */
    public void search() {
        if (mAccount == null) {
            return;
        }
        long mailboxId = mMailboxIdStr == null ? -1 : Long.parseLong(mMailboxIdStr);
        if (mailboxId == -1) {
            mailboxId = Mailbox.findMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_INBOX);
        }
        SearchParams params = new SearchParams(mailboxId, mSearchText, mSearchType);
        if (mSearchFolderIdStr != null) {
            params.mSearchMailboxId = Long.parseLong(mSearchFolderIdStr);
        }
        RefreshManager.getInstance(mContext).loadSearch(mAccount.mId, mailboxId, params);
    }

    /** The text to look for. */
    public void setFreeText(String text) {
        mSearchText = text;
    }

    public String getSearchText() {
        return mSearchText;
    }

    /** Where the text is looked for: 1 the subject, 4 the sender, else both. */
    public int getSearchType() {
        return mSearchType;
    }
}
