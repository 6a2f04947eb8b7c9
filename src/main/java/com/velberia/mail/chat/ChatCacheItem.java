/*
 * Wraps one account and message as an element of the chat cache and turns the message into display
 * values. initCacheItem fills the preview text and the sender and type values. Most other getters
 * compute their value through ChatCacheItemUtils on first use and keep it in a field, using null,
 * -1, 0, false or the empty string to mean not yet computed. The item also carries per-item view
 * state: gesture flags, the expand and inline-download switches, and a prebuilt collapsed
 * user-info text.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;

import java.util.List;

/**
 * mods, part of new structure of cache , element for putting into HashTable
 */
public class ChatCacheItem {
    /**
     * Static, so one default avatar is shared by every item once any item has loaded it.
     */
    private static Bitmap mDefaultIcon;
    private String mText;

    private Account mAccount;
    private Message mMessage;
    private String mHtml = "do not get body from database";

    private String mFromAddress;
    private String mFromName;
    private String toName = "";
    private String ccName = "";
    private List<Attachment> mAttachments;
    private Bitmap mIcon;
    private Folder mFolder;
    private String mDateText;
    private boolean isFromMe;
    private int itemType = -1;
    private boolean mFlagLoaded;
    private boolean mViewType = true;
    private int receiverCount;
    private boolean isCC;
    private boolean isBBC;
    private GestureSign mGestureSign = new GestureSign();
    private SpannableStringBuilder mCollapseUserInfo = null;
    private boolean mDownloadInline = false;
    private boolean mNeedExpend = false;

    /**
     * Maximum number of snippet characters kept as preview text.
     */
    public static final int CHAT_SNIPPET_LIMINET = 200;

    /**
     * Touch and collapse flags for one item; user info starts collapsed, and the other two flags
     * start false.
     */
    public static class GestureSign {
        boolean mAttCllaps;
        boolean mIsLongClick;
        boolean mIsUserInfoCollaps = true;

        public boolean isMattCllaps() {
            return mAttCllaps;
        }

        public void setMattCllaps(boolean mAttCllaps) {
            this.mAttCllaps = mAttCllaps;
        }

        public boolean isLongClick() {
            return mIsLongClick;
        }

        public void setIsLongClick(boolean mIsLongClick) {
            this.mIsLongClick = mIsLongClick;
        }

        public boolean isUserInfoCollaps() {
            return mIsUserInfoCollaps;
        }

        public void setIsUserInfoCollaps(boolean mIsUserInfoCollaps) {
            this.mIsUserInfoCollaps = mIsUserInfoCollaps;
        }
    }

    public ChatCacheItem(Account account, Message message) {
        mAccount = account;
        mMessage = message;
    }

    /**
     * Only a message whose flagLoaded is 1 gets preview text. An empty snippet becomes "", and a
     * longer one is cut to its first 200 characters, so a 350-character snippet keeps characters 0
     * to 199. Otherwise mText keeps its earlier value, which is null for a new item.
     */
    public void initCacheItem(Context context, boolean bIsMainListCursor) {
        // flag value 1: message fully loaded
        mFlagLoaded = (mMessage.flagLoaded == 1);
        if (mFlagLoaded) {
            if (TextUtils.isEmpty(mMessage.snippet))
                mText = "";
            else if (mMessage.snippet.length() > CHAT_SNIPPET_LIMINET) {
                mText = mMessage.snippet.substring(0, CHAT_SNIPPET_LIMINET);
            } else {
                mText = mMessage.snippet;
            }
        }
        // Computed after the text, from this item's account and message.
        isFromMe = ChatCacheItemUtils.isFromMe(this, context);
        itemType = ChatCacheItemUtils.getItemType(this);
    }

    /**
     * Refreshes the loaded flag from a provider message. When that message is loaded, its snippet
     * is copied without the 200-character cut and the wrapped message is marked read through
     * ChatCacheUtils.
     */
    public void update(Context context, EmailContent.Message msg) {
        mFlagLoaded = (msg.mFlagLoaded == 1);
        if (mFlagLoaded) {
            mText = msg.mSnippet;
            ChatCacheUtils.setItemAsRead(context, mMessage);
        }
    }

    public boolean isFlagLoaded() {
        return mFlagLoaded;
    }

    public String getAccountAddress() {
        return mAccount.getEmailAddress();
    }

    public Message getMessage() {
        return mMessage;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getText() {
        return mText;
    }

    public boolean isFromMe() {
        return isFromMe;
    }

    public List<Attachment> getAttachments() {
        if (mAttachments == null) {
            mAttachments = ChatCacheItemUtils.getAttachmentsFromMessage(mMessage);
        }
        return mAttachments;
    }

    public boolean hasIcon() {
        return mIcon != null;
    }

    /**
     * The icon is computed once and kept; a null result is retried on the next call.
     */
    public Bitmap getIcon(Context contex) {
        if (mIcon == null) {
            mIcon = ChatCacheItemUtils.getIcon(contex, this, false, false);
        }
        return mIcon;
    }

    /**
     * Whichever item and context load it first decide the shared default icon for all items.
     */
    public Bitmap getDefaultIcon(Context contex) {
        if (mDefaultIcon == null) {
            mDefaultIcon = ChatCacheItemUtils.getIcon(contex, this, true, false);
        }
        return mDefaultIcon;
    }

    // just want make sure there is icon always to be shown
    public Bitmap getCachedOrDefaultIcon(Context contex) {
        Bitmap bitmap;
        if (mIcon != null) {
            bitmap = mIcon;
        } else {
            bitmap = ChatCacheItemUtils.getIcon(contex, this, false, true);
            if (bitmap != null) {
                mIcon = bitmap;
            } else {
                bitmap = getDefaultIcon(contex);
            }
        }
        return bitmap;
    }

    /**
     * -1 means not computed; initCacheItem normally sets it first.
     */
    public int getItemType() {
        if (itemType == -1) {
            itemType = ChatCacheItemUtils.getItemType(this);
        }
        return itemType;
    }

    public boolean getViewType() {
        return mViewType;
    }

    /**
     * Once any call passes false, mViewType stays false for good.
     */
    public void resetViewType(boolean isSet) {
        mViewType = mViewType && isSet; // 只需记录isRead是否在首次加载后整个为true
    }

    public Folder getFolder(Context context) {
        if (mFolder == null) {
            mFolder = ChatCacheItemUtils.getFolder(context, this);
        }
        return mFolder;
    }

    public String getDateText(Context context) {
        if ((mDateText == null) || TextUtils.isEmpty(mDateText)) {
            mDateText = ChatCacheItemUtils.getDateShort(context,
                    mMessage.dateReceivedMs);
        }
        return mDateText;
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

    /**
     * A count of 0 is treated as not computed, so a message with no receivers is recounted on
     * every call.
     */
    public int getReceiversCount() {
        if (receiverCount == 0) {
            receiverCount = ChatCacheItemUtils.getReceiverCount(mMessage);
        }
        return receiverCount;
    }

    /**
     * Only a true result is kept; false is looked up again on each call. isBccToMe works the same
     * way.
     */
    public boolean isCcToMe() {
        if (isCC == false) {
            isCC = ChatCacheItemUtils.isCCed(getAccountAddress(), mMessage);
        }
        return isCC;
    }

    public boolean isBccToMe() {
        if (isBBC == false) {
            isBBC = ChatCacheItemUtils.isBCCed(getAccountAddress(), mMessage);
        }
        return isBBC;
    }

    public String getToName(Context context) {
        return getToName(context, 0);
    }

    /**
     * The first non-empty result is kept, so later calls return it whatever getMeName they pass.
     * An empty result is recomputed on the next call.
     */
    public String getToName(Context context, int getMeName) {
        if (toName.isEmpty()) {
            Address addList[] = Address.parse(mMessage.getTo());
            toName = ChatCacheItemUtils.getAllReceivers(addList, getAccountAddress(), context,
                    getMeName);
        }
        return toName;
    }

    public String getCcName(Context context) {
        return getCcName(context, 0);
    }

    public String getCcName(Context context, int getMeName) {
        if (ccName.isEmpty()) {
            Address addList[] = Address.parse(mMessage.getCc());
            ccName = ChatCacheItemUtils.getAllReceivers(addList, getAccountAddress(), context,
                    getMeName);
        }
        return ccName;
    }

    public boolean isDownloadInline() {
        return mDownloadInline;
    }

    public void setDownloadInline(boolean download) {
        mDownloadInline = download;
    }

    public boolean isNeedExpend() {
        return mNeedExpend;
    }

    public void setNeedExpend(boolean expend) {
        mNeedExpend = expend;
    }

    public SpannableStringBuilder getCollapseUserInfo() {
        return mCollapseUserInfo;
    }

    public void setCollapseUserInfo(SpannableStringBuilder s) {
        mCollapseUserInfo = s;
    }

    public GestureSign getGestureSign() {
        return mGestureSign;
    }
}
