package com.android.email.activity;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one loaded message list: its account, mailbox, display flags and the message ids and
 * groups passed in. It also keeps a sender cache indexed by message position.
 */
public class MessageListData {
    private int selectedIndex;
    public final Account account;
    public final Mailbox mailbox;
    public final int sortMode;
    public final long[] messageIds;
    public int selection;
    public final HashMap<Long, MessageGroup> groups;
    protected final List<EmailContent.Message> messages;
    private long loadTime;
    public final int viewType;
    /** 发件人缓存,按消息位置索引 */
    private final Address[] addressCache;
    public boolean expanded;
    public final boolean showAll;
    public final boolean threaded;
    public final boolean selectable;
    public final boolean readOnly;
    private boolean loaded;
    private int cursorPosition;
    private long timestamp;

    public MessageListData(Account account, Mailbox mailbox, long[] ids, List<EmailContent.Message> msgs, HashMap<Long, MessageGroup> groups, boolean showAll,
                           int sort, boolean threaded, boolean selectable, boolean readOnly, boolean expand, int viewType) {
        this.account = account;
        this.mailbox = mailbox;
        this.sortMode = sort;
        this.messageIds = ids;
        this.showAll = showAll;
        this.groups = groups;
        this.messages = msgs;
        this.threaded = threaded;
        this.selectable = selectable;
        this.readOnly = readOnly;
        this.expanded = expand;
        this.viewType = viewType;
        // The Meizu loader (MessagesAdapter) passes: grouped, page limit, Exchange, topped inbox, flagged, more to
        // load, total count.
        this.groupMode = showAll;
        this.pageLimit = sort;
        this.exchange = threaded;
        this.topInbox = selectable;
        this.flagged = readOnly;
        this.hasMore = expand;
        this.totalCount = viewType;

        // preallocate the address cache to the number of messages
        int cachesize = msgs != null ? msgs.size() : 0;
        if (cachesize < 0) {
            cachesize = 0;
        }
        // The cache length is fixed here from msgs.size(). getSender bounds-checks against this
        // length, so positions added to messages after construction are treated as out of range.
        addressCache = new Address[cachesize];
        /* 初始化一个无效的index */
        selectedIndex = -1;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * Never returns null. An out-of-range pos gets a fresh empty address, which is not cached.
     * Otherwise the sender is parsed once and then reused from the cache.
     */
    public Address getSender(int pos) {
        if (pos < 0 || pos >= addressCache.length) {
            return new Address("", "");
        }

        Address sender = addressCache[pos];
        if (sender == null) {
            final EmailContent.Message message = messages.get(pos);
            String from;
            // mailbox types 2 and 3 show the recipients instead of the sender
            if (mailbox != null && (mailbox.mType == 2
                    || mailbox.mType == 3)) {
                from = message.mTo;
                // When the To header is empty, Cc is used instead.
                if (Utility.isEmpty(from)) {
                    from = message.mCc;
                }
            } else {
                from = message.mFrom;
            }
            // A value that yields no parsed address falls back to an empty address, so every
            // in-range lookup still caches something.
            sender = Address.getFirstAddress(from);
            if (sender == null) {
                sender = new Address("", "");
            }
        }

        addressCache[pos] = sender;
        return sender;
    }

    public EmailContent.Message getMessage(int pos) {
        // Returns null when there are no messages or pos is at or past the end.
        return messages != null && pos < getMessageCount()? messages.get(pos) : null;
    }

    public int getMessageCount() {
        return messages != null? messages.size() : 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public boolean isEmpty() {
        return getMessageCount() == 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelection(int selectedIndex) {
        this.selection = selectedIndex;
    }

    public void setChecked(boolean checked) {

    }

    public void setLoaded(boolean load) {
        loaded = load;
    }

    public void setTimestamp(long ms) {
        this.timestamp = ms;
    }

    public void setCursorPosition(int position) {
        cursorPosition = position;
    }



    // The Meizu list's form: made by MessagesAdapter's loader with the list's grouping, page and sync state.
    /** Whether the messages are grouped by topic (one row a group). */
    public boolean groupMode;
    /** How many rows the loader was asked for, and how many the mailbox holds. */
    public int pageLimit;
    public int totalCount;
    /** Whether older mail can be loaded (its sync window reaches further), and whether the account is Exchange. */
    public boolean hasMore;
    public boolean exchange;
    public boolean topInbox;
    public boolean flagged;
    /** A server search's state; the program's searches find nothing on the server, so these stay unset. */
    public boolean searchMoreAvailable;
    public boolean canSearchMore;
    public int serverMessageCount;
    public int loadRange;
    private long fakeBoxId = -1;
    private boolean topicMode;
    private int syncWindow;
    private long sentMailboxId = -1;
    private boolean mergeSentMode;
    private int limit = -1;
    private int newVipCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        hasMore = enabled;
    }

    /** The inbox whose mail the unread and starred lists show, or -1. */
    public long getSpecialMailboxId() {
        return fakeBoxId;
    }

    public void setFakeBoxId(long fakeBoxId) {
        this.fakeBoxId = fakeBoxId;
    }

    public void setTopicMode(boolean topicMode) {
        this.topicMode = topicMode;
    }

    public void setSyncWindow(int syncWindow) {
        this.syncWindow = syncWindow;
    }

    public void setSentMailboxId(long sentMailboxId) {
        this.sentMailboxId = sentMailboxId;
    }

    public void setMergeSentMode(boolean mergeSentMode) {
        this.mergeSentMode = mergeSentMode;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setNewVipCount(int newVipCount) {
        this.newVipCount = newVipCount;
    }

    /** The empty VIP list's page: 0 when the account has no VIP contacts (the VIP page), else 1 (no mail). */
    public int getEmptyState() {
        return newVipCount == 0 ? 0 : 1;
    }

    /** Whether a group holds more than one message. */
    public boolean hasThreads() {
        if (groups != null) {
            for (MessageGroup group : groups.values()) {
                if (group.getMessageCount() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A list without its messages (its load was cancelled) stands for no rows. */
    public boolean isStale() {
        return messages == null;
    }

    /**
     * Counts read, starred and pending messages among messageIds. The title stays "" until
     * setTitle is called.
     */
    public static class MessageGroup {
        /** group 下所有的消息id */
        ArrayList<Long> messageIds = new ArrayList<>();
        ArrayList<Address> senders = new ArrayList<>();
        /** 已读个数 */
        int readCount = 0;

        int starCount = 0;

        int pendingCount = 0;

        boolean collapsed = false;

        /** group 顶部显示的标题 */
        String title = "";

        // The Meizu row of a group: whether it has attachments, whether it began as sent mail, how many are to do,
        // and the senders' names as one line.
        boolean hasAttachment;
        int sentCount;
        int todoCount;
        String senderNames;

        public boolean isRead() {
            return isAllRead();
        }

        public boolean isUnread() {
            return !isAllRead();
        }

        public boolean allRead() {
            return isAllRead();
        }

        public boolean isStarred() {
            return hasStars();
        }

        public boolean allStarred() {
            return isAllStarred();
        }

        public boolean isTodo() {
            return todoCount > 0;
        }

        public boolean allTodo() {
            return todoCount >= messageIds.size();
        }

        public int getSentCount() {
            return sentCount;
        }

        public String getSenders() {
            return senderNames;
        }

        public void setSenders(String senderNames) {
            this.senderNames = senderNames;
        }

        /** Same clamping as setRead, for the stars. */
        public void setStarred(long messageId, boolean starred) {
            if (starred && starCount < messageIds.size()) {
                starCount++;
            } else if (!starred && starCount > 0) {
                starCount--;
            }
        }

        public MessageGroup(ArrayList<Long> messageIds, int readCount,
                            int pendingCount, boolean collapsed, ArrayList<Address> senders,
                            boolean isStar, int starCount) {
            this.messageIds = messageIds;
            this.senders = senders;
            this.readCount = readCount;
            this.pendingCount = pendingCount;
            this.collapsed = collapsed;
            this.starCount = starCount;
            // The Meizu loader, this constructor's caller, passes: read, starred, with attachments, senders,
            // begun as sent mail, to do.
            this.starCount = pendingCount;
            this.pendingCount = 0;
            this.hasAttachment = collapsed;
            this.sentCount = isStar ? 1 : 0;
            this.todoCount = starCount;
        }

        public int getMessageCount() {
            return messageIds.size();
        }

        public boolean hasPending() {
            return pendingCount > 0;
        }

        public String getTitle() {
            return title;
        }

        public boolean isAllRead() {
            return readCount >= messageIds.size();
        }

        public boolean hasStars() {
            return starCount > 0;
        }

        public int getUnreadCount() {
            // Never negative. For example, 5 ids with readCount 2 gives 3, and a readCount above
            // the id count gives 0.
            return messageIds.size() >= readCount? messageIds.size() - readCount : 0;
        }

        public boolean isAllPending() {
            return pendingCount >= messageIds.size();
        }

        public boolean isReadFull() {
            return readCount >= messageIds.size();
        }

        public boolean isAllStarred() {
            return starCount >= messageIds.size();
        }

        /**
         * Only the count moves, one step per call, clamped to 0..messageIds.size(). The id
         * argument is not looked at.
         */
        public void setPending(long messageId, boolean active) {
            if (active && pendingCount < messageIds.size()) {
                pendingCount++;
            } else if (!active && pendingCount > 0){
                pendingCount--;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Same clamping as setPending: readCount stays within 0..messageIds.size().
         */
        public void setRead(long messageId, boolean read) {
            if (read && readCount < messageIds.size()) {
                readCount++;
            } else if (!read && readCount > 0){
                readCount--;
            }
        }
    }
}
