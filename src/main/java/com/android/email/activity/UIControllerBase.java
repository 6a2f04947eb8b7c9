package com.android.email.activity;

import com.android.emailcommon.mail.Address;

/**
 * The base of the other builds' controllers of the main mail screen ({@code UIControllerSkyPane} extends it). Its
 * {@link RightPanelView} is what the panel beside a message shows (the message's attachments, the sender, the
 * day of a meeting).
 */
public abstract class UIControllerBase implements com.android.email.UIControllerCallback {

    /** The screen the controller runs in. */
    protected EmailActivity mActivity;

    /** The controller of the screen's action bar, once the screen has made one. */
    protected ActionBarController mActionBarController;

    /** The device's pane manager of the screen (this host has none of its panes: no right panel). */
    public com.amazon.pim.platform.api.PaneInterface mPaneManager = com.amazon.pim.platform.api.PaneInterface.NONE;

    /**
     * Readies the right panel beside the message for it (its sender, its meeting) where the screen shows one; without
     * a right panel there is nothing to ready.
     */
    public void prepareRightPanel(RightPanelView.Type type, long messageId, Address[] addresses, String meetingInfo) {
    }

    /** The message list the screen shows, once one is open. */
    protected com.android.email.MessageListContext mListContext;

    public com.android.email.MessageListContext getListContext() {
        return mListContext;
    }

    public ActionBarController getActionBarController() {
        return mActionBarController;
    }

    /** The account the screen shows (the combined view's answer is the account to write from). */
    public abstract long getActualAccountId();

    /** The list's message at the position (relative to the open one), with its conversation. */
    public abstract MessageOrderManager.MessageOrderIdHolder getMessageAtPosition(int position);

    /** The device's tool bar of the screen. */
    public abstract com.amazon.pim.platform.api.ToolBarInterface getToolbarManager();

    /** Shows the action bar's items again as the shown panes want them. */
    public abstract void refreshActionBarMenuItems();

    /** Whether the message list pane has loaded its list. */
    public abstract boolean isMessageListReady();

    /** The mailbox the message list pane shows. */
    public abstract long getMessageListMailboxId();

    /** The message view pane's fragment, while one is installed. */
    public abstract MessageViewFragment getMessageViewFragment();

    /** Whether the message list pane is installed. */
    public abstract boolean isMessageListInstalled();

    /** Whether the message view pane is installed. */
    public abstract boolean isMessageViewInstalled();

    /** The message list pane's fragment, while one is installed. */
    public abstract MessageListFragment getMessageListFragment();

    /** Opens the older message beside the open one in the list. */
    public abstract void moveToOlder();

    /** Opens the newer message beside the open one in the list. */
    public abstract void moveToNewer();

    /** Opens the newer message for a rear pad gesture: the string resource that says what was done. */
    public abstract int moveToNewerForRearTouch();

    /** Opens the older message for a rear pad gesture: the string resource that says what was done. */
    public abstract int moveToOlderForRearTouch();

    /** The kind of mailbox a message is opened in (the Amazon right panel opens a sender's message in its own). */
    public enum MailboxType {
        Regular
    }

    /** The device's pane manager of the screen. */
    public com.amazon.pim.platform.api.PaneInterface getPaneManager() {
        return mPaneManager;
    }

    /** Opens the message (in a mailbox of the kind), the list's message it was reached from given. */
    public abstract void openMessage(long messageId, MailboxType mailboxType, long fromMessageId);

    /** Shows the list (a mailbox or a search); its screen's history keeps the one before when asked. */
    public abstract void open(com.android.email.MessageListContext listContext, boolean keepHistory);

    /** A view of the right panel, asked whether it already shows what a message needs before it is replaced. */
    public interface RightPanelView {
        /** What the panel is asked to show. */
        enum Type {
            MessageDetails
        }

        /** True if the panel shows the same content for this message already. */
        boolean isDuplicated(Type type, long messageId, Address[] addresses, String meetingInfo);

        /** Loads the panel's content. */
        void load();
    }
}
