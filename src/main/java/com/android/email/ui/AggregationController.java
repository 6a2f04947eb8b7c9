/*
 * Runs the subject-aggregation view: a selected conversation opens an AggregationListFragment, and
 * choosing an item switches to a detail mode where a ConversationPager pages through that
 * aggregation's conversations. Cursor queries run on a lazily started HandlerThread through
 * ThreadHandler, which sends each result to UIHandler; UIHandler then calls showConversationPager,
 * updatePagerCursor or performAction on the controller. The flags aggregationMode and
 * conversationDetailMode gate most of this work, and the conversation and account that
 * loadConversation resolves are reused by every later query. showConversation must run before any
 * detail request so that account and conversationId are filled, and hide tears everything down,
 * including the worker thread.
 */
package com.android.email.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.email.browse.AggregationConversationPagerAdapter;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.ConversationPager;
import com.android.email.browse.UndoCallback;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.utils.AbstractStaticHandler;
import com.android.email.utils.ConversationUtils;
import com.android.email.utils.Converter;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * AggregationController is used to handle aggregation view events.
 */
public class AggregationController {
    private static final String TAG = "AggregationController";

    // Requests handled by the worker thread.
    private static final int MSG_SHOW_CONVERSATION_DETAIL = 1;
    private static final int MSG_QUERY_ITEMS_FOR_ACTION = 6;
    private static final int MSG_SHOW_AGGREGATION_CONVERSATION_DETAIL = 8;

    // Replies handled on the UI thread.
    private static final int MSG_SHOW_AGGREGATION_EMAIL_LIST = 1;
    /**
     * Reply codes can repeat request codes (MSG_SHOW_AGGREGATION_EMAIL_LIST and
     * MSG_SHOW_CONVERSATION_DETAIL are both 1) because each set is read by a different handler, so
     * a new code only has to be unique within the handler that receives it. The FAILED reply
     * resets conversationDetailMode so that a later detail request is accepted.
     */
    private static final int MSG_SHOW_CONVERSATION_DETAIL_FAILED = 2;
    private static final int MSG_CLEAR_CONVERSATION = 4;
    private static final int MSG_PERFORM_ACTIONS_FOR_ITEMS = 7;

    // Used both as request and as reply.
    private static final int MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR = 9;
    /**
     * Used instead of the plain cursor update when the current folder is virtual or combined; the
     * worker keeps only rows whose ids the list fragment has cached and replies with this same
     * code.
     */
    private static final int MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL = 10;

    /**
     * Sent to uiHandler, possibly delayed, by scheduleCursorUpdate; scheduleRefresh removes any
     * still-pending copy so that a burst of updates collapses into one refresh.
     */
    private static final int MSG_SCHEDULE_REFRESH = 11;

    /**
     * Gates addConversationFragment, showConversationPager and scheduleRefresh, so posted work
     * that arrives after hide has no effect.
     */
    boolean aggregationMode = false;
    /**
     * True from a detail request until exitConversationDetailMode or a failure reply;
     * queryAggregationCursor and updatePagerCursor do nothing while it is false.
     */
    boolean conversationDetailMode = false;

    Context context;

    /**
     * Weak reference to the list fragment currently shown; it may be null or cleared, which
     * getListFragment treats alike.
     */
    WeakReference<AggregationListFragment> listFragment;

    public Conversation detailConversation;

    ActivityController activityController;

    /**
     * The conversation whose aggregation is shown; set by showConversation, read by
     * loadConversation and the cursor queries, and nulled by hide.
     */
    Conversation conversation;

    ControllableActivity activity;

    /**
     * Set by restoreState and consumed once by addConversationFragment, which then makes the
     * freshly created fragment reload.
     */
    private boolean pendingRefresh;

    /**
     * Set after a fragment is added; the next notifyDataSetChanged call uses no delay and clears
     * it again.
     */
    private boolean conversationShown;

    /**
     * Restored detail state waiting for the next list fragment; addConversationFragment hands it
     * over and clears it, and until then saveState writes it back so a second save does not lose
     * it.
     */
    private Conversation restoredConversation;

    private long[] restoredIds;

    private boolean keepDetailOpen;

    private ColorFolderSelectionDialog colorFolderDialog;
    /**
     * Created on the first showPopupList call and reused; dismissPopups drops it so the next call
     * builds a new window.
     */
    COUIPopupListWindow popupWindow;

    /**
     * Started on first use and quit by hide; the next request after that starts a new thread.
     */
    private HandlerThread handlerThread;

    /**
     * Runs the ConversationUtils queries on the worker looper and replies through uiHandler.
     */
    ThreadHandler threadHandler;
    UIHandler uiHandler;

    // Set while changes are being applied; data set notifications are ignored meanwhile.
    boolean applyingChanges;

    private MailActivity.FragmentStateListener fragmentStateListener;

    /**
     * True only when the activity controller reports the protocol "pop3"; set in loadConversation.
     */
    boolean pop3;
    /**
     * Rebuilt by each showConversationPager call; the old adapter's cursor is swapped to null
     * before it is replaced.
     */
    AggregationConversationPagerAdapter pagerAdapter;

    Account account;
    /**
     * -1 when no account was resolved or its id cannot be converted.
     */
    int accountId;
    long conversationId;
    long threadId;
    String conversationKey;

    /**
     * Kept so that posting the same work again first removes the pending copy, and so that hide
     * can cancel both.
     */
    Runnable refreshTask;
    Runnable loadTask;

    /**
     * Only stores its collaborators; no thread or handler exists until a query or a delayed
     * refresh needs one.
     */
    public AggregationController(Context context, ActivityController activityController,
                                ControllableActivity activity) {
        this.activity = activity;
        this.activityController = activityController;
        this.context = context;
    }

    /**
     * uiHandler is created first because ThreadHandler keeps it as the target for every reply;
     * getLooper is called only after start.
     */
    private void ensureThreadHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("aggregation");
            handlerThread.start();

            ensureUiHandler();
            threadHandler = new ThreadHandler(handlerThread.getLooper(), uiHandler);
        }
    }

    /**
     * Created once and reused; its onMessage can be handed a null controller, in which case it
     * only closes any cursor carried by the message.
     */
    private void ensureUiHandler() {
        if (uiHandler == null) {
            uiHandler = new UIHandler(this);
        }
    }

    /**
     * The list is refreshed synchronously, while the pager cursor is re-queried on the worker and
     * applied later through UIHandler.
     */
    private void refreshAggregation() {
        // Refresh the list cursor and the aggregation cursor together.
        refreshListCursor();
        queryAggregationCursor();
    }

    /**
     * Runs as a Runnable posted to the aggregation view by showConversation; with no conversation
     * it clears the selection instead of showing a list.
     */
    private void loadConversation() {
        if (conversation == null) {
            clearSelectedConversation();
            return;
        }
        this.conversationId = conversation.id;
        this.threadId = conversation.threadId;
        this.conversationKey = Converter.toStringValue(conversation.key);
        account = MailAppProvider.getInstance().getAccountFromAccountUri(conversation.accountUri);
        // Example: with no account found, or with an id Converter cannot turn into an int,
        // accountId becomes -1.
        this.accountId = account != null ? Converter.toPrimitiveIntOrDefault(account.getAccountId(), -1) : -1;
        String protocol = activityController.getProtocol();
        LogUtils.info(TAG, "protocol = " + protocol);
        // Comparing against the literal keeps this false when getProtocol returns null.
        pop3 = "pop3".equals(protocol);

        // account has to be resolved above first, because the fragment arguments are built from
        // it.
        addConversationFragment(conversation);
    }

    /**
     * Takes ownership of record: the cursor is closed here when aggregation mode has ended or no
     * account exists, and is otherwise passed on to the new adapter. The list view is hidden and
     * the pager is shown at position, so position 2 opens the third conversation.
     */
    private void showConversationPager(Cursor record, int position) {
        if (!isAggregationMode() || account == null) {
            if (record != null) {
                record.close();
            }
            return;
        }

        activity.supportInvalidateOptionsMenu();
        getAggregationView().setVisibility(View.GONE);

        final ConversationPager conversationPager =
                (ConversationPager) activity.findViewById(R.id.conversation_pager);
        // Releases the previous adapter's cursor before the reference to it is overwritten.
        if (pagerAdapter != null) {
            pagerAdapter.swapCursor(null);
        }
        pagerAdapter =
                new AggregationConversationPagerAdapter(activity.getSupportFragmentManager(),
                                                        account, activityController);
        pagerAdapter.setInitialState(null, 0);
        conversationPager.setCanScroll(!this.activityController.isScrollDisabled());
        LogUtils.debug(TAG, "ACP .  onLoadFinish   position==%d", position);
        conversationPager.setAdapter(pagerAdapter);
        conversationPager.addOnPageChangeListener(pagerAdapter);
        conversationPager.setVisibility(View.VISIBLE);
        pagerAdapter.swapCursor(record);

        // Runs after swapCursor so that the requested page exists; false jumps there without a
        // scroll animation.
        conversationPager.setCurrentItem(position, false);
    }

    /**
     * Carries the conversations that matched the requested ids, along with the id set itself, from
     * the worker to performAction.
     */
    static class DataResult {
        List<Conversation> conversations;
        HashSet<Long> ids;
    }

    /**
     * Applies a bottom-bar action to the given conversations. With no list fragment or no
     * conversations it only leaves edit mode. allMark inverts the read and star actions: when it
     * is true they mark unread or unstar, and otherwise they mark read or star. The nav id passed
     * to the updater is 8 on large screens and 0 on others.
     */
    private void performAction(boolean allMark, int navId,
                               List<Conversation> conversations, HashSet<Long> idsFinal) {
        AggregationListFragment aggregationListFragment = getListFragment();
        if (aggregationListFragment == null) {
            refreshListItems();
            return;
        }
        if (conversations == null || conversations.size() == 0) {
            refreshListItems();
            return;
        }
        final AggregationListFragment fragment = aggregationListFragment;
        // Captured before any action runs so that the later checks see the count from before the
        // delete or move.
        final int messageCount = fragment.getMessageCount();

        int navIdTmp = 0;
        if (ScreenUtils.isLargeScreen(context)) {
            navIdTmp = 8;
        }
        final int aggregationMarkNavId = navIdTmp;

        LogUtils.debug(TAG, "perform  conversations.size=%d", conversations.size());
        final boolean hasRead = allMark;
        switch (navId) {
            case R.id.navigation_read:
                if (hasRead) {
                    DcsUtils.trackEvent("Folder", "subject_mark_unread", null);
                }
                batchMarkRead(aggregationMarkNavId, conversations, !hasRead);
                refreshListItems();
                activityController.deselectAll();
                break;
            // beginApplying makes notifyDataSetChanged ignore the updates caused by removing rows
            // until onApplyComplete. The selection is then cleared when the list was already
            // empty, or when on a large screen the open conversation was among those deleted.
            case R.id.navigation_delete:
                if (messageCount != 0) {
                    beginApplying();
                    fragment.removeMessagesByIds(idsFinal);
                }
                deleteWithUndo(conversations, null);
                refreshListItems();
                if (messageCount == 0 || (ScreenUtils.isLargeScreen(context) && conversations.contains(conversation))) {
                    clearSelectedConversation();
                }
                activityController.deselectAll();
                break;
            case R.id.navigation_move:
                LogUtils.debug(TAG,
                               "AbstractConversationViewFragment  navigation_move");
                // The move is asynchronous: the folder selection manager loads folders, a popup is
                // anchored at the move icon, and choosing an entry moves the conversations to
                // folders.get(position).
                selectFolder(conversations, new FolderSelectionManager.SelectFolderManagerListener() {
                    @Override
                    public void onFoldersLoaded(ArrayList<PopupListItem> folderItems,
                                                final ArrayList<Folder> folders) {
                        View moveIcon = fragment.findSelectionViewById(R.id.navigation_move);
                        showPopupList(fragment, moveIcon, folderItems,
                                      (AdapterView<?> parent, View view, int position, long id) -> moveToFolder(
                                          folders, messageCount, conversations, fragment, idsFinal,
                                          parent, view, position, id));
                    }

                    // The popup is dismissed first, then the move goes through the manager that
                    // selectFolder stored, and finally the list and the selection are updated the
                    // same way as for a delete.
                    private void moveToFolder(ArrayList folders, int messageCount,
                                              List<Conversation> conversations,
                                              AggregationListFragment fragment, HashSet ids,
                                              AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (folderSelectionManager != null) {
                            folderSelectionManager.moveConversationsToFolder((Folder) folders.get(position));
                        }
                        refreshListItems();
                        if (messageCount == 0 || (ScreenUtils.isLargeScreen(context) && conversations.contains(conversation))) {
                            clearSelectedConversation();
                        }
                        fragment.applyNavigationAction(R.id.navigation_move, ids, false);
                        activityController.deselectAll();
                        DcsUtils.trackEvent("Folder", "subject_move", null);
                    }
                }, fragment);
                break;
            case R.id.navigation_star:
                // The star event is recorded only when starring, that is when allMark is false.
                if (!hasRead) {
                    DcsUtils.trackEvent("Folder", "subject_mark_star", null);
                }
                batchMarkStarred(aggregationMarkNavId, conversations, !hasRead);
                refreshListItems();
                activityController.deselectAll();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the window if it is hidden and dismisses it otherwise, so a second tap on the anchor
     * closes it. With dropdown set, x is the anchor's right edge minus a dimension and y is minus
     * the anchor height; for example, right 600 and a dimension of 40 give an x of 560.
     */
    private void togglePopup(boolean dropdown, View selectionView) {
        if (!popupWindow.isShowing()) {
            if (dropdown) {
                int offsetX = selectionView.getRight()
                        - ResourcesUtils.getDimensionPixelSize(R.dimen.attachment_sort_menu_offset);
                popupWindow.setOffset(offsetX, -selectionView.getHeight(), 0, 0);
            }
            popupWindow.show(selectionView);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Collapses pending refreshes into one refresh posted to the aggregation view, and only while
     * the mode is on and the list fragment is added. A delayed MSG_SCHEDULE_REFRESH that is still
     * queued is removed, as is any earlier posted refreshTask.
     */
    private void scheduleRefresh() {
        if (!aggregationMode) {
            return;
        }

        Fragment f = getListFragment();
        if (f == null) {
            return;
        }

        if (!f.isAdded()) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_SCHEDULE_REFRESH);
        }

        View view = getAggregationView();
        if (refreshTask != null) {
            view.removeCallbacks(refreshTask);
        } else {
            // The Runnable is created once and reused so that removeCallbacks can match the
            // pending post.
            refreshTask = () -> refreshAggregation();
        }
        view.post(refreshTask);
    }

    /**
     * Runs each request's query on the worker looper and replies to the UI handler. Every message
     * does one query with the bundle's parameters. The finally block closes the cursor unless a
     * branch has handed it off by setting item to null.
     */
    static class ThreadHandler extends AbstractStaticHandler<Handler> {
        public ThreadHandler(Looper looper, Handler handler) {
            super(looper, handler);
        }

        @Override
        public void onMessage(Message msg, @Nullable Handler callback) {
            if (callback == null) {
                return;
            }
            Bundle bundle = msg.getData();
            final String selection = bundle.getString("conversationId");
            int folderType = bundle.getInt("folderType");
            String folderId = bundle.getString("folderId");
            String accountId = bundle.getString("accountId");
            String convUri = bundle.getString("convUri");

            // Defaults to 0 when the request bundle has no "limit" key.
            int limit = bundle.getInt("limit", 0);

            Cursor item = ConversationUtils.queryConversations(selection, folderType, folderId,
                                                               accountId, limit);
            try {
                // Finds the row whose column 1 equals convUri and sends the whole cursor along
                // with that row index; with no match the position stays 0. Example: a match on the
                // fourth row sends arg1 = 3.
                if (msg.what == MSG_SHOW_CONVERSATION_DETAIL) {
                    int position = 0;
                    try {
                        if (item != null) {
                            // Rewinding to -1 makes the first moveToNext visit row 0, whatever
                            // position the cursor had before.
                            item.moveToPosition(-1);
                            while (item.moveToNext()) {
                                if (TextUtils.equals(convUri, item.getString(1))) {
                                    position = item.getPosition();
                                    break;
                                }
                            }
                            final Message response = callback.obtainMessage(MSG_SHOW_AGGREGATION_EMAIL_LIST);
                            response.obj = item;
                            response.arg1 = position;
                            response.sendToTarget();
                            // The cursor is now owned by the UI thread.
                            item = null;
                        } else {
                            callback.sendEmptyMessage(MSG_SHOW_CONVERSATION_DETAIL_FAILED);
                        }
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "MSG_SHOW_CONVERSATION_DETAIL exception: %s", ex.getMessage());
                        callback.sendEmptyMessage(MSG_SHOW_CONVERSATION_DETAIL_FAILED);
                    }
                } else if (msg.what == MSG_SHOW_AGGREGATION_CONVERSATION_DETAIL) {
                    // Copies into a MatrixCursor only the rows whose column-0 id is in msg.obj,
                    // and records the position of convUri among the copied rows. Example: ids {5,
                    // 9}, source rows 3, 5, 9, and convUri belonging to row 9 give rows 5 and 9
                    // with position 1. The source cursor is then closed by finally.
                    if (item == null) {
                        callback.sendEmptyMessage(MSG_SHOW_CONVERSATION_DETAIL_FAILED);
                        return;
                    }

                    try {
                        HashSet ids = (HashSet) msg.obj;

                        item.moveToPosition(-1);
                        int position = 0;
                        MatrixCursor mc = new MatrixCursor(Conversation.COLUMNS);
                        while (item.moveToNext()) {
                            Long id = item.getLong(0);
                            if (ids.contains(id)) {
                                Conversation conv = new Conversation(item);
                                Map<String, Object> map = conv.toColumnMap();
                                MatrixCursor.RowBuilder rb = mc.newRow();

                                for (String columnName : Conversation.COLUMNS) {
                                    // A column missing from toColumnMap makes the handler return
                                    // without sending any reply; finally still closes the source
                                    // cursor.
                                    if (map.containsKey(columnName)) {
                                        rb.add(columnName, map.get(columnName));
                                    } else {
                                        LogUtils.error(TAG, String.format("MSG_SHOW_CONVERSATION_DETAIL_FOR_VIRTUAL Unexpected column: %s", columnName));
                                        return;
                                    }
                                }

                                if (TextUtils.equals(convUri, conv.uri.toString())) {
                                    position = mc.getCount() - 1;
                                }
                            }
                        }

                        final Message response = callback.obtainMessage(MSG_SHOW_AGGREGATION_EMAIL_LIST);
                        response.obj = mc;
                        response.arg1 = position;
                        response.sendToTarget();
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "MSG_SHOW_CONVERSATION_DETAIL_FOR_VIRTUAL exception: %s", ex.getMessage());
                        callback.sendEmptyMessage(MSG_SHOW_CONVERSATION_DETAIL_FAILED);
                    }
                } else if (msg.what == MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL) {
                    // Same id filtering as the aggregation detail request but with no position;
                    // the filtered MatrixCursor goes back under the same message code.
                    if (item == null) {
                        return;
                    }

                    try {
                        HashSet ids = (HashSet) msg.obj;
                        item.moveToPosition(-1);

                        MatrixCursor mc = new MatrixCursor(Conversation.COLUMNS);
                        while (item.moveToNext()) {
                            Long id = item.getLong(0);
                            if (ids.contains(id)) {
                                Conversation conv = new Conversation(item);
                                Map<String, Object> map = conv.toColumnMap();
                                MatrixCursor.RowBuilder rb = mc.newRow();
                                for (String columnName: Conversation.COLUMNS) {
                                    if (map.containsKey(columnName)) {
                                        rb.add(columnName, map.get(columnName));
                                    } else {
                                        LogUtils.error(TAG, String.format("MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL Unexpected column: %s", columnName));
                                        return;
                                    }
                                }
                            }
                        }
                        final Message response = callback.obtainMessage(MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL);
                        response.obj = mc;
                        response.sendToTarget();
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL exception: %s", ex.getMessage());
                    }

                } else if (msg.what == MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR) {
                    if (item == null) {
                        return;
                    }

                    try {
                        // Hands the whole query cursor to updatePagerCursor, which takes over
                        // closing it.
                        final Message response = callback.obtainMessage(MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR);
                        response.obj = item;
                        response.sendToTarget();
                        // The cursor is now owned by the UI thread.
                        item = null;
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR exception: %s", ex.getMessage());
                    }

                } else if (msg.what == MSG_QUERY_ITEMS_FOR_ACTION) {
                    if (item == null) {
                        return;
                    }

                    try {
                        // Builds the Conversations whose ids were requested and passes on the
                        // request's navId and allMark, so that performAction runs on the UI thread
                        // with both.
                        HashSet ids = (HashSet) msg.obj;
                        msg.obj = null;
                        item.moveToPosition(-1);
                        List<Conversation> listItem = new ArrayList<>();
                        while (item.moveToNext()) {
                            Long id = item.getLong(0);
                            if (ids.contains(id)) {
                                listItem.add(new Conversation(item));
                            }
                        }
                        final Message response = callback.obtainMessage(MSG_PERFORM_ACTIONS_FOR_ITEMS);
                        DataResult dataResult = new DataResult();
                        dataResult.ids = ids;
                        dataResult.conversations = listItem;
                        response.obj = dataResult;
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("navId", bundle.getInt("navId"));
                        mBundle.putBoolean("allMark", bundle.getBoolean("allMark"));
                        response.setData(mBundle);
                        response.sendToTarget();
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "query aggregation conversation list error " + ex.getMessage());
                    }
                }
            } finally {
                // Reached in every branch, including the early returns, so the query cursor is
                // closed unless it was handed off.
                if (item != null) {
                    item.close();
                }
            }
        }
    }

    /**
     * Detaches and hides the pager, releases the adapter's cursor, and drops the adapter; it does
     * nothing if no adapter exists.
     */
    private void resetAdapter() {
        final ConversationPager conversationPager = (ConversationPager) activity.findViewById(R.id.conversation_pager);

        // Clear out any adapters that we may have
        if (pagerAdapter != null) {
            LogUtils.debug(TAG, "resetAdapter");
            conversationPager.removeOnPageChangeListener(pagerAdapter);

            conversationPager.setAdapter(null);
            conversationPager.setVisibility(View.GONE);
            pagerAdapter.swapCursor(null);
            pagerAdapter = null;
        }
    }

    /**
     * The refresh itself runs later in scheduleRefresh, when UIHandler receives
     * MSG_SCHEDULE_REFRESH after delay milliseconds.
     */
    private void scheduleCursorUpdate(long delay) {
        ensureUiHandler();
        uiHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_REFRESH, delay);
    }

    /**
     * Takes ownership of cursor and closes it unless detail mode is on, an account exists and an
     * adapter can take it.
     */
    private void updatePagerCursor(Cursor cursor) {
        if (!conversationDetailMode || account == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        if (pagerAdapter != null) {
            pagerAdapter.swapCursor(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Re-queries the pager data only while detail mode is on and both a folder and a conversation
     * exist. Virtual and combined folders send the list fragment's cached ids so the worker can
     * filter; other folders use the query result as it is.
     */
    @SuppressLint("getLastPathSegmentRisk")
    private void queryAggregationCursor() {
        Folder folder = getCurrentFolder();
        if (!conversationDetailMode || folder == null) {
            LogUtils.debug(TAG, "updateAggregationCursor failed or not needed");
            return;
        }

        if (conversation == null) {
            LogUtils.debug(TAG, "updateAggregationCursor failed or not needed");
            return;
        }

        ensureThreadHandler();
        Message msg;
        if (!folder.isVirtual() && !folder.isCombined()) {
            msg = threadHandler.obtainMessage(MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR);
        } else {
            msg = threadHandler.obtainMessage(MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL);

            if (listFragment != null) {
                HashSet<Long> ids = new HashSet<>();
                long[] strIds = listFragment.get().getCachedMessageIds();
                for (long id: strIds) {
                    ids.add(id);
                }
                msg.obj = ids;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("conversationId", Converter.toStringValue(getConversationId()));
        bundle.putInt("folderType", folder.type);
        // The worker's query receives the folder id as the last path segment of the folder URI.
        bundle.putString("folderId", folder.folderUri.uri.getLastPathSegment());
        // When there is no account, the string form of -1 is sent.
        bundle.putString("accountId", Converter.toStringValue(account != null ? account.getAccountId() : -1));
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void refreshListCursor() {
        LogUtils.debug(TAG, "updateCursor");
        AggregationListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.onConversationUpdated();
        }
    }

    /**
     * In detail mode back only returns to the list. Otherwise the added list fragment decides;
     * false leaves the press to the caller.
     */
    public boolean handleBackPress() {
        LogUtils.debug(TAG, "handleBackPress isConversationDetailMode: "+isConversationDetailMode());
        if(isConversationDetailMode()) {
            exitConversationDetailMode();
            return true;
        } else {
            AggregationListFragment fragment = getListFragment();
            if (fragment != null && fragment.isAdded()) {
                return fragment.handleBackPress();
            }
        }
        return false;
    }

    /**
     * Tears down in order: leave detail mode, remove the list fragment, clear the mode, release
     * the adapter, cancel posted tasks, stop the worker, drop queued UI messages, forget restore
     * state, and tell the listener the plain conversation list is back.
     */
    public void hide() {
        LogUtils.debug(TAG, "hide");
        exitConversationDetailMode();
        removeFragment();
        setAggregationMode(false);
        resetAdapter();

        View view = getAggregationView();
        // getHandler returns null for a view not attached to a window; in that case the pending
        // tasks and their fields are left as they are.
        Handler handler = view.getHandler();
        if (handler != null) {
            if (refreshTask != null) {
                handler.removeCallbacks(refreshTask);
                refreshTask = null;
            }
            if (loadTask != null) {
                handler.removeCallbacks(loadTask);
                loadTask = null;
            }
        }

        account = null;
        conversation = null;

        // If quit throws, the worker's queued messages are removed instead; both references are
        // nulled either way.
        if (handlerThread != null) {
            try {
                handlerThread.quit();
            } catch (IllegalStateException ex) {
                if (threadHandler != null) {
                    threadHandler.removeCallbacksAndMessages(null);
                }
            }
            handlerThread = null;
            threadHandler = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        restoredConversation = null;
        restoredIds = null;

        if (fragmentStateListener != null) {
            fragmentStateListener.onFragmentChanged("ConversationListFragment", null);
        }
    }

    /**
     * Whether the subject aggregation mode is active.
     */
    public boolean isAggregationMode() {
        return aggregationMode;
    }

    public boolean isConversationDetailMode() {
        return conversationDetailMode;
    }

    public boolean isPop3() {
        return pop3;
    }

    /**
     * Ignored between beginApplying and onApplyComplete. The delay is 1000 ms only when one was
     * asked for and no list was just shown. Example: right after addConversationFragment, a
     * delayed call refreshes at once and clears conversationShown, so the next delayed call waits
     * the full 1000 ms.
     */
    public void notifyDataSetChanged(boolean delay) {
        if (applyingChanges) {
            return;
        }

        LogUtils.debug(TAG, "notifyDataSetChanged mIsAggregationConversationMode = %s", aggregationMode);
        scheduleCursorUpdate(delay && !conversationShown ? 1000 : 0);
        conversationShown = false;
    }

    /**
     * Called when applying the pending changes has finished.
     */
    public void onApplyComplete(int cursorSize) {
        LogUtils.debug(TAG, "onApplyComplete.." + cursorSize);
        // Reopens notifyDataSetChanged, which beginApplying had closed, and refreshes without
        // delay.
        applyingChanges = false;
        scheduleCursorUpdate(0);
    }

    /**
     * Shows the list again and hides the pager, but keeps pagerAdapter, which resetAdapter
     * releases later. It returns at once when detail mode is already off.
     */
    public void exitConversationDetailMode() {
        LogUtils.debug(TAG, "onExitConversationDetailsMode");
        if (!isConversationDetailMode()) {
            return;
        }
        this.conversationDetailMode = false;

        getAggregationView().setVisibility(View.VISIBLE);
        final ConversationPager conversationPager = (ConversationPager) activity.findViewById(R.id.conversation_pager);
        conversationPager.setVisibility(View.GONE);

        if (pagerAdapter != null) {
            conversationPager.removeOnPageChangeListener(pagerAdapter);
        }
        conversationPager.setAdapter(null);

        final AggregationListFragment listFragment = this.listFragment.get();
        if (listFragment != null) {
            listFragment.updateActionBar();
        }
    }

    /**
     * Keeps any saved detail conversation and cached ids for the next list fragment. When a saved
     * aggregation conversation exists, the mode is re-entered, that conversation is selected again
     * and a reload is flagged; only then is true returned.
     */
    public boolean restoreState(Bundle savedState) {
        if (savedState.containsKey("saved-detail-conversationMessage")) {
            restoredConversation = savedState.getParcelable("saved-detail-conversationMessage");
        }

        if (savedState.containsKey("saved-cache-ids")) {
            restoredIds = savedState.getLongArray("saved-cache-ids");
        }

        if (savedState.containsKey("saved-subjectAggregationMode")) {
            Conversation conversation = savedState.getParcelable("saved-subjectAggregationMode");

            if (conversation != null) {
                pendingRefresh = true;
                setAggregationMode(true);
                activityController.onConversationSelected(conversation);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes nothing outside aggregation mode. In detail mode the pager's current conversation and
     * the list's cached ids are saved; otherwise restore state not yet consumed is carried
     * forward. The aggregation conversation is saved even when it is null, and restoreState
     * ignores a null one.
     */
    public void saveState(Bundle outState) {
        if (isAggregationMode()) {
            if (isConversationDetailMode()) {
                final ConversationPager conversationPager = (ConversationPager) activity.findViewById(R.id.conversation_pager);
                int index = conversationPager.getCurrentItem();

                Conversation conversation = null;
                if (pagerAdapter != null) {
                    conversation = pagerAdapter.getConversation(index);
                }

                if (conversation != null) {
                    outState.putParcelable("saved-detail-conversationMessage", conversation);
                }

                AggregationListFragment fragment = getListFragment();
                if (fragment != null) {
                    outState.putLongArray("saved-cache-ids", fragment.getCachedMessageIds());
                }
            } else {
                if (restoredConversation != null) {
                    outState.putParcelable("saved-detail-conversationMessage", restoredConversation);
                }

                if (restoredIds != null) {
                    outState.putLongArray("saved-cache-ids", restoredIds);
                }
            }

            outState.putParcelable("saved-subjectAggregationMode", conversation);
        }
    }

    /**
     * Only closes the popup window and the folder dialog.
     */
    public void release() {
        dismissPopups();
    }

    /**
     * Merges the list fragment's cached messages back before an immediate refresh.
     */
    public void onUndoComplete() {
        LogUtils.debug(TAG, "onUndoComplete");
        AggregationListFragment listFragment = getListFragment();
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.mergeCachedMessages();
        }

        scheduleCursorUpdate(0);
    }

    /**
     * Removes the list fragment right away by running pending transactions, with a slide-out
     * animation on small screens. An IllegalStateException is logged and the reference is then
     * kept.
     */
    @VisibleForTesting
    void removeFragment() {
        try {
            AggregationListFragment fragment = getListFragment();
            if (fragment != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();

                if (!ScreenUtils.isLargeScreen(context)) {
                    fragmentTransaction.setCustomAnimations(com.oplus.sauaar.R.anim.coui_close_slide_enter,
                            com.oplus.sauaar.R.anim.coui_close_slide_exit);
                }
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
                listFragment.clear();
                listFragment = null;
            }
        } catch (IllegalStateException ex) {
            LogUtils.error(TAG, "remove fragment exception: %s", ex.getMessage());
        }
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setAggregationMode(boolean aggregationMode) {
        this.aggregationMode = aggregationMode;
    }

    public void setKeepDetailOpen(boolean keepDetailOpen) {
        this.keepDetailOpen = keepDetailOpen;
    }

    public void setFragmentStateListener(MailActivity.FragmentStateListener fragmentStateListener) {
        this.fragmentStateListener = fragmentStateListener;
    }

    /**
     * Only the latest call loads, because an earlier loadTask still pending is removed before the
     * new post. The listener is told about the fragment that exists now, since the new one is
     * created later by the posted task.
     */
    public void showConversation(Conversation conversation) {
        LogUtils.info(TAG, "conversation = " + conversation);
        this.conversation = conversation;

        View view = getAggregationView();

        if (loadTask != null) {
            view.removeCallbacks(loadTask);
        }
        loadTask = () -> loadConversation();

        view.post(loadTask);

        if (fragmentStateListener != null && listFragment != null) {
            fragmentStateListener.onFragmentChanged("AggregationListFragment", listFragment.get());
        }
    }

    /**
     * Replaces the aggregation container with a new list fragment for the conversation, and only
     * in aggregation mode. Pending restore state goes to the fragment once, and the slide-in
     * animation is used on small screens only.
     */
    void addConversationFragment(Conversation conversation) {
        if (!isAggregationMode()) {
            return;
        }

        AggregationListFragment fragment = AggregationListFragment.newInstance(
                AbstractConversationViewFragment.createArguments(account), conversation);
        if (listFragment != null) {
            listFragment.clear();
        }

        // Hands over the restored values before they are cleared below, so they reach exactly one
        // fragment.
        fragment.setPendingConversation(restoredConversation, restoredIds);
        if (restoredConversation != null) {
            LogUtils.debug(TAG, "showConversation reset RestoreConversation and RestoreIds");
            restoredConversation = null;
            restoredIds = null;
        }

        listFragment = new WeakReference<>(fragment);

        final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (!ScreenUtils.isLargeScreen(context)) {
            fragmentTransaction.setCustomAnimations(com.oplus.sauaar.R.anim.coui_open_slide_enter,
                    com.oplus.sauaar.R.anim.coui_open_slide_exit);
        }
        fragmentTransaction.replace(R.id.aggregation_conversation_view, fragment).commitAllowingStateLoss();

        // Consumes the flag that restoreState set so that the restored fragment reloads once.
        if (pendingRefresh) {
            pendingRefresh = false;
            fragment.onConversationUpdated();
        }

        View view = getAggregationView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        this.activityController.onNavigateUp();
        conversationShown = true;
    }

    /**
     * The read argument is stored inverted: read = true sets conversation.read to false. The new
     * values are written into the list cursor, which is then refreshed.
     */
    public void updateConversationStatus(boolean read, boolean starred, int numMessages) {
        if (conversation == null) {
            LogUtils.info(TAG, "updateCurrentConversationStatus conversation is null");
            return;
        }

        conversation.read = !read;
        conversation.starred = starred;

        // Propagate changes to the list.
        ConversationCursor conversationCursor = activityController.getConversationListCursor();
        // Writes the columns straight into the list cursor so that the row shows the new state
        // before any re-query.
        if (conversationCursor != null) {
            conversationCursor.setConversationColumn(conversation.uri, "starred",
                                    conversation.starred);
            conversationCursor.setConversationColumn(conversation.uri, "read",
                                 conversation.read);
            conversationCursor.setConversationColumn(conversation.uri, "numMessages",
                                 numMessages);

            activityController.refreshConversationList();
        }
    }

    public void clearSelectedConversation() {
        activityController.onConversationSelected(null);
    }

    public void deleteConversations(Collection<Conversation> conversations) {
        deleteWithUndo(conversations, null);
    }

    public void beginApplying() {
        applyingChanges = true;
    }

    /**
     * Passes 0 as dataSetChange to startDestructiveAction.
     */
    public void deleteWithUndo(Collection<Conversation> conversations, UndoCallback chainCallback) {
        startDestructiveAction(conversations, chainCallback, 0);
    }

    /**
     * Always asks the activity controller for the delete action, runs executeForCount with
     * dataSetChange, and then runs execute.
     */
    public void startDestructiveAction(Collection<Conversation> conversations,
                                       UndoCallback chainCallback, int dataSetChange) {
        final DestructiveAction action = activityController.getDestructiveAction(R.id.delete, conversations, true, chainCallback);
        action.executeForCount(dataSetChange);
        action.execute();
    }

    /**
     * Replaced by every selectFolder call; moveToFolder uses the latest one.
     */
    public FolderSelectionManager folderSelectionManager;

    public void selectFolder(Collection<Conversation> conversations,
                             FolderSelectionManager.SelectFolderManagerListener listener,
                             Fragment fragment) {
        createFolderSelection(conversations, listener, fragment, 0);
    }

    public void createFolderSelection(Collection<Conversation> conversations,
                                      FolderSelectionManager.SelectFolderManagerListener listener,
                                      Fragment fragment, int listState) {
        folderSelectionManager = ConversationUtils.createFolderSelectionManager(
            activityController.getAccount(), getCurrentFolder(), conversations, fragment, listener, listState);
    }

    /**
     * Does nothing for a null or empty collection, or when the activity has no updater; navId is
     * forwarded unchanged.
     */
    public void batchMarkRead(int navId, Collection<Conversation> conversations, boolean read) {
        LogUtils.debug(TAG, "batchReadOrUnRead " + conversations + ", read=" + read);
        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        ConversationUpdater updater = activity.getConversationUpdater();
        if (updater != null) {
            updater.updateConversations(navId, conversations, "read", read);
        }
    }

    /**
     * Same rules as batchMarkRead, applied to the "starred" column.
     */
    public void batchMarkStarred(int navId, Collection<Conversation> conversations, boolean starred) {
        LogUtils.debug(TAG, "batchStarOrUnStar " + conversations + ", star=" + starred);
        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        ConversationUpdater updater = activity.getConversationUpdater();
        if (updater != null) {
            updater.updateConversations(navId, conversations, "starred", starred);
        }
    }

    /**
     * Reconfigures the shared popup on every call and shows at most 8 items at once. A non-null
     * anchor toggles the popup, and with a null anchor it is only configured.
     */
    public void showPopupList(AbstractConversationViewFragment fragment, View sortView,
                               ArrayList<PopupListItem> popupListItems,
                               AdapterView.OnItemClickListener onItemSelected) {
        if (popupWindow == null) {
            popupWindow = new COUIPopupListWindow(fragment.getActivity());
        }
        popupWindow.setItemList(popupListItems);
        popupWindow.setDismissTouchOutside(true);
        popupWindow.setOnItemClickListener(onItemSelected);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setMaxShowItemCount(8);

        if (sortView != null) {
            togglePopup(false, sortView);
        }
    }

    /**
     * Both references are nulled even when nothing was showing, so later calls always build fresh
     * instances.
     */
    public void dismissPopups() {
        if (colorFolderDialog != null && colorFolderDialog.isShowing()) {
            colorFolderDialog.dismissDialog();
        }
        colorFolderDialog = null;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Ignored while detail mode is on or no folder exists. The mode is set before the asynchronous
     * query so repeated taps are dropped, and a failure reply resets it. convUri chooses the page
     * that opens first.
     */
    @SuppressLint("getLastPathSegmentRisk")
    public void requestConversationDetail(long conversationId, Uri convUri) {
        Folder folder = getCurrentFolder();
        if (isConversationDetailMode() || folder == null) {
            return;
        }
        this.conversationDetailMode = true;

        ensureThreadHandler();
        Message msg = threadHandler.obtainMessage(MSG_SHOW_CONVERSATION_DETAIL);
        Bundle bundle = new Bundle();
        bundle.putString("conversationId", Converter.toStringValue(getConversationId()));
        bundle.putInt("folderType", folder.type);
        bundle.putString("folderId", folder.folderUri.uri.getLastPathSegment());
        bundle.putString("accountId", Converter.toStringValue(account != null ? account.getAccountId() : -1));
        bundle.putString("convUri", convUri.toString());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Same flow as requestConversationDetail, but ids restrict the pager to those conversations
     * and position is counted among them.
     */
    @SuppressLint("getLastPathSegmentRisk")
    public void requestAggregationDetail(long id, Uri convUri, HashSet<Long> ids) {
        Folder folder = getCurrentFolder();
        if (isConversationDetailMode() || folder == null) {
            return;
        }
        this.conversationDetailMode = true;

        ensureThreadHandler();
        Message msg = threadHandler.obtainMessage(MSG_SHOW_AGGREGATION_CONVERSATION_DETAIL);
        Bundle bundle = new Bundle();
        msg.obj = ids;
        bundle.putString("conversationId", Converter.toStringValue(getConversationId()));
        bundle.putInt("folderType", folder.type);
        bundle.putString("folderId", folder.folderUri.uri.getLastPathSegment());
        bundle.putString("accountId", Converter.toStringValue(account != null ? account.getAccountId() : -1));
        bundle.putString("convUri", convUri.toString());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Only leaves the list fragment's edit mode; the data itself is not reloaded.
     */
    public void refreshListItems() {
        AggregationListFragment fragment = getListFragment();
        if (fragment == null) {
            return;
        }

        fragment.dismissEditMode();
    }

    /**
     * Dispatches worker replies on the controller and takes ownership of any cursor they carry.
     * After handing a cursor off, it clears msg.obj so that the message no longer refers to it.
     */
    static class UIHandler extends AbstractStaticHandler<AggregationController> {
        public UIHandler(AggregationController callback) {
            super(callback);
        }

        @Override
        public void onMessage(Message msg, @Nullable AggregationController callback) {
            // With no controller the reply's cursor would have no owner, so it is closed here.
            if (callback == null) {
                Object obj = msg.obj;
                if (obj instanceof Cursor) {
                    ((Cursor) obj).close();
                    msg.obj = null;
                }
                return;
            }

            switch (msg.what) {
                case MSG_SCHEDULE_REFRESH:
                    callback.scheduleRefresh();
                    break;
                case MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR:
                case MSG_UPDATE_AGGREGATION_CONVERSATION_CURSOR_FOR_VIRTUAL:
                    if (msg.obj != null) {
                        callback.updatePagerCursor((Cursor) msg.obj);
                        msg.obj = null;
                    }
                    break;
                case MSG_SHOW_AGGREGATION_EMAIL_LIST:
                    if (msg.obj != null) {
                        callback.showConversationPager((Cursor) msg.obj, msg.arg1);
                        msg.obj = null;
                    }
                    break;
                // DataResult is always set by the worker for this code, so it is read without a
                // null check.
                case MSG_PERFORM_ACTIONS_FOR_ITEMS:
                    DataResult dataResult = (DataResult) msg.obj;
                    msg.obj = null;

                    Bundle bundle = msg.getData();
                    callback.performAction(bundle.getBoolean("allMark"), bundle.getInt("navId"), dataResult.conversations, dataResult.ids);
                    break;
                case MSG_CLEAR_CONVERSATION:
                    callback.clearSelectedConversation();
                    break;
                // Re-enables detail requests after a failed query.
                case MSG_SHOW_CONVERSATION_DETAIL_FAILED:
                    callback.conversationDetailMode = false;
                    break;
                default:
                    break;
            }
        }
    }

    public long getConversationId() {
        return conversationId;
    }

    public AggregationListFragment getListFragment() {
        return listFragment == null ? null : listFragment.get();
    }

    public Folder getCurrentFolder() {
        return activityController.getFolder();
    }

    public ColorFolderSelectionDialog getColorFolderDialog() {
        return colorFolderDialog;
    }

    public COUIPopupListWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Looks the view up on every call, so the result follows the activity's current layout.
     */
    public View getAggregationView() {
        return activity.findViewById(R.id.aggregation_conversation_view);
    }

    /**
     * Starts the worker thread if it is not running, so callers always get a usable handler.
     */
    public Handler getThreadHandler() {
        ensureThreadHandler();
        return threadHandler;
    }

}
