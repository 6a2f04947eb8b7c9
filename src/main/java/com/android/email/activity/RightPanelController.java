/*
 * Drives the side panel beside the message list, switching between an attachment view, a contact
 * view and a meeting-conflicts view in response to event bus events. A list-loaded event shows the
 * attachment view, or clears the panel when the list is disabled for security. A message-loaded
 * event shows the conflicts view when the message carries meeting info, and the contact view
 * otherwise. Each view is created lazily and kept in a field for reuse, and every switch goes
 * through setRightPanelView, which destroys the current view's loader before installing and
 * loading the next. The constructor subscribes to events and registers an attachment content
 * observer, and destroy undoes both.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.amazon.pim.email.ui.controller.EventConflictsController;
import com.amazon.pim.email.ui.controller.EventConflictsControllerFragment;
import com.amazon.pim.platform.api.PaneInterface;
import com.android.common.contacts.ContactsListener;
import com.android.email.Email;
import com.android.email.ThrottlingContentObserver;
import com.android.email.events.MessageListLoadedEvent;
import com.android.email.events.MessageLoadedEvent;
import com.android.email.view.rightpanel.ReloadableView;
import com.android.email.view.rightpanel.RightPanelAttachmentView;
import com.android.email.view.rightpanel.RightPanelContactView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.Subscribe;

public class RightPanelController implements ContactsListener {

    /**
     * The projection and the two column indexes must stay aligned: column 0 is the message id and
     * column 1 the mailbox key, both read back in the click handler.
     */
    private static final String[] MESSAGE_PROJECTION = { "_id", "mailboxKey" };
    private static final String CONVERSATION_HASH_SELECTION = "conversationHash=?";
    private static final int COLUMN_MESSAGE_ID = 0;
    private static final int COLUMN_MAILBOX_ID = 1;

    private final Context mContext;
    private final PaneInterface mPaneManager;
    private final UIControllerBase mUIController;
    protected RightPanelAttachmentView mRightPanelAttachmentView;
    protected RightPanelContactView mRightPanelContactView;
    protected ConflictsDayView mRightPanelConflictsDayView;
    private ReloadableView mRightPanelView;
    private Handler mHandler;
    private final EventConflictsController mEventConflictsController;

    private final ThrottlingContentObserver mAttachmentsObserver;

    /**
     * On a click in the contact view, the panel is hidden first; then, off the main thread, a sent
     * or draft message may be swapped for a newer message in the same conversation that sits in
     * another mailbox, so the reader opens on that message instead.
     */
    private RightPanelContactView.OnMessageClickedListener mMessageClickedListener =
            new RightPanelContactView.OnMessageClickedListener() {
        public void onMessageClicked(final MessageListItem itemView) {
            mPaneManager.showRightPanel(false, new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Long[]>() {
                        @Override
                        protected Long[] doInBackground(Void... params) {
                            long messageId = itemView.getMessageId();
                            long mailboxId = itemView.getMailboxId();
                            String conversationHash = itemView.getConversationHash();
                            // If the mailbox is sent or draft, see if there is a more recent message
                            // that can be displayed
                            if (isSentOrDrafts(mailboxId) && !TextUtils.isEmpty(conversationHash)) {
                                // Rows come newest first by server timestamp, so the first row
                                // outside sent and drafts is the most recent candidate; rows from
                                // drafts then inbox pick the inbox row. If no row qualifies, the
                                // clicked ids are kept.
                                Cursor c = mContext.getContentResolver().query(
                                        EmailContent.Message.CONTENT_URI, MESSAGE_PROJECTION,
                                        CONVERSATION_HASH_SELECTION, new String[] { conversationHash },
                                        "syncServerTimeStamp DESC");
                                if (c != null) {
                                    try {
                                        while (c.moveToNext()) {
                                            // If there is a more recent message that is not from the
                                            // sent or draft mailbox, then store off ids for display.
                                            long possibleMailboxId = c.getLong(COLUMN_MAILBOX_ID);
                                            if (!isSentOrDrafts(possibleMailboxId)) {
                                                mailboxId = possibleMailboxId;
                                                messageId = c.getLong(COLUMN_MESSAGE_ID);
                                                break;
                                            }
                                        }
                                    } finally {
                                        c.close();
                                    }
                                }
                            }
                            // Index 0 holds the message id and index 1 the mailbox id;
                            // onPostExecute reads only index 0.
                            return new Long[] { messageId, mailboxId };
                        }

                        @Override
                        protected void onPostExecute(Long[] result) {
                            // The clicked message id is passed as the last argument even when a
                            // newer message was substituted as the one to open.
                            mUIController.openMessage(result[0], UIControllerBase.MailboxType.Regular,
                                    itemView.getMessageId());
                        }
                    }.execute();
                }
            });
        }

        /**
         * Determines if a mailbox is a sent or draft mailbox.
         *
         * @param mailboxId The mailbox ID to check if it's a sent or draft mailbox.
         * @return true if mailbox is a sent or draft mailbox
         */
        private boolean isSentOrDrafts(long mailboxId) {
            // Each call looks up the mailbox type through the context, so the loop above may do
            // one lookup per row; it is only called from doInBackground.
            int mailboxType = Mailbox.getMailboxType(mContext, mailboxId);
            return mailboxType == Mailbox.TYPE_DRAFTS
                || mailboxType == Mailbox.TYPE_SENT;
        }
    };

    public RightPanelController(final Activity activity, UIControllerBase controller) {
        // Attachment changes only mark the attachment view stale so its data reloads; the
        // throttle, between 1 and 15 seconds, batches bursts of change notifications onto the main
        // handler.
        mAttachmentsObserver =
                new ThrottlingContentObserver("AttachmentsObserver", new Runnable() {
                    @Override
                    public void run() {
                        // Set the attachment view to stale to force reload of data.
                        if (mRightPanelAttachmentView != null) {
                            mRightPanelAttachmentView.setStale(true);
                        }
                    }
                }, Utility.getMainHandler(), UIControllerConstants.MIN_THROTTLE_TIMEOUT,
                        UIControllerConstants.MAX_THROTTLE_TIMEOUT);
        // Registers this object for the @Subscribe handlers below; destroy unregisters it.
        Email.subscribeEvent(this);
        mPaneManager = controller.mPaneManager;
        mUIController = controller;
        mHandler = Utility.getMainHandler();
        mContext = activity;
        mContext.getContentResolver().registerContentObserver(EmailContent.Attachment.CONTENT_NOTIFIER_URI,
                false, mAttachmentsObserver);
        mEventConflictsController = EventConflictsControllerFragment.getOrInstall(activity);
    }

    /**
     * Only the attachment view gets a destroy call; the contact view reference is just cleared.
     */
    public void destroy() {
        Email.unsubscribeEvent(this);
        if (mRightPanelContactView != null) {
            mRightPanelContactView = null;
        }
        if (mRightPanelAttachmentView != null) {
            mRightPanelAttachmentView.destroy();
            mRightPanelAttachmentView = null;
        }

        // Unregister observers
        mContext.getContentResolver().unregisterContentObserver(mAttachmentsObserver);
    }

    @Subscribe
    public void onMessageListLoadedEvent(MessageListLoadedEvent event) {
        // A list disabled for security empties the panel; any other list state shows attachments.
        if (event.getListState() == MessageListLoadedEvent.ListState.DisabledForSecurity) {
            disableRightPanel();
        } else {
            showAttachmentPanel();
        }
    }

    @Subscribe
    public void onMessageLoadedEvent(MessageLoadedEvent event) {
        // Null or empty meeting info means a plain message, which gets the contact view.
        if (TextUtils.isEmpty(event.getMeetingInfo())) {
            showContactsPanel(event.getMessageId(), event.getFromList());
        } else {
            showConflictPanel(event.getMessageId(), event.getFromList(), event.getMeetingInfo());
        }
    }

    /**
     * The current conflicts view is kept when it reports it can show this meeting; otherwise the
     * one cached view is either built and registered, or has its pending load cancelled and is
     * pointed at the new meeting, before a fresh load.
     */
    private void showConflictPanel(final long messageId, final Address[] fromList, final String meetingInfo) {
        if (!(mRightPanelView instanceof ConflictsDayView) ||
                !((ConflictsDayView) mRightPanelView).canReuse(meetingInfo)) {
            // Create the conflict view for the meeting
            if (mRightPanelConflictsDayView == null) {
                final ConflictsDayView view = new ConflictsDayView(mContext, meetingInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking opens the calendar at the time currently selected in the view.
                        ActivityHelper.openCalendar((Activity) mContext, view.getSelectedTimeInMillis());
                    }
                });
                mRightPanelConflictsDayView = view;
                // Registration happens only when the view is first built, because the same
                // instance is retargeted on later meetings.
                mEventConflictsController.register(mRightPanelConflictsDayView);
            } else {
                // Cancelling before setting the new meeting keeps a load for the previous meeting
                // from landing in the retargeted view.
                mEventConflictsController.cancelLoad(mRightPanelConflictsDayView);
                mRightPanelConflictsDayView.setSelectedMeetingInfo(meetingInfo);
            }
            mEventConflictsController.loadView(mRightPanelConflictsDayView);
            setRightPanelView(mRightPanelConflictsDayView);
        }
    }

    private void showContactsPanel(final long messageId, final Address[] fromList) {
        // If mRightPanelView is already set to contact view for the given message id there is no
        // need to recreate it.
        if (!(mRightPanelView instanceof RightPanelContactView) ||
                !((RightPanelContactView) mRightPanelView).canReuse(messageId, fromList)) {
            // The click listener is attached once at creation; later calls only update the same
            // view with the new message and senders.
            if (mRightPanelContactView == null) {
                mRightPanelContactView = new RightPanelContactView(mContext);
                mRightPanelContactView.setOnMessageClickedListener(mMessageClickedListener);
            }

            mRightPanelContactView.update(messageId, fromList);
            setRightPanelView(mRightPanelContactView);
        }
    }

    private void showAttachmentPanel() {
        // If mRightPanelView is already set to attachment view there is no need to recreate it.
        if (!(mRightPanelView instanceof RightPanelAttachmentView) ||
                !((RightPanelAttachmentView) mRightPanelView).canReuse()) {
            // The attachment view takes no per-message input; it is simply installed again and
            // reloaded.
            if (mRightPanelAttachmentView == null) {
                mRightPanelAttachmentView = new RightPanelAttachmentView(mContext);
            }

            setRightPanelView(mRightPanelAttachmentView);
        }
    }

    /**
     * Stops the current loader before dropping the reference, then hands null to the pane manager
     * so the panel shows nothing.
     */
    private void disableRightPanel() {
        destroyRightPanelLoader();
        mRightPanelView = null;
        mPaneManager.setRightPanelView(null, false, null);
    }

    private void destroyRightPanelLoader() {
        if (mRightPanelView != null) {
            mRightPanelView.destroyLoader();
        }
    }

    /**
     * Changes the view in the right panel.
     *
     * @param replacementView The view to be set in the right panel.
     */
    private void setRightPanelView(ReloadableView replacementView) {
        // Destroy any current loaders
        destroyRightPanelLoader();

        // The old loader was destroyed before this field is overwritten, since its reference is
        // lost afterward. The view is placed in the pane before its load starts, and the cast
        // requires every view passed here to be a View.
        mRightPanelView = replacementView;
        mPaneManager.setRightPanelView((View) mRightPanelView, true, null);
        mRightPanelView.load();
    }

    @Override
    public void onChanged(Context context) {
        if (mRightPanelContactView != null) {
            mRightPanelContactView.onChanged(context);
        }
    }
}
