package com.android.email.messageview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.provider.EASPolicyController;
import com.android.email.messageview.newlayout.MessageViewAdapter;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The base of the Samsung message views (MessageViewFragment, MessageFileViewFragment): a
 * fragment that shows one message. It holds what its views and its subclasses share; so far the
 * callback through which the message view's overlay items (newlayout.MessageViewAdapter) make and
 * size their views; the ids of the message shown, the message itself, its account, and the
 * view state that the subclasses share.
 */
public abstract class MessageViewFragmentBase extends Fragment implements View.OnClickListener {

    /** What the view tells its host: the message shown or gone, and moves to its neighbours. */
    public interface Callback {
        void onMessageViewShown(int mailboxType);

        void onMessageNotExists();

        void onRespondedToInvite(int response);

        void onCheckAutoAdvance();

        void moveToOlderView();

        void moveToNewerView();

        void onViewCurrentMessageGone();

        void onShowImageUpdate();
    }

    public static class EmptyCallback implements Callback {
        @Override
        public void onMessageViewShown(int mailboxType) {
        }

        @Override
        public void onMessageNotExists() {
        }

        @Override
        public void onRespondedToInvite(int response) {
        }

        @Override
        public void onCheckAutoAdvance() {
        }

        @Override
        public void moveToOlderView() {
        }

        @Override
        public void moveToNewerView() {
        }

        @Override
        public void onViewCurrentMessageGone() {
        }

        @Override
        public void onShowImageUpdate() {
        }
    }

    /** Hears that the message's page finished loading. */
    public interface PageFinishedListener {
        void onPageFinishedListener();
    }

    /** Hears that the view's fit-to-width state changed. */
    public interface AutoFitChangeListener {
        void onAutoFitChange();
    }

    /** Hears that the view asks its bottom action bar to be shown or hidden. */
    public interface BottomActionBarControlListener {
        void onBottomActionBarControl(Fragment f);
    }

    private Callback mBaseCallback = new EmptyCallback();
    protected PageFinishedListener mPageFinishedListener;
    protected AutoFitChangeListener mAutoFitChangeListener;
    protected BottomActionBarControlListener mBottomActionBarControlListener;

    /** The id of the message after the previous meeting response (so one response is sent once). */
    protected static long sPreviousMeetingResponseMsgId = -1L;

    protected Context mContext;

    /** The message shown, as openMessageSync loaded it; null until then. */
    private Message mMessage;

    // Whether the page holding this view is the one the user sees, and whether the view is in.
    protected boolean mUserVisible;
    protected boolean mIsFragmentIn;
    protected int mMessageViewFragmentIndex = -1;
    protected boolean mPageLoadFinish;

    // The newer/older menu items' state.
    protected boolean mEnabletNewer;
    protected boolean mEnabletOlder;
    protected boolean isDeleteItemEnable = true;
    protected boolean mIsActionModeOpen;
    protected boolean mIsSupportIRM;

    // The conversation view's state, and the message deleted from it (restored on undo).
    protected boolean mConversationMessageVisible;
    protected boolean mCreateConversationCompleted;
    protected boolean mDeletedMessageOnConversationView;
    protected boolean mOpenMessageAfterDeleteAction;
    protected boolean mDeleteCheckStatus;
    public long mNextMessageIdforConversation = -1L;
    protected long mDeletedMessageId = -1L;
    protected ConversationData mDeletedMessageData;
    protected View mDeletedView;

    // The header's views.
    protected LinearLayout mLinearLayoutCurMsgContent;
    protected ImageView mFavoriteIcon;
    protected TextView mSubjectView;
    protected Animation mTextAnimation;
    protected PopupMenu mHeaderPopupMenu;

    /** The view's toast, reused so one toast shows at a time. */
    protected Toast mToast;

    protected String mFromAddress;
    protected String mQueryString;

    /** The id of the message shown (-1: none). */
    public abstract Long getMessageId();

    /** Whether the view was opened as a new page (a message list's view says; a file's is not). */
    public boolean getCreateOpen() {
        return false;
    }

    public int getOpenMode() {
        return 0;
    }

    /** The conversation's messages shown; none for a single message. */
    public ArrayList<ConversationData> getMessageInfoList() {
        return null;
    }

    /** Undoes the delete of a conversation's message; a single message keeps none. */
    public void restoreDeleteId(long deleteId, boolean restore) {
    }

    /** Loads the message to show. */
    protected abstract Message openMessageSync(Activity activity);

    /** Whether a message to show is given. */
    protected abstract boolean isMessageSpecified();

    public abstract void onReply();

    public abstract void onReplyAll();

    public abstract void onForward();

    public abstract boolean onDelete();

    /** Forgets the message shown. */
    public void clearContent() {
        mMessage = null;
        mFromAddress = null;
    }

    /** The page holding this view came in (or went out) of sight. */
    public void onFragmentIn() {
        mIsFragmentIn = true;
    }

    public void onFragmentOut() {
        mIsFragmentIn = false;
    }

    /** The shown message went away: the host moves on. */
    public void onViewCurrentMessageGone() {
        mBaseCallback.onViewCurrentMessageGone();
    }

    /** The conversation's entry of that message id; null when it has none. */
    public ConversationData getMessageInfo(Object messageId) {
        ArrayList<ConversationData> messageInfoList = getMessageInfoList();
        for (int i = 0; i < getMessageListInfoSize(messageInfoList); i++) {
            if (messageId.equals(messageInfoList.get(i).mMessageId)) {
                return messageInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * The accessibility assistant menu (a Samsung framework service) takes the view's actions;
     * this host has no such service, so nothing registers with it.
     */
    public void registerAssistantMenu() {
    }

    public void unregisterAssistantMenu() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mTaskTracker = new com.android.emailcommon.utility.EmailAsyncTask.Tracker();
        mIsAutoFitUsed = com.android.email.util.EmailFeature.IsUseAutofit();
        currentFontsize = getDefaultFontSizeBySettings();
    }

    @Override
    public void onDestroy() {
        mTaskTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    /** The tasks of this view (cancelled when it goes). */
    protected com.android.emailcommon.utility.EmailAsyncTask.Tracker mTaskTracker;
    /** Whether the view shows a message opened from an .eml file (MessageFileViewFragment), and its screen. */
    protected boolean mIsEMLView;
    protected com.android.email.activity.MessageFileView mMessageFileView;
    /** The fit-to-width setting the view was laid out with, and whether it changed while the view was paused. */
    protected boolean mIsAutoFitUsed;
    protected boolean autoFitchanged;
    /** The message text size the view shows (UiUtilities' size index). */
    protected int currentFontsize;

    /** The message text size the settings give (UiUtilities' size index). */
    protected int getDefaultFontSizeBySettings() {
        return com.android.email.activity.UiUtilities.getDefaultFontSizeBySettings(mContext);
    }

    public Message getMessage() {
        return mMessage;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoFitchanged) {
            autoFitchanged = false;
            onAutofitChange();
        }
        loadMessageIfResumed();
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        mPageFinishedListener = listener;
    }

    public void setAutoFitChangeListener(AutoFitChangeListener listener) {
        mAutoFitChangeListener = listener;
    }

    public void setBottomActionBarControlListener(BottomActionBarControlListener listener) {
        mBottomActionBarControlListener = listener;
    }

    public void setCallback(Callback callback) {
        mBaseCallback = callback == null ? new EmptyCallback() : callback;
    }

    /** Loads the message shown once the view is resumed (onLoadMessage). */
    protected void loadMessageIfResumed() {
        if (isResumed()) {
            onLoadMessage();
        }
    }

    /**
     * Loads the message shown (openMessageSync) and keeps it; tells the host that it is shown, in
     * its mailbox of which type, or that it no longer exists; then the page has finished loading.
     */
    public void onLoadMessage() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        onShowLoadingProgress(true);
        mMessage = openMessageSync(activity);
        if (mMessage == null) {
            onShowLoadingProgress(false);
            mBaseCallback.onMessageNotExists();
            return;
        }
        updateHeaderView(mMessage, false);
        if (!mMessage.mFlagRead) {
            onMarkAsRead(true, true);
        }
        onShowLoadingProgress(false);
        Address from = getSenderAddress();
        mFromAddress = from == null ? null : from.getAddress();
        Mailbox mailbox = Mailbox.restoreMailboxWithId(activity, mMessage.mMailboxKey);
        onMessageShown(mMessage.mId, mailbox == null ? -1 : mailbox.mType);
        mPageLoadFinish = true;
        if (mPageFinishedListener != null) {
            mPageFinishedListener.onPageFinishedListener();
        }
    }

    /** The id of the loaded message; -1 while none is loaded. */
    public long getMessageMsgId() {
        return mMessage == null ? -1 : mMessage.mId;
    }

    /** The list changed the message's star: the loaded copy follows. */
    public void changeFavoriteStatus(long messageId, boolean favorite) {
        if (mMessage != null && mMessage.mId == messageId) {
            mMessage.mFlagFavorite = favorite;
        }
    }

    /** Whether the message's contents are loaded (the neighbouring pages may then load theirs). */
    public boolean isCreateContentsView() {
        return mMessage != null;
    }

    protected void onMessageShown(long currentMessageId, int mailboxType) {
        mBaseCallback.onMessageViewShown(mailboxType);
    }

    /** The base holds no clickable view of its own: its subclasses handle theirs. */
    @Override
    public void onClick(View view) {
    }

    /** Whether a message is loaded and shown. */
    protected boolean isMessageOpen() {
        return mMessage != null;
    }

    /** The index of the message in the conversation's list; -1 when it is not there. */
    protected int findIndexById(long messageId) {
        ArrayList<ConversationData> messageInfoList = getMessageInfoList();
        for (int i = 0; i < getMessageListInfoSize(messageInfoList); i++) {
            if (messageInfoList.get(i).mMessageId == messageId) {
                return i;
            }
        }
        return -1;
    }

    /** The icon's hover pop-up shows the text (the platform's tooltip). */
    protected void initIconHoverPopup(ImageView icon, String text) {
        if (icon != null) {
            icon.setTooltipText(text);
        }
    }

    protected static void makeVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The id of the shown message's account; -1 while no message is loaded. */
    public long getAccountId() {
        return mMessage == null ? -1 : mMessage.mAccountKey;
    }

    public Account getAccount() {
        long accountId = getAccountId();
        return accountId == -1 ? null : Account.restoreAccountWithId(mContext, accountId);
    }

    /** Whether the shown message's account syncs with Exchange. */
    protected boolean IsEAS() {
        Account account = getAccount();
        return account != null && account.isEasAccount(mContext);
    }

    /** Whether the IT policy lets the shown message's account act: an Exchange one always, POP/IMAP as it says. */
    protected boolean checkITPolicy_AllowPOPIMAP() {
        return IsEAS() || EASPolicyController.getInstance().getAccountPolicyItemAllowPOPIMAP();
    }

    /**
     * Whether the message is a text message synced with the mail (Samsung's Exchange SMS sync);
     * this program syncs none, so no message shown is one.
     */
    protected boolean isSMS(Message message) {
        return false;
    }

    protected boolean isSMS() {
        return isSMS(mMessage);
    }

    /** Whether the account's Exchange sync is recovering from a bad sync key; this program keeps no such state. */
    protected boolean isEASBadSyncKeyRecoveryMode() {
        return false;
    }

    protected Controller getController() {
        return Controller.getInstance();
    }

    public static int getMessageListInfoSize(ArrayList<ConversationData> messageInfoList) {
        return messageInfoList == null ? 0 : messageInfoList.size();
    }

    /** The number of the shown message's To and Cc recipients. */
    protected int getRecipientlength() {
        if (mMessage == null) {
            return 0;
        }
        return Address.unpack(mMessage.mTo).length + Address.unpack(mMessage.mCc).length;
    }

    /** Whether the account's own address is among the shown message's To and Cc recipients. */
    protected boolean isExistMyAddressInRecipient() {
        Account account = getAccount();
        if (mMessage == null || account == null || account.mEmailAddress == null) {
            return false;
        }
        for (String list : new String[] {mMessage.mTo, mMessage.mCc}) {
            for (Address address : Address.unpack(list)) {
                if (account.mEmailAddress.equalsIgnoreCase(address.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown message's sender; null when it has none. */
    public Address getSenderAddress() {
        return mMessage == null ? null : Address.unpackFirst(mMessage.mFrom);
    }

    /** Whether the address is one of the VIP senders. */
    protected boolean isExistVIP(Address address) {
        return address != null && Utility.isVip(address.getAddress(), mContext);
    }

    /** Makes the shown message's sender a VIP; false when it has no sender. */
    protected boolean setSenderAsVIP() {
        Address sender = getSenderAddress();
        if (sender == null || sender.getAddress() == null) {
            return false;
        }
        Utility.addVipContact(mContext, sender.getAddress());
        return true;
    }

    /** Takes the shown message's sender off the VIP list; false when it has no sender. */
    protected boolean removeSenderFromVIP() {
        Address sender = getSenderAddress();
        if (sender == null || sender.getAddress() == null) {
            return false;
        }
        mContext.getContentResolver().delete(EmailContent.VIPListColumns.CONTENT_URI,
                EmailContent.VIPListColumns.EMAIL_ADDRESS + "=?", new String[] {sender.getAddress()});
        return true;
    }

    /** A new file of that name in the directory, numbered where the name is taken. */
    public static File createUniqueFile(File directory, String fileName) throws IOException {
        return Utility.createNewFile(directory, fileName);
    }

    /**
     * Makes and updates the views of the overlay items laid over the message's web view: the
     * conversation's headers, a message's header and the footer; and hears their heights.
     */
    public interface MessageContainerCallback {
        View createMessageHeaders(LayoutInflater inflater, ViewGroup parent,
                ArrayList<ConversationData> messageInfoList);

        void updateMessageHeaders(View view, ArrayList<ConversationData> messageInfoList);

        void setMessagesHeadersHeight(MessageViewAdapter.MessageHeaders item, int height);

        View createMessageHeader(LayoutInflater inflater, ViewGroup parent, long messageId);

        void updateMessageHeader(View view, long messageId);

        void setMessageDetailsExpanded(MessageViewAdapter.MessageHeaderItem item, boolean visible,
                int heightBefore);

        void setMessageSpacerHeight(MessageViewAdapter.MessageHeaderItem item, int height);

        View createMessageFooterItem(LayoutInflater inflater, ViewGroup parent);

        void updateMessageFooter(View view);
    }

    /** The small icon of an attachment, by its file name's kind or else its mime type. */
    public static int getAttchmentIconRscId(String mimeType, String fileName,
            com.android.emailcommon.provider.EmailContent.Attachment attachment, Context context) {
        return com.android.email.activity.utils.MediaFile.getSmallIcon(fileName, mimeType, context);
    }
    /** The conversation's messages as the subclass last took them. */
    protected ArrayList<ConversationData> messageInfoList;
    /** Whether the find-in-message bar is open. */
    protected boolean mTextFindOpen;

    public boolean getTextFindOpen() {
        return mTextFindOpen;
    }

    public void setTextFindOpen(boolean open) {
        mTextFindOpen = open;
    }

    public boolean getDeleteCheckStatus() {
        return mDeleteCheckStatus;
    }

    public boolean getDeletedMessageOnConversationView() {
        return mDeletedMessageOnConversationView;
    }

    public void setDeletedMessageOnConversationView(boolean deleted) {
        mDeletedMessageOnConversationView = deleted;
    }

    /** The conversation's message to show after the shown one is deleted, -1 for none. */
    public long nextMessageIdforConversation() {
        return mNextMessageIdforConversation;
    }

    /** Deletes the shown message (the user confirmed it) and the host moves on. */
    protected void onDeleteAction() {
        Message message = getMessage();
        if (message == null) {
            return;
        }
        getController().deleteMessage(message.mId);
        onViewCurrentMessageGone();
    }
    // The hooks of the shown page that the subclasses fill (the base's own page has none of these views).

    /** Builds the contents view of the message; false when the base has none. */
    protected boolean onLoadContentView(View view, long messageId) {
        return false;
    }

    protected void closeContentsView(boolean unbindLinearLayout) {
    }

    protected void resetView() {
    }

    /** Opens another message in this page. */
    public void openMessage(Object messageId) {
    }

    /** Shown while the message loads. */
    public void onShowLoadingProgress(boolean show) {
    }

    /** The loaded message's header is shown (nextMessage: the next of a conversation). */
    protected void updateHeaderView(Message message, boolean nextMessage) {
    }

    protected void setActionBarTitle(String title, boolean viewAttachmentMode) {
    }

    protected void updateActionBarTitle() {
    }

    public void showNoSelect(boolean noSelect) {
    }

    public void onShowDetails(boolean showDetails) {
    }

    protected void onShowHeaderMenu() {
    }

    /** Ends an undo pop-up in progress. */
    public void progressUndoPopup() {
    }

    /** Marks the shown message read or unread (on opening: read). */
    protected boolean onMarkAsRead(boolean isRead, boolean fromOpenMessage) {
        if (mMessage == null) {
            return false;
        }
        getController().setMessageRead(mMessage.mId, isRead, false);
        mMessage.mFlagRead = isRead;
        return true;
    }
    // The page's web view (the subclass's contents view sets it when it shows the message in one) and the page state
    // the reading screen's pager sets on it.

    /** The web view the message is shown in; null while none is shown. */
    protected MessageWebView mMessageWebView;
    protected boolean mAttachmentLayoutOpen;
    protected boolean mSplitBarPressed;
    protected boolean mVisiblePictureLoading;
    protected int mIndexOfHeader = -1;
    private com.android.email.ViewPatternMatching mViewPatternMatching;

    /** Stops the web view's loading (the page left the pager's sight). */
    public void stopLoading() {
        if (mMessageWebView != null) {
            mMessageWebView.stopLoading();
        }
    }

    /** The page was hidden: its web view stops loading and pauses. */
    public void pageHide() {
        if (mMessageWebView != null) {
            mMessageWebView.stopLoading();
            mMessageWebView.onPause();
        }
    }

    /** The message's text size (the web view's zoom follows the scale). */
    public void setViewFontSize(int size, float textSizeScale) {
        currentFontsize = size;
        if (mMessageWebView != null) {
            mMessageWebView.getSettings().setTextZoom(Math.round(100 * textSizeScale));
        }
    }

    /** The pane's size changed: the web view is laid out again when its width did. */
    public void onLayoutChange(boolean isSplitMode, boolean isSplitPaneVisible, boolean widthChanged) {
        if (widthChanged) {
            onLayoutRefresh();
        }
    }

    public void onLayoutRefresh() {
        if (mMessageWebView != null) {
            mMessageWebView.requestLayout();
        }
    }

    protected void updateLayoutHeight() {
        onLayoutRefresh();
    }

    public void onSplitChanged(boolean split) {
        onLayoutRefresh();
    }

    public void onAfterVisiblePanesChange() {
        onLayoutRefresh();
    }

    public void onAutofitChange() {
        onLayoutRefresh();
    }

    /** While the split bar is dragged the web view takes no touches. */
    public void pressSplitBar() {
        mSplitBarPressed = true;
        if (mMessageWebView != null) {
            mMessageWebView.setEnabled(false);
        }
    }

    public void releaseSplitBar() {
        mSplitBarPressed = false;
        if (mMessageWebView != null) {
            mMessageWebView.setEnabled(true);
        }
    }

    /** The message's pictures are shown: the web view loads its network images. */
    public void onShowPicturesInHtml() {
        if (mMessageWebView != null) {
            mMessageWebView.getSettings().setBlockNetworkImage(false);
        }
    }

    public boolean isAttachmentLayout() {
        return mAttachmentLayoutOpen;
    }

    public void closeAttachmentLayout() {
        mAttachmentLayoutOpen = false;
    }

    /** The page's message view closed: its web view stops. */
    public void onMessageViewClosed() {
        stopLoading();
    }

    /** Finds the address, link or phone number at a touched position of the message's text. */
    public com.android.email.ViewPatternMatching getViewPatternMatching() {
        if (mViewPatternMatching == null) {
            mViewPatternMatching = new com.android.email.ViewPatternMatching();
        }
        return mViewPatternMatching;
    }

    public boolean getVisiblePictureLoading() {
        return mVisiblePictureLoading;
    }

    /** The picture loading bar is shown (or hidden). */
    protected void updatePictureLoadingProgress(boolean visible, boolean finished) {
        mVisiblePictureLoading = visible && !finished;
    }

    /** The header shown in the conversation is that index's message. */
    protected void setIndexOfHeader(int index) {
        mIndexOfHeader = index;
    }

    protected void viewSubjectLayout(boolean visible) {
        makeVisible(mSubjectView, visible);
    }

    /** Whether the sender may be blocked: one is known and it is not the user. */
    protected boolean fromAbletoAddBlackList() {
        Account account = getAccount();
        return mFromAddress != null && (account == null || !mFromAddress.equalsIgnoreCase(account.mEmailAddress));
    }

    /** The conversation's view shows the message again. */
    protected void updateConversationView() {
        onLoadMessage();
    }

    /** Shows the message on the page again once the tasks queued before it have run. */
    protected class RenderMessageTask extends com.android.emailcommon.utility.EmailAsyncTask<Void, Void, Void> {
        public RenderMessageTask() {
            super(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            onLoadMessage();
        }
    }
    /** The meeting invitation's answer bar of the page (its subclass's view), and the answer last given on it. */
    protected View mInvitationContent;
    protected int mPreviousMeetingResponse = -1;
    /** The address bubbles' layout the pager set. */
    protected int mBubbleLayout;

    public void setBubbleLayout(int layout) {
        mBubbleLayout = layout;
    }

    /** The page takes no long press of its own. */
    public boolean onLongClick(View view) {
        return false;
    }

    /** Prints the message as its web view shows it, through the platform's print service. */
    protected void onPrint() {
        Activity activity = getActivity();
        if (activity == null || mMessageWebView == null) {
            return;
        }
        android.print.PrintManager printManager =
                (android.print.PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = mSubjectView != null ? mSubjectView.getText().toString() : "";
        printManager.print(jobName, mMessageWebView.createPrintDocumentAdapter(jobName), null);
    }

    /** Clears the flag bits of the shown message, in its row too (e.g. the pictures' state once they are shown). */
    protected void clearFlags(int flags) {
        Activity activity = getActivity();
        if (mMessage == null || activity == null) {
            return;
        }
        mMessage.mFlags &= ~flags;
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(EmailContent.MessageColumns.FLAGS, mMessage.mFlags);
        mMessage.update(activity, values);
    }

    /** An encrypted message's page was hidden: its decrypted contents are dropped, loaded again when shown. */
    protected void clearAndReloadDecryptMessage() {
        clearContent();
    }

    /** The debug menu's body refresh: the message is loaded and shown again. */
    protected void doRefreshMessageBodyTest(boolean html, boolean full) {
        onLoadMessage();
    }

    /** Tells the user that the IT policy refuses the POP3 and IMAP account's action. */
    protected void showPop3ImapITPolicyToast() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), com.android.email.R.string.it_policy_pop_imap_not_allowed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /** Hands the shown message's subject and preview to a translating app, when the device has one. */
    protected void onTranslate() {
        Activity activity = getActivity();
        if (activity == null || mMessage == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_TRANSLATE)
                .putExtra(android.content.Intent.EXTRA_TEXT, mMessage.mSubject + "\n" + mMessage.mSnippet);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
