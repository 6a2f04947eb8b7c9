/*
 * Shows a single message, or the whole conversation it belongs to, as an expandable list in which
 * each group row is a message header and each child holds that message's body. Data flows in two
 * loader stages: onMessageDataLoaded calls loadConversations, which restarts the group loader; its
 * cursor is handed to the adapter and the initial message is expanded; loadNewChildCursor then
 * starts a body loader for one group row, and onLoadFinished passes that body cursor to the
 * adapter. The controller and adapter are built in onCreate and nulled in onDestroy, while the
 * list view and web view handler live from onCreateView to onDestroyView. mLoadCounter ties each
 * body load to the group load it was requested under, so bodies arriving after a newer group load
 * are dropped. Event-bus events arriving between onCreate and onDestroy drive progress display,
 * labels, expansion and refreshes, and most are filtered by mFragmentId.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.PopupMenu;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.TPA;
import com.android.email.Email;
import com.android.email.EmptyUIControllerCallback;
import com.android.email.R;
import com.android.email.UIControllerCallback;
import com.android.email.animation.MessagesShrinkAnimation;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.events.MessageLoadedEvent;
import com.android.email.events.MessageStatusEvent;
import com.android.email.events.MessagesEvent;
import com.android.email.util.HideMessageManager;
import com.android.email.util.MessageUtils;
import com.android.email.util.UiUtilities;
import com.android.email.view.MessageDetailsListView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.Subscribe;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message details UI fragment
 *
 * UI implementation of MessageDetailsFragment that handles MessageDetails related
 * logic
 */
public abstract class MessageDetailsFragmentBase extends Fragment
        implements MessagesController.MessageDetailsFragmentCallback, LoaderManager.LoaderCallbacks<Cursor>,
        PopupMenu.OnMenuItemClickListener {
    public final String TAG = MessageDetailsFragmentBase.class.getSimpleName();

    /** Id used for the {@link android.app.LoaderManager} children messages content loader */
    private static final int LOADER_MANAGER_CHILD_ID = 129837;
    /** Id used for the {@link android.app.LoaderManager} conversation group loader */
    private static final int LOADER_MANAGER_GROUP_ID = 129838;
    /** Used for the bundle keys to resume loading of the {@link android.app.LoaderManager} .*/
    private static final String LOADER_BUNDLE_MESSAGE_ID_KEY = "loaderMessageId";
    /**
     * Group position is carried only by child loads, so onLoadFinished can find the group row that
     * a body cursor belongs to.
     */
    private static final String LOADER_BUNDLE_GROUP_POSITION_KEY = "loaderGroupPosition";
    private static final String LOADER_BUNDLE_MAILBOX_ID_KEY = "loaderMailboxId";
    private static final String LOADER_BUNDLE_CONVERSATION_HASH_KEY = "loaderConversationHash";
    private static final String LOADER_BUNDLE_IS_CONVERSATION_KEY = "loaderIsConversation";
    /**
     * Carries the mLoadCounter value at request time into the child loader; it comes back as the
     * wrapper's mLoadTag.
     */
    private static final String LOADER_BUNDLE_LOAD_COUNTER = "loaderAtomicCounter";
    /**
     * Step directions for getNextMessageToExpand: it walks up the list first, then down.
     */
    private static final int PREV_MSG_DIRECTION = -1;
    private static final int NEXT_MSG_DIRECTION = 1;

    protected Context mContext;
    /**
     * Shared by every instance; each construction reads it and increments it when mFragmentId is
     * initialised.
     */
    protected static int sSequence = 1;

    protected com.android.email.activity.MessagesController mController;

    protected MessageDetailsConversationAdapter mAdapter;

    private View mLoadingProgress;

    MessageDetailsListView mMessageDetailsListView;

    /** Incremented on each conversation group load; child cursors loaded with an older
     * value are dropped as stale. */
    private AtomicInteger mLoadCounter = new AtomicInteger(0);
    /**
     * TAG is declared above and is already set when this runs, so the first instance gets
     * "MessageDetailsFragmentBase.1", the next ".2", and so on. This id is handed to the
     * controller and adapter, and it is compared with event.mTag to drop events meant for other
     * fragments.
     */
    public final String mFragmentId = TAG + "." + sSequence++;

    private MessageWebViewHandler mMessageWebViewHandler;

    /**
     * Set to false when a group load starts and to true once a current body cursor arrives;
     * together with mIsActiveFragment it decides whether onMessageContentLoaded fires the loaded
     * event.
     */
    private boolean mMessageLoaded = false;
    private boolean mIsActiveFragment = false;

    @Override
    public void onAttach(Activity activity) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onAttach");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);

        // The application context is kept in mContext for label lookups and response mails, while
        // the activity itself is passed to the controller and adapter.
        final Activity activity = getActivity();
        mContext = activity.getApplicationContext();

        // Hosts other than EmailActivity get the empty callback, so the controller always receives
        // a non-null callback.
        UIControllerCallback uiControllerCallback = EmptyUIControllerCallback.INSTANCE;
        if (activity instanceof EmailActivity) {
            uiControllerCallback = ((EmailActivity) activity).getUIController();
        }

        mController = new com.android.email.activity.MessagesController(activity, this,
                uiControllerCallback, mFragmentId, activity.getFragmentManager(), getArguments());
        mAdapter = new MessageDetailsConversationAdapter(
                activity, mController, mFragmentId);
        // Subscribing registers every @Subscribe method here with the event bus; the matching
        // unsubscribe is the first step of onDestroy.
        mAdapter.setMeetingGroupItemClickListener(this);
        Email.subscribeEvent(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onCreateView");
        }
        final View view = inflater.inflate(R.layout.message_view_fragment, container, false);
        mLoadingProgress = UiUtilities.getView(view, R.id.loading_progress);
        mMessageDetailsListView = (MessageDetailsListView) UiUtilities.getView(view,
                R.id.message_details_list_view);
        // The web view handler needs the list view just found and the controller from onCreate, so
        // it can only be built here.
        mMessageWebViewHandler = new MessageWebViewHandler(
                getActivity(), mMessageDetailsListView, mController);

        // The controller is given the list view before the adapter is attached to it.
        mController.initViews(mMessageDetailsListView);

        mMessageDetailsListView.setAdapter(mAdapter);
        // When TPA.isTesting reports true, both scroll bars are turned off.
        if (TPA.isTesting()) {
            mMessageDetailsListView.setHorizontalScrollBarEnabled(false);
            mMessageDetailsListView.setVerticalScrollBarEnabled(false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);

        // The controller is initialised only once the activity exists; restoring saved state only
        // logs here.
        mController.initialize();
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onResume");
        }
        super.onResume();
        mController.resume();
        mMessageWebViewHandler.resume();
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onPause");
        }

        // onPause guards against a null controller, but it still calls the web view handler, which
        // exists only between onCreateView and onDestroyView.
        if (mController != null) {
            mController.pause();
        }
        mMessageWebViewHandler.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onStop");
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDestroyView");
        }

        // The list view is torn down and detached from the adapter before the adapter, controller
        // and web view handler release their view state.
        if (mMessageDetailsListView != null) {
            mMessageDetailsListView.destroyView();
            mMessageDetailsListView.setAdapter((ExpandableListAdapter) null);
        }
        mAdapter.destroyView();
        mController.destroyView();
        mMessageWebViewHandler.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDestroy");
        }

        // Unsubscribing before the adapter and controller are nulled means no later bus event
        // reaches a handler that dereferences them.
        Email.unsubscribeEvent(this);
        mAdapter.setMeetingGroupItemClickListener(null);
        mAdapter.destroy();
        mAdapter = null;
        mController.destroy();
        mController = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDetach");
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs; no fields are read back from the bundle.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " restoreInstanceState");
        }
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onStart");
        }
        super.onStart();
    }

    /**
     * The progress view is visible only when content is not initialised and hidden is true; the
     * only call here, (true, false), hides it.
     */
    void showContent(boolean initialized, boolean hidden) {
        UiUtilities.setVisibilitySafe(mLoadingProgress, !initialized && hidden);
    }

    /**
     * Whether the list view's web view handler is currently scrolling.
     */
    public boolean isScrolling() {
        // Returns false whenever the list view or its web view handler is absent, for example
        // after onDestroyView.
        if (mMessageDetailsListView != null) {
            final MessageWebViewHandler wvh = mMessageDetailsListView.getWebViewHandler();
            if (wvh != null) {
                return wvh.isScrolling();
            }
        }
        return false;
    }

    @Override
    public boolean isAllConversationsCollapsed() {
        // Reads the list view's mAllCollapsed field directly, and reports false when there is no
        // view.
        return mMessageDetailsListView != null ? mMessageDetailsListView.mAllCollapsed : false;
    }

    public void onTouchIntercepted(MotionEvent ev) {
        // Touches are forwarded only while the list view exists; otherwise the event is silently
        // dropped.
        if (mMessageDetailsListView != null) {
            mMessageDetailsListView.onTouchEvent(ev);
        }
    }

    public com.android.email.activity.MessagesController getController() {
        return mController;
    }

    @Override
    public MessageDetailsConversationAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Called when the message details data loading is complete.
     */
    @Override
    public void onMessageDataLoaded() {
        // The list is hidden and every group collapsed before reloading, so stale rows do not show
        // while the new group cursor loads.
        if (mMessageDetailsListView != null) {
            mMessageDetailsListView.hide();
        }
        if (mMessageDetailsListView != null) {
            mMessageDetailsListView.collapseAllGroups(-1, true);
        }

        // The controller's current message state supplies the conversation hash, mailbox and
        // message id that loadConversations puts into the group loader bundle.
        loadConversations(mController.getCurrentMessageState(),
                mController.isConversationSupported());
    }

    @Subscribe
    public void onMessageViewControllerEvent(MessagesEvent event) {
        // Loading progress events are not addressed to a fragment, so they are
        // filtered by the currently expanded message instead.
        switch (event.mType) {
            // Status -1 is ignored; 0 clears the adapter's wait id and reloads the expanded
            // message; 1 switches to progress; any other value shows the network-error toast and
            // error text.
            case MessageLoadingProgressUpdated: {
                MessagesEvent.EventData result = event.mData;
                final int status = result.mStatus;
                final long messageId = result.mMessageId;

                // check if the event was fired by a message that is still
                // displayed
                if (messageId != mController.getExpandedMessageId()) {
                    return;
                }

                switch (status) {
                    case -1:
                        break;
                    case 0:
                        // Message is finished loading, show the content
                        mAdapter.mWaitForLoadMessageId = -1;
                        mAdapter.setShowHtmlVisibility(8, 8);
                        // The message to expand is set before loadMessageTask, so the task reloads
                        // this same message.
                        mController.setMessageToExpand(messageId);
                        mController.loadMessageTask();
                        break;
                    case 1:
                        // Hide the HTML web view container and show the progress bar
                        mAdapter.setShowHtmlVisibility(8, 0);
                        break;
                    default:
                        // Loading error, show error view

                        final Activity activity = getActivity();
                        Utility.showToast(activity, R.string.toast_loading_full_message);

                        final String errorMsg = activity.getString(R.string.status_network_error);
                        mAdapter.setShowHtmlVisibility(0, 8);
                        mController.onLoadMessageError(errorMsg);
                        break;
                }
                // Progress events always return here, so they never reach the mFragmentId filter
                // below.
                return;
            }
            default:
                break;
        }

        // MessageDetailsFragmentBase should only respond to events directed to its fragment.
        // Drop all event not specifically addressed to us
        if (!TextUtils.equals(event.mTag, mFragmentId)) {
            // TextUtils.equals treats a null tag as unequal to mFragmentId, so untagged events are
            // dropped as well.
            return;
        }

        switch (event.mType) {
            case AttachmentsLoaded:
                // Passing (true, false) to showContent hides the progress view before the
                // attachment HTML reaches the adapter.
                showContent(true, false);
                if (mAdapter != null) {
                    mAdapter.onAttachmentsLoaded(event.mData.mRawHtml);
                }
                break;
            case LabelsChanged:
                // Label ids from the event are turned into display names before being shown in the
                // header.
                mMessageDetailsListView.showLabels(getLabelNames(event.mData.mLabels));
                break;
            case MessageContentLoaded: {
                MessagesEvent.EventData result = event.mData;
                // Only a new message expands its group and selects it; content loaded for an
                // already shown message leaves the list as it is.
                if (result.mIsNewMessage) {
                    mMessageDetailsListView.expandGroupAndSetSelection(result.mGroupPosition);
                }
                break;
            }
            case MessageExpandStateChanged: {
                MessagesEvent.EventData result = event.mData;
                // An id of -2 skips both the web view refresh and the group click.
                if (result.mMessageId != -2) {
                    mMessageWebViewHandler.onWebViewChanged();
                    mMessageDetailsListView.onGroupClicked(result.mMessageId);
                }
                break;
            }
            case ContactAvatarChanged:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the adapter when a message status update starts.
     */
    @Subscribe
    public void onStatusUpdateStarted(MessageStatusEvent.MessageStatusUpdateStartedEvent event) {
        // The adapter may already be null after onDestroy, so the refresh is skipped then.
        if (mAdapter != null) {
            mAdapter.onMessageStatusUpdated();
        }
    }

    @Subscribe
    public void onConfigurationChangedEvent(ConfigurationChangedEvent event) {
        switch (event.mType) {
            case Orientation:
                // Only orientation changes reset child padding; every other configuration type is
                // ignored.
                mAdapter.resetChildPadding();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageContentLoaded() {
        // Called both when a body cursor finishes and when the fragment becomes active, so the
        // event fires on whichever of the two comes last and again on any later call while both
        // flags hold. Nothing fires when no header is expanded.
        if (mMessageLoaded && mIsActiveFragment) {
            final MessageDetailsConversationHeader mExpandedHeaderView =
                    mAdapter.mExpandedHeaderView;
            if (mExpandedHeaderView != null) {
                UiUtilities.fireEventAfterPreDraw(mMessageDetailsListView,
                        MessageLoadedEvent.create(mExpandedHeaderView.mMessageId,
                                mExpandedHeaderView.mFromList,
                                mExpandedHeaderView.mMeetingInfo));
            }
        }
    }

    /**
     * Becoming inactive only stores the flag; the controller is told, and the loaded event
     * retried, only on activation.
     */
    public void onActiveFragmentChanged(boolean isActive) {
        mIsActiveFragment = isActive;
        if (mIsActiveFragment) {
            if (mController != null) {
                mController.onActiveFragmentChanged(mIsActiveFragment);
            }
            onMessageContentLoaded();
        }
    }

    @Override
    public MessageWebViewHandler getWebViewHandler() {
        return mMessageWebViewHandler;
    }

    /**
     * Load the different cursors for this fragment.
     */
    @VisibleForTesting
    void loadConversations(MessagesController.MessageDetailsState messageState,
            boolean supportsConversations) {
        // Clearing the flag keeps onMessageContentLoaded silent until the new group's body cursor
        // has arrived.
        mMessageLoaded = false;
        mAdapter.resetAdapter(messageState.mConversationHash);
        Logging.log(TAG, "message data loaded ", messageState.mMessageId);

        Bundle loaderBundle = new Bundle();
        loaderBundle.putString(LOADER_BUNDLE_CONVERSATION_HASH_KEY, messageState.mConversationHash);
        loaderBundle.putLong(LOADER_BUNDLE_MAILBOX_ID_KEY, messageState.mMailboxKey);
        loaderBundle.putLong(LOADER_BUNDLE_MESSAGE_ID_KEY, messageState.mMessageId);
        loaderBundle.putBoolean(LOADER_BUNDLE_IS_CONVERSATION_KEY, supportsConversations);

        // restartLoader replaces any group load already under this id, so only the latest request
        // reaches onLoadFinished.
        getLoaderManager().restartLoader(LOADER_MANAGER_GROUP_ID, loaderBundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two loader ids yields null.
        CursorLoader cl = null;
        Activity activity = getActivity();
        if (id == LOADER_MANAGER_CHILD_ID) {
            // Load the children cursors
            cl = new MessageChildCursor.MessageChildCursorLoader(activity,
                    EmailContent.Body.CONTENT_URI,
                    EmailContent.Body.CONTENT_PROJECTION, "messageKey=?",
                    new String[] { args.getString(LOADER_BUNDLE_MESSAGE_ID_KEY) }, null,
                    args.getInt(LOADER_BUNDLE_GROUP_POSITION_KEY),
                    args.getInt(LOADER_BUNDLE_LOAD_COUNTER));
        } else if (id == LOADER_MANAGER_GROUP_ID) {
            // Load the conversation cursors
            String conversationHash = args.getString(LOADER_BUNDLE_CONVERSATION_HASH_KEY);
            // These keys are read back exactly as loadConversations stored them; a missing key
            // yields the Bundle default of 0 or false.
            long mailboxId = args.getLong(LOADER_BUNDLE_MAILBOX_ID_KEY);
            long initialMessageId = args.getLong(LOADER_BUNDLE_MESSAGE_ID_KEY);
            boolean isConversation = args.getBoolean(LOADER_BUNDLE_IS_CONVERSATION_KEY);

            // In conversation mode, every message matching the conversation hash in the mailbox's
            // selection is loaded, oldest syncServerTimeStamp first; otherwise the URI targets the
            // one initial message with no selection, args or sort order.
            if (isConversation) {
                cl = new MessageGroupCursor.MessageGroupCursorLoader(activity,
                        EmailContent.Message.CONTENT_URI,
                        EmailContent.Message.CONTENT_PROJECTION, EmailContent.Conversation
                                .getConversationMessagesSelection(getActivity(), mailboxId),
                        new String[] {
                            conversationHash
                        }, "syncServerTimeStamp ASC", mailboxId, initialMessageId);
            } else {
                cl = new MessageGroupCursor.MessageGroupCursorLoader(activity,
                        ContentUris.withAppendedId(
                        EmailContent.Message.CONTENT_URI, initialMessageId),
                        EmailContent.Message.CONTENT_PROJECTION, null, null, null, mailboxId,
                        initialMessageId);
            }
        }
        return cl;
    }

    @Override
    public void loadNewChildCursor(Cursor cursor) {
        // getLoaderManager needs the fragment to be attached, so requests arriving after detach
        // are ignored.
        if (isAdded()) {
            // We ask the loader to load a new cursor
            Bundle loaderBundle = new Bundle();
            // Column 0 of the group row is used as the message id and passed as a string, because
            // it fills the child loader's "messageKey=?" selection argument.
            loaderBundle.putString(LOADER_BUNDLE_MESSAGE_ID_KEY, Long.toString(cursor.getLong(0)));
            loaderBundle.putInt(LOADER_BUNDLE_GROUP_POSITION_KEY, cursor.getPosition());
            loaderBundle.putInt(LOADER_BUNDLE_LOAD_COUNTER, mLoadCounter.get());
            // Restarting the single child id means a newer body request replaces one still in
            // flight.
            getLoaderManager().restartLoader(LOADER_MANAGER_CHILD_ID, loaderBundle, this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        // Only a group reset clears the adapter's cursor; a child reset changes nothing.
        if (loaderId == LOADER_MANAGER_GROUP_ID && mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    /**
     * This method is called for our two cursors:
     * - Conversation group cursor
     * - Messages in those conversation cursor (called every time a group cursor is moved)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor always throws here, so both branches below can rely on non-null data.
        if (data == null) {
            // Data can only be null if there was an error during the query. Throw an opaque
            // exception so that the app crash and reports the unavailability of the provider
            throw new ProviderUnavailableException();
        }

        int loaderId = loader.getId();
        if (loaderId == LOADER_MANAGER_CHILD_ID) {
            MessageChildCursor.MessageChildCursorWrapper wrapper =
                    (MessageChildCursor.MessageChildCursorWrapper) data;
            // For example, a group load raises the counter from 2 to 3; a body requested earlier
            // with tag 2 that finishes now fails this test, and only the list is shown and the
            // adapter refreshed.
            if (mLoadCounter.get() != wrapper.mLoadTag) {
                // The cursor belongs to an older group load, drop it
                Logging.log(TAG, "onLoadFinished is stale. show the list and drop this cursor");
                mMessageDetailsListView.show();
                mAdapter.notifyDataSetChanged();
                return;
            }

            Logging.log(TAG, "message content loaded");
            mAdapter.onChildCursorLoaded(wrapper);

            // fire event that message is loaded
            mMessageLoaded = true;
            // mMessageLoaded is set just before this call, so the loaded event fires now if the
            // fragment is already active.
            onMessageContentLoaded();

            // The group row for the wrapper's position is read; a value of 0 in column 5 registers
            // the controller's observer, and any other value unregisters it.
            final Cursor group = mAdapter.getGroup(wrapper.mGroupPosition);
            int flagLoaded = group.getInt(5);
            if (flagLoaded == 0) {
                mController.registerObserver();
            } else {
                mController.unregisterObserver();
            }
        } else if (loaderId == LOADER_MANAGER_GROUP_ID) {
            // Case the headers are loaded, we don't have our message content yet
            Logging.log(TAG, "conversations loaded");
            // The counter is raised before the cursor is installed and a group expanded, so body
            // requests made from here on carry the new value and older ones become stale.
            mLoadCounter.incrementAndGet();
            // This is the cursor of conversation groups
            mAdapter.changeMessageCursor(data);
            // Labels are collected from the loaded message rows and shown in the header through
            // updateHeader.
            final Set<Long> labelIds = MessageUtils.getLabels(getActivity(),
                    mController.getAccountId(), data);
            updateHeader(mController.getAccountId(), labelIds);
            // Expand the initial message to actually display the content
            long initialMessageToExpand = mController.getInitialMessageToExpand(
                    (MessageGroupCursor.MessageGroupCursorWrapper) data);
            // The controller picks the message to expand from the group wrapper; the saved
            // expanded id is then cleared so it does not apply to a later load.
            mMessageDetailsListView.expandGroup(initialMessageToExpand);
            mController.resetSavedExpandedMessageId();
            // The controller receives the expanded message and every message id the adapter holds
            // for the current mailbox.
            mController.conversationLoaded(initialMessageToExpand,
                    mAdapter.getAllMessageIdsInMailbox(mController.getMailboxKey()));
        }

    }

    public void updateHeader(long accountId, Cursor messageCursor) {
        // Collects the label ids from the cursor with the application context, then delegates to
        // the Set overload.
        updateHeader(accountId, MessageUtils.getLabels(mContext, accountId, messageCursor));
    }

    private HashSet<String> getLabelNames(Set<Long> labelIds) {
        // Translate the labels ids to label names and update the header
        HashSet<String> labelNames = new HashSet<String>();
        // One display name is looked up per id; names that repeat collapse into one entry in the
        // HashSet.
        for (long labelId : labelIds) {
            labelNames.add(Mailbox.getDisplayName(mContext, labelId));
        }
        return labelNames;
    }

    /**
     * Whether labels are shown depends only on the account, not on whether the set is empty; an
     * account with labels but an empty set shows an empty name set rather than null.
     */
    public void updateHeader(long accountId, Set<Long> labels) {
        // If the account has labels, we show the label bar. Otherwise, we have to hide it.
        if (Account.supportsLabels(mContext, accountId)) {
            // Translate the labels ids to label names and update the header
            mMessageDetailsListView.showLabels(getLabelNames(labels));
        } else {
            // Accounts without label support pass null rather than an empty set.
            mMessageDetailsListView.showLabels(null);
        }
    }

    /**
     * Starts at the expanded position and walks upward; on reaching 0 it clamps there and turns
     * downward, skipping hidden ids and the current id, and it returns -1 on running past the last
     * group. Example: position 2 in four groups, with rows 1 and 0 hidden: it tries 1, then 0
     * (turning), 1, 2 (current) and returns 3.
     */
    private int getNextMessageToExpand(long currentId) {
        int next = mMessageDetailsListView.mExpandedGroupPosition;
        long nextId = currentId;
        int next_direction = PREV_MSG_DIRECTION;
        do {
            next += next_direction;
            if (next <= 0) {
                next_direction = NEXT_MSG_DIRECTION;
                next = 0; // top of the list
            }
            if (next >= mAdapter.getGroupCount()) {
                next = -1;
                break;
            }
            nextId = mAdapter.getGroupId(next);
        } while (HideMessageManager.getInstance().contains(nextId)
                || currentId == nextId);
        return next;
    }

    /**
     * Collapses the messages and, after the shrink animation, optionally deletes the current
     * message and expands the next visible one.
     */
    @Override
    public void changeVisibleMessages(final boolean scheduleDelete, final long currentMessageId) {
        // The next position is computed before collapsing, while the expanded group position still
        // reflects the current message.
        final int next = getNextMessageToExpand(currentMessageId);
        // Runs after the shrink animation: the delete is scheduled first, then the chosen group,
        // or all grouped headers, is expanded; nothing is expanded when no other visible message
        // exists.
        Runnable postTask = new Runnable() {
            @Override
            public void run() {
                if (scheduleDelete) {
                    mController.scheduleDelete(true, new long[] {currentMessageId});
                }
                if (next >= 0) {
                    if (mAdapter != null && mAdapter.isGroupedHeader(next)) {
                        mAdapter.expandGroupedHeaders();
                    } else {
                        mMessageDetailsListView.expandGroup(next);
                    }
                }
            }
        };
        // Everything is collapsed before the animation starts; the expanded header view is handed
        // to it as the view to shrink.
        mMessageDetailsListView.collapseAllGroups(-1);
        MessagesShrinkAnimation.start(getActivity(), mMessageDetailsListView,
                mAdapter.mExpandedHeaderView, postTask);
    }

    public boolean isTextBeingSelected() {
        return mMessageWebViewHandler.isTextBeingSelected();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Unknown item ids return false so other handlers can process the click.
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.respondWithoutComment:
                mAdapter.sendReponseEmail(mContext, this, false);
                break;
            case R.id.respondWithComment:
                mAdapter.sendReponseEmail(mContext, this, true);
                break;
            default: handled = false;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 300 updates the adapter's stored response; other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            mAdapter.updateUserClickedResponse();
        }
    }
}
