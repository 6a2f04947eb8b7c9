package com.velberia.mail.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.providers.Address;

/**
 * One message of the chat view: the message row (read by column name from the chat's query, which multiwindow's
 * MessageDao makes) with the chat's state of it: its sender's picture, names and date text, its row type, the
 * gesture state of its bubble and the measured recipient lines (written from the chat adapter and controller, in
 * the form of the older ChatCacheItem).
 */
public class ChatMessage extends Message {

    /** Shared by all messages: the letter tile shown while a sender's picture is not made yet. */
    private static Bitmap sDefaultIcon;

    private boolean mFlagLoaded;
    private Account mAccount;
    private boolean mAccountLoaded;
    private String mFromAddress;
    private String mFromName;
    private String mToName = "";
    private String mCcName = "";
    private String mDateText;
    private Bitmap mIcon;
    private Folder mFolder;
    private int mItemType = -1;
    private int mReceiverCount;
    private int mExpandHeight;
    private boolean mNormalNeedExpend;
    private boolean mMultiNeedExpend;
    private SpannableStringBuilder mCollapseUserInfo;
    private SpannableStringBuilder mCollapseUserInfoChecked;
    private final GestureSign mGestureSign = new GestureSign();
    private final DetailsState mDetailsState = new DetailsState();

    /** What the user has done to the message's bubble: attachments folded, long pressed, recipients folded. */
    public static class GestureSign {
        boolean mAttCllaps;
        boolean mIsLongClick;
        boolean mIsUserInfoCollaps = true;

        public boolean isMattCllaps() {
            return mAttCllaps;
        }

        public void setMattCllaps(boolean attCllaps) {
            mAttCllaps = attCllaps;
        }

        public boolean isLongClick() {
            return mIsLongClick;
        }

        public void setIsLongClick(boolean isLongClick) {
            mIsLongClick = isLongClick;
        }

        public boolean isUserInfoCollaps() {
            return mIsUserInfoCollaps;
        }

        public void setIsUserInfoCollaps(boolean isUserInfoCollaps) {
            mIsUserInfoCollaps = isUserInfoCollaps;
        }
    }

    /** Whether a tap on the message's details opens them (true) or closes them (false). */
    public static class DetailsState {
        private boolean mExpanded = true;

        public boolean isExpanded() {
            return mExpanded;
        }

        public void setExpanded(boolean expanded) {
            mExpanded = expanded;
        }
    }

    /** The message of the chat query's row (columns by name; a column the query leaves out stays unset). */
    public ChatMessage(Cursor cursor) {
        super();
        id = getLong(cursor, "_id");
        serverId = getString(cursor, "serverMessageId");
        uri = getUri(cursor, "messageUri");
        conversationUri = getUri(cursor, "conversationId");
        subject = getString(cursor, "subject");
        snippet = getString(cursor, "snippet");
        from = getString(cursor, "fromAddress");
        to = getString(cursor, "toAddresses");
        cc = getString(cursor, "ccAddresses");
        bcc = getString(cursor, "bccAddresses");
        replyTo = getString(cursor, "replyToAddress");
        dateMillis = getLong(cursor, "dateReceivedMs");
        hasAttachments = getLong(cursor, "hasAttachments") != 0;
        attachmentListUri = getUri(cursor, "attachmentListUri");
        attachmentsJson = getString(cursor, "attachments");
        messageFlags = (int) getLong(cursor, "messageFlags");
        read = getLong(cursor, "read") != 0;
        starred = getLong(cursor, "starred") != 0;
        accountUri = getUri(cursor, "messageAccountUri");
        mailbox = getLong(cursor, "mailboxKey");
        // flag value 1: the message is fully loaded
        mFlagLoaded = getLong(cursor, "flagLoaded") == EmailContent.Message.FLAG_LOADED_COMPLETE;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static Uri getUri(Cursor cursor, String column) {
        String value = getString(cursor, column);
        return value == null ? null : Uri.parse(value);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public boolean isFlagLoaded() {
        return mFlagLoaded;
    }

    /** The message's account (from its account uri, looked up once). */
    public Account getAccount() {
        if (!mAccountLoaded) {
            mAccount = accountUri == null ? null : MailAppProvider.getAccountFromAccountUri(accountUri);
            mAccountLoaded = true;
        }
        return mAccount;
    }

    public String getAccountAddress() {
        Account account = getAccount();
        return account == null || account.getEmailAddress() == null ? "" : account.getEmailAddress();
    }

    public boolean isFromMe() {
        return ChatCacheItemUtils.isFromMe(this, !TextUtils.isEmpty(getAccountAddress()));
    }

    public String getFromEmailAddr() {
        if (mFromAddress == null) {
            mFromAddress = ChatCacheItemUtils.getFromEmailAddr(this);
        }
        return mFromAddress;
    }

    public String getFromName(Context context) {
        if (mFromName == null) {
            mFromName = ChatCacheItemUtils.getName(context, this);
        }
        return mFromName;
    }

    public int getItemType() {
        if (mItemType == -1) {
            mItemType = ChatCacheItemUtils.getItemType(this);
        }
        return mItemType;
    }

    public Bitmap getIcon(Context context) {
        if (mIcon == null) {
            mIcon = ChatCacheItemUtils.getIcon(context, this, false, false);
        }
        return mIcon;
    }

    /** The sender's picture, else the shared default, so that a picture always shows. */
    public Bitmap getCachedOrDefaultIcon(Context context) {
        if (mIcon != null) {
            return mIcon;
        }
        Bitmap bitmap = ChatCacheItemUtils.getIcon(context, this, false, true);
        if (bitmap != null) {
            mIcon = bitmap;
            return bitmap;
        }
        if (sDefaultIcon == null) {
            sDefaultIcon = ChatCacheItemUtils.getIcon(context, this, true, false);
        }
        return sDefaultIcon;
    }

    public Folder getFolder(Context context) {
        if (mFolder == null) {
            mFolder = ChatCacheItemUtils.getFolder(context, this);
        }
        return mFolder;
    }

    public String getDateText(Context context) {
        if (TextUtils.isEmpty(mDateText)) {
            mDateText = ChatCacheItemUtils.getDateShort(context, dateMillis);
        }
        return mDateText;
    }

    public int getReceiversCount() {
        if (mReceiverCount == 0) {
            mReceiverCount = ChatCacheItemUtils.getReceiverCount(this);
        }
        return mReceiverCount;
    }

    public String getToName(Context context) {
        return getToName(context, 0);
    }

    /** The To names, cut after maxChar characters (0: all). */
    public String getToName(Context context, int maxChar) {
        if (maxChar != 0) {
            return ChatCacheItemUtils.getAllReceivers(Address.parse(to), getAccountAddress(), context, maxChar);
        }
        if (mToName.isEmpty()) {
            mToName = ChatCacheItemUtils.getAllReceivers(Address.parse(to), getAccountAddress(), context, maxChar);
        }
        return mToName;
    }

    public String getCcName(Context context) {
        return getCcName(context, 0);
    }

    /** The Cc names, cut after maxChar characters (0: all). */
    public String getCcName(Context context, int maxChar) {
        if (maxChar != 0) {
            return ChatCacheItemUtils.getAllReceivers(Address.parse(cc), getAccountAddress(), context, maxChar);
        }
        if (mCcName.isEmpty()) {
            mCcName = ChatCacheItemUtils.getAllReceivers(Address.parse(cc), getAccountAddress(), context, maxChar);
        }
        return mCcName;
    }

    /** The height of the expanded recipient lines as last laid out (0: not measured yet). */
    public int getExpandHeight() {
        return mExpandHeight;
    }

    public void setExpandHeight(int expandHeight) {
        mExpandHeight = expandHeight;
    }

    public boolean isNormalNeedExpend() {
        return mNormalNeedExpend;
    }

    public void setNormalNeedExpend(boolean needExpend) {
        mNormalNeedExpend = needExpend;
    }

    public boolean isMultiNeedExpend() {
        return mMultiNeedExpend;
    }

    public void setMultiNeedExpend(boolean needExpend) {
        mMultiNeedExpend = needExpend;
    }

    /** The folded recipient line as measured for a row without the select box. */
    public SpannableStringBuilder getCollapseUserInfo() {
        return mCollapseUserInfo;
    }

    /** The folded recipient line as measured for a row with the select box. */
    public SpannableStringBuilder getCollapseUserInfoChecked() {
        return mCollapseUserInfoChecked;
    }

    public void setCollapseUserInfo(SpannableStringBuilder collapseUserInfo) {
        mCollapseUserInfo = collapseUserInfo;
    }

    public void setCollapseUserInfoChecked(SpannableStringBuilder collapseUserInfo) {
        mCollapseUserInfoChecked = collapseUserInfo;
    }

    public GestureSign getGestureSign() {
        return mGestureSign;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getSubject() {
        return subject;
    }

    /** Whether its details answer a tap: once the message is loaded. */
    public boolean isInteractive() {
        return mFlagLoaded;
    }

    public DetailsState getDetailsState() {
        return mDetailsState;
    }

    /** The height of the details when shown: the recipient lines as last measured. */
    public int getDetailsHeight() {
        return mExpandHeight;
    }

    /** The To names, joined. */
    public String getToText() {
        return joinNames(to);
    }

    /** The Cc names, joined. */
    public String getCcText() {
        return joinNames(cc);
    }

    /** The recipients of the folded details: the To names. */
    public String getCollapsedRecipients() {
        return getToText();
    }

    /** The recipients of the open details: the To names, then the Cc names. */
    public String getExpandedRecipients() {
        String ccText = getCcText();
        return ccText.isEmpty() ? getToText() : getToText() + ChatCacheItemUtils.SEPARATOR + ccText;
    }

    private static String joinNames(String header) {
        StringBuilder sb = new StringBuilder();
        for (Address address : Address.parse(header)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.getSimplifiedName());
        }
        return sb.toString();
    }
}
