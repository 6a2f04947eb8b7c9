package com.android.email.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.Email;
import com.android.email.MailAsyncTaskLoader;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.activity.MessageListData.MessageGroup;
import com.android.email.view.MessageListItemView;
import com.android.email.view.MessageListItemView.CheckBoxOutListener;
import com.android.email.view.SwipeableListView;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;
import com.google.common.base.Preconditions;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MessagesAdapter extends MzRecyclerView.Adapter<MessagesAdapter.ViewHolder> {
    /**
     * The date of a list subtitle: the list's date format of the stamp within six days before the given midnight,
     * else "" (also when the list has no date format yet).
     */
    public static String getSeparateStr2(long stamp, long todayMilli) {
        java.text.DateFormat format = com.android.email.activity.messagelist.MessageListStatusManager.getDateFormatDate();
        if (format == null || stamp < todayMilli - (86400000L * 6)) {
            return "";
        }
        return format.format(new java.util.Date(stamp));
    }


    private Context context;
    private final boolean searchMode;
    private MessageListData listData;
    private MzRecyclerView recyclerView;

    public static Loader<MessageListData> createLoader(Context context, MessageListContext listContext,
                                                       boolean groupMode, int bgColor) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "MessagesAdapter createLoader listContext=" + listContext);
        }

        return listContext.isSearch() ? new MessagesSearchLoader(context, listContext, groupMode, bgColor)
                : new MessagesLoader(context, listContext, groupMode, bgColor);
    }

    public MessagesAdapter(Context context, boolean searchMode) {
        this.context = context;

        final Resources res = context.getResources();
        res.getDimensionPixelSize(R.dimen.message_list_avator_width);
        res.getDimensionPixelSize(R.dimen.message_list_avator_height);

        this.searchMode = searchMode;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return getMessageCount();
    }

    @Override
    public long getItemId(int pos) {
        if (listData != null) {
            Message msg = listData.getMessage(pos);
            if (msg != null) return msg.mId;
        }
        return -1;
    }

    public MessageListData getListData() {
        return listData;
    }

    public HashMap<Long, MessageGroup> getMessageGroups() {
        if (listData != null) {
            return listData.groups;
        }
        return null;
    }

    public MessageGroup getMessageGroup(long messageId) {
        if (listData != null) {
            return listData.groups.get(messageId);
        }
        return null;
    }

    public int getMessageCount() {
        return listData != null ? listData.getMessageCount() : 0;
    }

    public int getTotalMessageCount() {
        return listData != null ? listData.totalCount : 0;
    }

    public boolean isEmpty() {
        return getMessageCount() == 0;
    }

    // Prepare the view that shows one message
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (listData == null || listData.account == null || listData.account.mId == -1) {
            return;
        }
        MessageListItemView view = (MessageListItemView) holder.itemView;
        Message msg = listData.getMessage(position);
        boolean inTopicMode = listData.groupMode;
        long contactId = msg.mId;
        long boxId = msg.mMailboxKey;
        String subjectPrefix = ((msg.mThreadTopic == null) ? "" : msg.mThreadTopic);
        boolean read, star, attach, todo;
        int countOfSent;
        String sender;
        MessageGroup group = getMessageGroup(contactId);
        if (group != null && inTopicMode) {
            read = group.isRead();
            star = group.isStarred();
            attach = group.hasAttachment;
            countOfSent = group.getSentCount();
            todo = group.isTodo();
            sender = group.getSenders();
        } else {
            read = msg.mFlagRead;
            star = msg.mFlagFavorite;
            attach = msg.mFlagAttachment;
            countOfSent = 0;
            todo = msg.flagTodo;
            sender = msg.mDisplayName;
        }
        long date = msg.mTimeStamp;
        String subject = msg.mSubject;
        String preview = msg.mSnippet;
        String allTos = msg.mTo;
        String allCcs = msg.mCc;
        String dataSender = msg.senderList;

        Drawable topLineDrawable = null;
        if (!inTopicMode && !searchMode && boxId != listData.getSpecialMailboxId()) {
            if ((msg.mFlags & 0x40000) != 0) {
                topLineDrawable = view.inviteDrawable;
            } else if ((msg.mFlags & 0x80000) != 0) {
                topLineDrawable = view.cancelDrawable;
            } else if ((msg.mFlags & 0x100000) != 0) {
                topLineDrawable = view.acceptDrawable;
            } else if ((msg.mFlags & 0x200000) != 0) {
                topLineDrawable = view.declineDrawable;
            }
        }

        // Meeting status icon on the top line.
        view.setTopLineDrawable(topLineDrawable);

        if (!inTopicMode && !Utility.isNullOrEmpty(sender) && !Utility.isNullOrEmpty(dataSender)) {
            Address senderAddress = Address.getFirstAddress(dataSender);
            if (senderAddress != null && !Utility.isNullOrEmpty((senderAddress.getPersonal()))) {
                sender += " " + context.getString(R.string.message_sender_delegate_text, senderAddress.getPersonal());
            }
        }
        subject = com.android.email.utils.Utils.getSubjectTitle(context, subject) + subjectPrefix;
        Address addrSender = listData.getSender(position);
        String tos = "";
        if (searchMode) {
            tos = msg.addressText;
            sender = addrSender.toFriendly();
        }

        view.setIsTopicMode(inTopicMode);

        view.setRead(contactId, read, inTopicMode);
        view.setFavorite(contactId, star);

        view.setContent(contactId, boxId, listData.getSpecialMailboxId(), addrSender, sender, subject,
                tos, preview, date, subjectPrefix, inTopicMode, attach, countOfSent, highlightTerms, todo);
    }

    private String[] highlightTerms;
    public void setHighlightTerms(String[] terms) {
        highlightTerms = terms;
    }

    // Create view for each message
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MessageListItemView view = new MessageListItemView(context, (SwipeableListView) recyclerView);
        view.setIsSearchMode(searchMode);
        view.setcheckBoxCallback(checkBoxListener);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DiffCallBack extends DiffUtil.Callback {
        private MessageListData newList;
        private MessageListData oldList;

        public DiffCallBack(MessageListData newList, MessageListData oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public int getOldListSize() {
            if (oldList != null)
                return oldList.getMessageCount();
            else
                return 0;
        }

        @Override
        public int getNewListSize() {
            if (newList != null)
                return newList.getMessageCount();
            else
                return 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            long oldId = getItemIdAt(oldList, oldItemPosition);
            long newId = getItemIdAt(newList, newItemPosition);
            return oldId == newId;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return compareMessages(oldList, oldItemPosition, newList, newItemPosition);
        }

        private long getItemIdAt(MessageListData data, int pos) {
            if (data != null && !data.isStale()) {
                Message msg = data.getMessage(pos);
                if (msg != null) return msg.mId;
            }
            return -1;
        }

        private boolean compareMessages(MessageListData oldList, int oldPos, MessageListData newList, int newPos) {

            boolean oldInTopicMode = false, newInTopicMode = false;
            boolean oldRead = false, newRead = false;
            boolean oldStar = false, newStar = false;
            boolean oldAttach = false, newAttach = false;
            boolean oldTodo = false, newTodo = false;
            int oldCountOfSent = 0, newCountOfSent = 0;
            String oldSender = "", newSender = "";
            String oldSubject = "", newSubject = "";
            String oldPreview = "", newPreview = "";
            int oldFlags = 0, newFlags = 0;

            Message oldMsg = oldList.getMessage(oldPos);
            if (oldMsg != null) {
                oldInTopicMode = oldList.groupMode;
                long contactId = oldMsg.mId;
                oldFlags = oldMsg.mFlags;

                MessageGroup group = oldList.groups.get(contactId);
                if (group != null && oldInTopicMode) {
                    oldRead = group.isRead();
                    oldStar = group.isStarred();
                    oldAttach = group.hasAttachment;
                    oldCountOfSent = group.getSentCount();
                    oldTodo = group.isTodo();
                } else {
                    oldRead = oldMsg.mFlagRead;
                    oldStar = oldMsg.mFlagFavorite;
                    oldAttach = oldMsg.mFlagAttachment;
                    oldTodo = oldMsg.flagTodo;
                    oldSender = oldMsg.mDisplayName;
                    oldSubject = oldMsg.mSubject;
                    oldPreview = oldMsg.mSnippet;
                }
            }

            Message newMsg = newList.getMessage(newPos);
            if (newMsg != null) {
                newInTopicMode = newList.groupMode;
                long contactId = newMsg.mId;
                newFlags = newMsg.mFlags;

                MessageGroup group = newList.groups.get(contactId);
                if (group != null && newInTopicMode) {
                    newRead = group.isRead();
                    newStar = group.isStarred();
                    newAttach = group.hasAttachment;
                    newCountOfSent = group.getSentCount();
                    newTodo = group.isTodo();
                } else {
                    newRead = newMsg.mFlagRead;
                    newStar = newMsg.mFlagFavorite;
                    newAttach = newMsg.mFlagAttachment;
                    newTodo = newMsg.flagTodo;
                    newSender = newMsg.mDisplayName;
                    newSubject = newMsg.mSubject;
                    newPreview = newMsg.mSnippet;
                }
            }

            return oldInTopicMode == newInTopicMode
                    && oldRead == newRead
                    && oldStar == newStar
                    && oldAttach == newAttach
                    && oldTodo == newTodo
                    && oldFlags == newFlags
                    && oldCountOfSent == newCountOfSent
                    && Objects.equals(oldSender, newSender)
                    && Objects.equals(oldSubject, newSubject)
                    && Objects.equals(oldPreview, newPreview);
        }
    }

    public void setListData(MessageListData newData) {
        if (listData == null && newData == null) return;
        MessageListData oldData = listData;
        this.listData = newData;
        if (oldData != null && newData != null && oldData.groupMode != newData.groupMode) {
            // The list layout changed completely, refresh everything instead of diffing.
            notifyDataSetChanged();
            return;
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallBack(newData, oldData), false);
        diffResult.dispatchUpdatesTo(this);
    }

    private boolean checkBoxMode;
    private CheckBoxOutListener checkBoxListener = new CheckBoxOutListener() {

        @Override
        public boolean isChecked() {
            return checkBoxMode;
        }

        @Override
        public void onCheckedChanged(boolean isCheckBoxMode) {
            if (checkBoxMode != isCheckBoxMode) {
                checkBoxMode = isCheckBoxMode;
            }
        }
    };

    public void setRecyclerView(MzRecyclerView rv) {
        recyclerView = rv;
    }

    public static class MessagesLoader extends MailAsyncTaskLoader<MessageListData> {
        // Projections for the message list query
        public static final String[] PROJECTION_BASIC = new String[]{
                "_id", "mailboxKey", "accountKey",
                "displayName", "subject", "timeStamp", "flagRead",
                "flagFavorite", "flagAttachment", "flags",
                "snippet", "threadTopic", "attachInfo",
                "fromList", "toList", "ccList", "senderList", "remindTimeStamp",
                "flagTodo"};
        public static final String[] PROJECTION_GROUPED = new String[]{
                "_id", "mailboxKey", "accountKey",
                "displayName", "subject", "timeStamp", "flagRead",
                "flagFavorite", "flagAttachment", "flags",
                "snippet", "threadTopic", "attachInfo",
                "fromList", "toList", "ccList", "senderList", "remindTimeStamp",
                "flagTodo", "sentCount", "idGroup", "fomGroup",
                "sumRead", "sumStar", "sumAttach", "sumTodo"};

        protected final MessageListContext listContext;
        protected final long accountKey;
        protected final long mailboxKey;
        protected final int mailboxType;
        protected final long sentMailboxKey;

        // configData
        protected final boolean groupMode;
        protected int mailboxId = -1;
        Uri uri = Message.CONTENT_URI;
        String[] projection = PROJECTION_BASIC;
        String selection;
        String[] selectionArgs;
        String sortOrder = "timeStamp DESC";

        CancellationSignal cancelSignal;

        protected final String threadTopic;

        protected boolean mergeSentMode = false;

        public MessagesLoader(Context context, MessageListContext listContext,
                              boolean groupMode, int mailboxId) {
            super(context);

            this.listContext = listContext;
            accountKey = listContext.accountId;
            mailboxKey = listContext.getMailboxId();
            mailboxType = Mailbox.getMailboxType(getContext(), mailboxKey);
            sentMailboxKey = Mailbox.findMailboxOfType(getContext(), accountKey, 3);
            this.groupMode = groupMode;
            this.mailboxId = mailboxId;
            threadTopic = listContext.getThreadTopic();

            SharedPreferences sp = getContext().getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
            mergeSentMode = sp.getBoolean("merge_sent_mode", false);
        }

        @Override
        public void cancelLoadInBackground() {
            super.cancelLoadInBackground();
            synchronized (this) {
                if (cancelSignal != null) {
                    cancelSignal.cancel();
                }
            }
            if (!isLoadFinished() && !isLoadInBackgroundCanceled() && !isReset()) {
                finishLoad();
            }
        }

        public int getMailboxId() {
            return mailboxId;
        }

        public String getSelection() {
            return selection;
        }

        protected MessageListData queryMessages() {
            synchronized (this) {
                cancelSignal = new CancellationSignal();
            }
            boolean inTopicMode = threadTopic != null;

            long fakeBoxId = -1;
            if ((mailboxType == 1
                    || mailboxType == 0)
                    && !inTopicMode) {
                fakeBoxId = Mailbox.findMailboxOfType(getContext(), listContext.accountId, Mailbox.TYPE_MAIL);
            }

            Account account = null;
            Mailbox box = null;
            boolean isMeetingDisabled = false;
            boolean isLoadMoreEnabled = false;
            int syncWindow = 0;
            boolean isFlagged = false;
            boolean isTopInbox = false;
            int newVip = 0;
            if (mailboxKey < 0) {
                if (mailboxKey == -5L
                        || mailboxKey == -3L
                        || mailboxKey == -4L
                        || mailboxKey == -6L) {
                    account = Account.restoreAccountWithId(getContext(), accountKey);
                    if (account != null) {
                        isMeetingDisabled = account.isEasAccount(getContext());
                        isTopInbox = Mailbox.isTopped(getContext(), mailboxKey);
                        if ((account.mFlags & 0x800) != 0) {
                            isFlagged = true;
                        } else {
                            isFlagged = false;
                        }
                    }
                    if (mailboxKey == -3L
                            || mailboxKey == -5L) {
                        Mailbox mInbox = Mailbox.restoreMailboxOfType(getContext(), accountKey, Mailbox.TYPE_INBOX);
                        if (mInbox != null) {
                            isTopInbox = Mailbox.isTopped(getContext(), mInbox.mId);
                            syncWindow = mInbox.mSyncLookback;
                            isLoadMoreEnabled = isMeetingDisabled ? (syncWindow < 6) : ((mInbox.mFlags & 0x80) == 0);
                        }
                    }
                    if (mailboxKey == -4L) {
                        newVip = MailContact.countVipAddresses(getContext(), accountKey);
                    }
                }
            } else {
                box = Mailbox.restoreMailboxWithId(getContext(), mailboxKey);
                if (box != null) {
                    account = Account.restoreAccountWithId(getContext(), box.mAccountKey);
                    if (account != null) {
                        isMeetingDisabled = account.isEasAccount(getContext());
                        isTopInbox = Mailbox.isTopped(getContext(), mailboxKey);
                        if ((account.mFlags & 0x800) != 0) {
                            isFlagged = true;
                        } else {
                            isFlagged = false;
                        }
                        syncWindow = box.mSyncLookback;
                        if (box.mType == 2 || box.mType == 1) {
                            isLoadMoreEnabled = false;
                        } else if (box.mType == 8) {
                            isLoadMoreEnabled = isFlagged;
                        } else {
                            isLoadMoreEnabled = isMeetingDisabled ? (syncWindow < 6) : ((box.mFlags & 0x80) == 0);
                        }
                    } else {
                        box = null;
                    }
                }
            }
            String strLimit = uri.getQueryParameter("limit");
            final int defaultLimit = EmailContent.count(getContext(), Account.CONTENT_URI);
            Cursor c;
            List<Message> msgList = null;
            long[] msgIds = null;
            HashMap<Long, MessageGroup> msgGroupMap = new HashMap<>();
            int totalSize = 0;
            try {
                c = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                        sortOrder, cancelSignal);
                if (c != null) {
                    try {
                        msgList = new ArrayList<Message>(c.getCount());

                        ArrayList<Long> emailIds = new ArrayList<Long>();
                        while (!isLoadInBackgroundCanceled() && c.moveToNext()) {
                            final Message msg = new Message();
                            readMessage(c, msg);
                            msgList.add(msg);
                            if (groupMode) {
                                boolean isOriginSent = false;
                                if (mergeSentMode && (mailboxKey != sentMailboxKey)) {
                                    if (c.getColumnIndex("sentCount") > -1) {
                                        int sendCount = c.getInt(19);
                                        if (sendCount > 0) isOriginSent = true;
                                    }
                                }
                                long gid = msg.mId;
                                int sumRead = c.getInt(22);
                                int sumStar = c.getInt(23);
                                int sumAttach = c.getInt(24);
                                int sumTodo = c.getInt(25);
                                ArrayList<Long> idList = new ArrayList<>();
                                ArrayList<Address> mFroms = new ArrayList<>();
                                String[] froms = c.getString(20).split(",");
                                for (String from : froms) {
                                    idList.add(Long.valueOf(from));
                                }
                                emailIds.addAll(idList);
                                String fromGroup = c.getString(21);
                                String myGroup = "";
                                if (fromGroup != null) {
                                    for (String s : fromGroup.split(",")) {
                                        Address address = Address.getFirstAddress(s);
                                        if (address != null) {
                                            mFroms.add(address);
                                            if (!TextUtils.isEmpty(myGroup)) myGroup += "\u3001";
                                            myGroup = myGroup + address.toFriendly();
                                        }
                                    }
                                }
                                MessageGroup group = new MessageGroup(idList, sumRead, sumStar,
                                        (sumAttach > 0 ? true : false), mFroms, isOriginSent, sumTodo);
                                group.setSenders(myGroup);
                                msgGroupMap.put(gid, group);

                            } else {
                                emailIds.add(msg.mId);
                            }
                        }
                        msgIds = new long[emailIds.size()];
                        int i = 0;
                        for (Long msgId : emailIds) {
                            msgIds[i] = msgId;
                            i++;
                        }
                    } finally {
                        c.close();
                    }
                }

                if (mailboxId > 0) {
                    Uri countUri = Message.CONTENT_URI;
                    String[] countSelectionArgs = selectionArgs;
                    if (groupMode) {
                        countUri = Message.GROUP_COUNT_URI;
                        countSelectionArgs = null;
                    }
                    totalSize = EmailContent.count(getContext(), countUri, selection, countSelectionArgs);
                } else {
                    totalSize = msgList.size();
                }

            } finally {
                synchronized (this) {
                    cancelSignal = null;
                }
            }
            MessageListData data = new MessageListData(account, box, msgIds, msgList, msgGroupMap,
                    groupMode, defaultLimit, isMeetingDisabled, isTopInbox, isFlagged, isLoadMoreEnabled, totalSize);
            data.setFakeBoxId(fakeBoxId);
            data.setTopicMode(inTopicMode);
            data.setSyncWindow(syncWindow);
            data.setSentMailboxId(sentMailboxKey);
            data.setMergeSentMode(mergeSentMode);
            data.setLimit(strLimit != null ? Integer.valueOf(strLimit) : -1);
            data.setNewVipCount(newVip);

            return data;

        }

        protected boolean buildQuery() {
            // Look up the account by key
            final Context context = getContext();
            Account account = Account.restoreAccountWithId(context, accountKey);
            if (account == null) {
                return false;
            }

            String sentSelectionString = Message.buildMailboxSelection(context, accountKey, sentMailboxKey);
            sentSelectionString = sentSelectionString
                    + " AND ((toList NOT LIKE ? OR toList IS NULL )  AND (ccList NOT LIKE ? OR ccList IS NULL ))";

            String mboxSelectionString = Message.buildMailboxSelection(context, accountKey, mailboxKey);
            if (threadTopic != null) {
                if (mergeSentMode && mailboxKey != sentMailboxKey) {
                    String addressSelection = new StringBuilder("((").append(mboxSelectionString).append(") OR (").append(sentSelectionString).append(")) AND ").append("threadTopic").append("=?").toString();
                    setSelection(addressSelection);
                    setSelectionArgs(new String[]{"%" + account.mEmailAddress + "%", "%" + account.mEmailAddress + "%", threadTopic});
                } else {
                    setSelection(mboxSelectionString + " AND " + "threadTopic" + "=?");
                    setSelectionArgs(new String[]{threadTopic});
                }
            } else {
                if (groupMode) {
                    if (mailboxId > 0) {
                        setUri(EmailContent.uriWithLimit(Message.GROUP_URI, mailboxId));
                    } else {
                        setUri(Message.GROUP_URI);
                    }
                    setProjection(PROJECTION_GROUPED);
                    setSelectionArgs(new String[]{String.valueOf(accountKey)});
                } else {
                    if (mailboxId > 0) {
                        setUri(EmailContent.uriWithLimit(Message.CONTENT_URI, mailboxId));
                    } else {
                        setUri(Message.CONTENT_URI);
                    }
                    setProjection(PROJECTION_BASIC);
                    setSelectionArgs(null);
                }

                setSelection(mboxSelectionString);
            }
            String where = getSelection();
            int mailboxType = Mailbox.getMailboxType(context, mailboxKey);
            if (mailboxType == 1) {
                where += (" AND (flags & 33554432) == 0");
                setSelection(where);
            } else {
                setSelection(where);
            }
            return true;
        }

        protected String formatAddresses(String name, String address) {
            return null;
        }

        @Override
        public MessageListData loadInBackground() {
            if (!buildQuery()) {
                return null;
            }
            return queryMessages();
        }

        @Override
        protected void releaseResult(MessageListData data) {
        }

        public void setMailboxId(int id) {
            mailboxId = id;
        }

        public void setProjection(String[] cols) {
            projection = cols;
        }

        public void setSelection(String str) {
            selection = str;
        }

        public void setSelectionArgs(String[] args) {
            selectionArgs = args;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        private void readMessage(Cursor c, final Message msg) {
            msg.mBaseUri = Message.CONTENT_URI;
            msg.mId = c.getLong(0);
            msg.mMailboxKey = c.getLong(1);
            msg.mAccountKey = c.getLong(2);
            msg.mDisplayName = c.getString(3);
            msg.mSubject = c.getString(4);
            msg.mTimeStamp = c.getLong(5);
            msg.mFlagRead = (c.getInt(6) == 1);
            msg.mFlagFavorite = (c.getInt(7) == 1);
            msg.mFlagAttachment = (c.getInt(8) == 1);
            msg.mFlags = c.getInt(9);
            msg.mSnippet = c.getString(10);
            msg.mThreadTopic = c.getString(11);
            msg.attachInfo = c.getString(12);
            msg.mFrom = c.getString(13);
            msg.mTo = c.getString(14);
            msg.mCc = c.getString(15);
            msg.senderList = c.getString(16);
            msg.addressText = formatAddresses(msg.mTo, msg.mCc);
            msg.remindTimeStamp = c.getLong(17);
            msg.flagTodo = c.getInt(18) == 1;
        }
    }

    /* Loader that fetches the messages matching a search query
        for an account.
    */
    public static class MessagesSearchLoader
            extends MessagesLoader {

        private String searchQuery = null;
        private int searchType = 0;
        private boolean isEasAccount = false;

        public MessagesSearchLoader(Context context, MessageListContext listContext,
                                    boolean groupMode, int bgColor) {
            super(context, listContext, groupMode, bgColor);

            Preconditions.checkArgument(listContext.isSearch());
            searchQuery = listContext.getSearchParams().mFilter;
            searchType = listContext.getSearchParams().mSearchType;
            String protocol = Account.getServiceType(getContext(), accountKey);
            if (protocol != null) {
                isEasAccount = protocol.equals("eas");
            }
        }

        private String buildSearchSelection(Context context, long accountId,
                                            int searchType, String filter) {
            String acct = "accountKey" + "=" + accountId;
            return acct + " AND ("
                    + Message.getSearchSelection(context, searchType, filter, isEasAccount)
                    + ")";
        }

        @Override
        protected String formatAddresses(String to, String cc) {
            String safeTo = Utility.isNullOrEmpty(to) ? "" : to;
            boolean ccEmpty = Utility.isNullOrEmpty(cc);
            String whole = ccEmpty ? safeTo : (safeTo + '\u0001' + cc);
            Address[] tos = Address.parse(whole);
            boolean isFirst = true;
            StringBuilder toText = new StringBuilder("");
            for (Address address : tos) {
                String name = address.toFriendly();
                if (!Utility.isNullOrEmpty(name) && toText.indexOf(name) == -1) {
                    if (!isFirst) {
                        toText.append("; ");
                    }
                    toText.append(name);
                    isFirst = false;
                }
            }
            return toText.toString();
        }

        @Override
        protected MessageListData queryMessages() {
            MessageListData data = super.queryMessages();

            // No loading of more messages for an empty query or a type 3 search over all mailboxes (mailbox -1).
            if (Utility.isNullOrEmpty(searchQuery)
                    || (searchType == 3) &&
                    (listContext.getSearchParams().mMailboxId < 0)) {
                data.setLoadMoreEnabled(false);
            }

            return data;
        }

        @Override
        public MessageListData loadInBackground() {
            return super.loadInBackground();
        }

        @Override
        protected void releaseResult(MessageListData data) {
        }

        @Override
        protected boolean buildQuery() {
            mergeSentMode = false;
            if (Utility.isNullOrEmpty(searchQuery)) {
                setSelection("_id= -1");
            } else {
                if (mailboxId > 0) {
                    setUri(EmailContent.uriWithLimit(Message.CONTENT_URI, mailboxId));
                } else {
                    setUri(Message.CONTENT_URI);
                }
                if (threadTopic != null) {
                    setSelection(buildSearchSelection(getContext(), accountKey, searchType, searchQuery) + " AND " + "threadTopic" + "=?");
                    setSelectionArgs(new String[]{threadTopic});
                } else {
                    setSelection(buildSearchSelection(getContext(), accountKey, searchType, searchQuery));
                }
            }

            return true;
        }
    }

    public void setAvatarManager(ContactAvatarManager manager) {
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
    }

}
