package com.android.email;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.service.SearchParams;

/**
 * The mailbox a message list shows (ConversationHelper asks whether it groups by subject); the Meizu list screens
 * also keep its account, a search's parameters or a thread's topic in it, and hand it on between screens.
 */
public class MessageListContext implements Parcelable {
    private long mMailboxId;

    /** The account of the list, -1 where none is known. */
    public long accountId = -1;
    private SearchParams mSearchParams;
    private String mThreadTopic;

    public MessageListContext(long mailboxId) {
        mMailboxId = mailboxId;
    }

    public long getMailboxId() {
        return mMailboxId;
    }

    public static MessageListContext forMailbox(long accountId, long mailboxId) {
        MessageListContext context = new MessageListContext(mailboxId);
        context.accountId = accountId;
        return context;
    }

    /** The results of the search, shown in the account's search mailbox. */
    public static MessageListContext forSearch(long accountId, long searchMailboxId, SearchParams params) {
        MessageListContext context = forMailbox(accountId, searchMailboxId);
        context.mSearchParams = params;
        return context;
    }

    /** The messages of one thread's topic in the mailbox. */
    public static MessageListContext forTopic(long accountId, long mailboxId, String threadTopic) {
        MessageListContext context = forMailbox(accountId, mailboxId);
        context.mThreadTopic = threadTopic;
        return context;
    }

    /** The messages of the mailbox to pick from for attaching them (the Pantech pick list, MessageAttachList). */
    public static MessageListContext forAttachEml(long accountId, long mailboxId) {
        return forMailbox(accountId, mailboxId);
    }

    public long getAccountId() {
        return accountId;
    }

    /** A narrowing of the list's messages (the Amazon list's filters): a selection of message columns. */
    public static class MailboxFilter {
        private final String mSelection;

        public MailboxFilter(String selection) {
            mSelection = selection;
        }

        public boolean isFiltered() {
            return mSelection != null && !mSelection.isEmpty();
        }

        public String toQueryString() {
            return mSelection;
        }
    }

    /** The list's filter: the program's lists narrow none (null). */
    public MailboxFilter getMailboxFilter() {
        return null;
    }

    /** The mailbox a search runs over (its parameters'), else the list's own. */
    public long getSearchedMailbox() {
        return mSearchParams != null ? mSearchParams.mMailboxId : mMailboxId;
    }

    public void setMailboxId(long mailboxId) {
        mMailboxId = mailboxId;
    }

    public boolean isSearch() {
        return mSearchParams != null;
    }

    public SearchParams getSearchParams() {
        return mSearchParams;
    }

    public String getThreadTopic() {
        return mThreadTopic;
    }

    public String getTopic() {
        return mThreadTopic;
    }

    /** A mailbox's own list can start a search; a search's or a topic's cannot. */
    public boolean isSearchEnabled() {
        return mSearchParams == null && mThreadTopic == null;
    }

    /** An empty list of a mailbox shows that it loads; a search shows its own progress. */
    public boolean showLoading() {
        return mSearchParams == null;
    }

    /** A copy of the context (the Amazon right panel keeps one of the list it shows). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MessageListContext copy = forTopic(accountId, mMailboxId, mThreadTopic);
        copy.mSearchParams = mSearchParams;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMailboxId);
        dest.writeLong(accountId);
        dest.writeParcelable(mSearchParams, flags);
        dest.writeString(mThreadTopic);
    }

    public static final Creator<MessageListContext> CREATOR = new Creator<MessageListContext>() {
        @Override
        public MessageListContext createFromParcel(Parcel source) {
            MessageListContext context = new MessageListContext(source.readLong());
            context.accountId = source.readLong();
            context.mSearchParams = source.readParcelable(SearchParams.class.getClassLoader());
            context.mThreadTopic = source.readString();
            return context;
        }

        @Override
        public MessageListContext[] newArray(int size) {
            return new MessageListContext[size];
        }
    };
}
