/*
 * Feeds a conversation cursor into a RecyclerView whose adapter positions run header, optional
 * special item views, one row per cursor entry, then a footer; every mapping between list and
 * cursor positions goes through getSpecialOffset. Rows are bound in bindCursorToHolder, which
 * picks a date mark and divider from neighbouring rows and sends ids found in the four removal and
 * undo sets through bindAnimatingItem. Removals are staged in pendingDeleteIds by removeItems,
 * moved to animatingDeleteIds by finishPendingRemovals, and dropped by updateAnimatingItem, which
 * fires the stored removal listener and reloads once a set empties. The footer's load-more state
 * comes from the cursor's extras and the folder, is refreshed through notifyFooterChanged and is
 * watched by a shared RefreshTaskMonitor, while destroy tears this state down.
 */
package com.android.email.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.browse.BindConfig;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.ConversationItemView;
import com.android.email.browse.ConversationListFooterView;
import com.android.email.browse.SlideConversationItemView;
import com.android.email.oplusui.utils.DateMarkUtil;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.AccountObserver;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.LogUtils;
import com.android.email.utils.helper.ConversationSplitHelper;
import com.android.email.widget.slide.SlideItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Also serves as the AdapterCallback handed to each row in bindConversation, giving rows the
 * formatter, contact resolver, bitmap cache and selection state.
 */
public class AnimatedRecyclerAdapter extends RecyclerViewCursorAdapter<Cursor, RecyclerView.ViewHolder>
    implements AdapterCallback {
    private final static String TAG = "AnimatedRecyclerAdapter";

    /**
     * Bundle key under which saveState writes lastDeletingItems as a long array and restoreState
     * reads it back.
     */
    private final static String LAST_DELETING_CONVERSATIONS = "last_deleting_items";

    /**
     * Bundle key for selectedPosition, read back only when restoreState is asked to restore the
     * focused conversation.
     */
    private final static String SELECTED_POSITION = "selected_position";

    /**
     * Names the RefreshTaskMonitor instance used for load-more; monitorRefreshStatus and
     * cancelLoadMore must use the same tag to reach the same tracked tasks.
     */
    private static final String FOOTER_TAG_LOAD_MORE = "LoadMore";

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any unmatched
     * type builds a plain row.
     */
    private final static int ITEM_TYPE_COMMON = 0;

    private final static int ITEM_TYPE_FOOTER = 1;

    private final static int ITEM_TYPE_HEADER = 2;

    private final static int ITEM_TYPE_SPECIAL = 3;

    /**
     * Supplies visible positions, the checked set, the last slid-open row and the busy states that
     * decide whether invalidateCursor may reload at once.
     */
    private final SwipeableRecyclerView listView;

    /**
     * Kept for inflating the footer, building row views, reading dimensions and reaching the
     * refresh monitor after construction.
     */
    private final Context context2;

    /**
     * Last account accepted by updateAccount; new row views are built with it, and getFooterStatus
     * reads whether it is an Exchange account.
     */
    @VisibleForTesting
    Account account;

    /**
     * Set by setFolder; while it is null the footer stays hidden and monitorRefreshStatus and
     * cancelLoadMore do nothing.
     */
    @VisibleForTesting
    Folder folder;

    /**
     * Set of conversationIDs that are marked for undo.
     */
    private final HashSet<Long> undoIds = new HashSet<>();

    /**
     *  Holds the last conversations being deleted; saved with the instance state.
     */
    private final ArrayList<Long> lastDeletingItems = new ArrayList<>();

    /**
     *  Holds the conversationIDs requested for removal that are not animating yet.
     */
    private final ArrayList<Long> pendingDeleteIds = new ArrayList<>();

    /**
     * Ids whose delete animation is running; bindCursorToHolder checks this set first, and while
     * it is non-empty a bind clears undoIds, lastDeletingItems and pendingRemovalIds.
     */
    private final HashSet<Long> animatingDeleteIds = new HashSet<>();

    /**
     * Ids that send a bound row through bindAnimatingItem until updateAnimatingItem drops them;
     * removeItemsAnimated names this set when deciding whether its listener runs at once.
     */
    private final HashSet<Long> pendingRemovalIds = new HashSet<>();

    /**
     * Ids whose undo animation is running; checked second in bindCursorToHolder.
     */
    private final HashSet<Long> animatingUndoIds = new HashSet<>();

    /**
     * Row views keyed by conversation id; bindAnimatingItem only rebinds a row whose id has no
     * entry here, and updateAnimatingItem removes the entry along with the id.
     */
    private final HashMap<Long, SlideConversationItemView> slideItemViews = new HashMap<>();

    /**
     * Copy of the caller's list, so positions 1 to its size stay fixed until destroy clears it.
     */
    private final List<ConversationSpecialItemView> specialItems;

    /**
     * One shared instance handed to every row through getBidiFormatter.
     */
    private final BidiFormatter bidiFormatter = BidiFormatter.getInstance();

    private ConversationItemView.ConversationItemClickListener conversationItemClickListener;

    private ConversationListFooterView.FooterViewClickListener footerClickListener;

    private SwipeableRecyclerView.ListItemsRemovedListener itemsRemovedListener;

    /**
     * Set by onCabModeEntered and cleared by onCabModeExited; isCursorValid, isSelectionMode and
     * isCurrentModeShowTip all report from it.
     */
    private boolean cabMode = false;

    /**
     * When true, a hidden footer reports status 4 instead of 2, and the footer's bottom margin may
     * show.
     */
    @VisibleForTesting
    boolean footerLoadingMore = false;

    /**
     * Status stored at the footer's most recent bind, starting at 2; isPreviewMode compares
     * against it.
     */
    private int footerStatus = 2;

    /**
     * Code chosen by setFolder and passed to each new row view; rows already created keep the
     * value they were built with.
     */
    private int folderType = 0;

    /**
     * Applied to every plain row and its item view on bind; setDefaultMenuStyle sets it to 1.
     */
    private int menuItemStyle;

    /**
     * Set by destroy so footer refreshes still queued in NotifyAdapterRunnable do nothing.
     */
    private boolean destroyed;

    /**
     * Follows account changes and reloads the list only when updateAccount reports a change that
     * affects how rows look.
     */
    private final AccountObserver accountObserver = new AccountObserver() {

        @Override
        public void onChanged(Account updatedAccount) {
            if (updateAccount(updatedAccount)) {
                invalidateCursor();
            }
        }
    };

    /**
     * When false, getFooterStatus hides the footer whatever the cursor reports.
     */
    @VisibleForTesting
    boolean loadMoreEnabled = true;

    /**
     * Listener for row animations: each finished animation clears its target row's id from every
     * tracking set, and the activity is told once none are left.
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            if (!animatingDeleteIds.isEmpty()) {
                // Items are already undergoing animated deletion, so stop tracking
                // the ones that were only requested.
                undoIds.clear();
                lastDeletingItems.clear();
                pendingRemovalIds.clear();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Object target;
            // A set is expected to hold an ObjectAnimator first, whose target is the row view; any
            // other first child fails the cast.
            if (animation instanceof AnimatorSet) {
                AnimatorSet animatorSet = (AnimatorSet) animation;
                target = ((ObjectAnimator) (animatorSet.getChildAnimations().get(0))).getTarget();
            } else {
                target = ((ObjectAnimator) animation).getTarget();
            }
            // Same order as bindAnimatingItem; each call that empties its set fires the stored
            // removal listener and invalidates the cursor.
            updateAnimatingItem(target, pendingRemovalIds);
            updateAnimatingItem(target, undoIds);
            updateAnimatingItem(target, animatingUndoIds);
            updateAnimatingItem(target, animatingDeleteIds);
            if (!hasAnimatingItems()) {
                activity.onAnimationsFinished(AnimatedRecyclerAdapter.this);
            }
        }
    };

    /**
     * Stored by finishPendingRemovals so that, once the animating ids are done, the list reloads
     * from the cursor.
     */
    private final SwipeableRecyclerView.ListItemsRemovedListener itemsRemovedRunner = this::invalidateCursor;

    private final RecyclerRelatedControllableActivity activity;

    /**
     * Placeholder at adapter position 0; setHeaderHeight and applyHeaderHeight change its layout
     * height.
     */
    private final View headerView;

    /**
     * Bounds for setHeaderHeight's clamp and for applyHeaderHeight; both stay 0 until
     * setHeaderRange runs, so until then every height clamps to 0.
     */
    private int headerMinHeight = 0;

    private int headerMaxHeight = 0;

    private final BitmapCache bitmapCache;

    private final ContactResolver contactResolver;

    /**
     * Set when invalidateCursor had to put off a full reload because the list was busy; cleared by
     * the next full reload and exposed by hasPendingNotify.
     */
    private boolean needsNotify = false;

    /**
     * Adapter position of the selected row, counting the header and special items, or -1 when
     * nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * Special item index stored by the latest getItemViewType call for a special position and read
     * by onCreateViewHolder to pick which view to wrap.
     */
    private int specialViewPosition;

    /**
     * Passes a null account, so the account comes from accountObserver.initialize with the
     * activity's account controller.
     */
    public AnimatedRecyclerAdapter(Context context, ConversationCursor cursor,
            RecyclerRelatedControllableActivity activity, SwipeableRecyclerView listView,
            List<ConversationSpecialItemView> specialItemViews) {
        this(context, cursor, activity, listView, specialItemViews, null);
    }

    public AnimatedRecyclerAdapter(Context context, ConversationCursor cursor,
            RecyclerRelatedControllableActivity activity, SwipeableRecyclerView listView,
            List<ConversationSpecialItemView> specialItemViews, Account account) {
        super(context, cursor, 1);
        this.context2 = context;
        // Runs before this.activity is assigned, so it uses the parameter; a given account takes
        // precedence over the observer's.
        updateAccount(account != null ? account : accountObserver.initialize(activity.getAccountController()));
        this.activity = activity;
        // Inflated against listView so it gets layout params that setHeaderHeight can change, but
        // not attached; onCreateViewHolder adds it to the list.
        headerView = LayoutInflater.from(context).inflate(R.layout.conversation_list_header_view, listView, false);
        this.listView = listView;
        bitmapCache = activity.getBitmapCache();
        contactResolver = activity.getContactResolver(context.getContentResolver(), bitmapCache);
        // A null list means no special items, so getSpecialOffset is 1 and cursor rows start at
        // position 1.
        if (specialItemViews != null) {
            specialItems = new ArrayList<>(specialItemViews);
        } else {
            specialItems = new ArrayList<>(0);
        }
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.setAdapter(this);
        }
        // Gives each special item the folder and cursor so far; folder is still null at this
        // point.
        updateSpecialItems();
        setDefaultMenuStyle();
    }

    public void setConversationItemClickListener(
            ConversationItemView.ConversationItemClickListener listener) {
        conversationItemClickListener = listener;
    }

    /**
     * Maps the folder to folderType: standard or virtual 0, outbox 2, draft 1, anything else 3.
     * Checks run in that order, so a standard or virtual folder gets 0 even if it is also an
     * outbox. A null folder is stored but keeps the previous folderType.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
        if (this.folder == null) {
            return;
        }
        if (this.folder.isStandardFolder() || this.folder.isVirtual()) {
            this.folderType = 0;
        } else if (this.folder.isOutbox()) {
            this.folderType = 2;
        } else if (this.folder.isDraft()) {
            this.folderType = 1;
        } else {
            this.folderType = 3;
        }
    }

    void setFooterClickListener(ConversationListFooterView.FooterViewClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * Stores the flag and refreshes the footer, deferred if the list is laying out or scrolling.
     */
    public void setLoadingMore(boolean loadingMore, RecyclerView recyclerView) {
        footerLoadingMore = loadingMore;
        notifyFooterChanged(recyclerView);
    }

    public void setHeaderHeight(int height) {
        // With min 100 and max 160, a request of 200 gives 160 and 50 gives 100.
        height = Math.max(headerMinHeight, Math.min(height, headerMaxHeight));
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }

    /**
     * The header spans the app bar's header and, while it shows, the tip bar under it: the range
     * runs from height to height plus tipBarHeight, and the header takes the lower end until
     * applyHeaderHeight picks the end for the tip bar's state.
     */
    public void setHeaderHeight(int height, int tipBarHeight) {
        setHeaderRange(height, tipBarHeight);
        setHeaderHeight(height);
    }

    /** Lays the header out again at its current height, after the configuration changed. */
    public void refreshLayout() {
        headerView.requestLayout();
    }

    /**
     * While the selection's navigation bar shows, the list gets room under its last row so the
     * bar covers none of it.
     */
    public void setNavigationVisible(boolean visible, RecyclerView recyclerView) {
        int bottom = visible ? context2.getResources().getDimensionPixelSize(
                R.dimen.color_bottom_tool_navigation_height) : 0;
        // With the bottom padding set the list stops clipping to it, so rows still draw under the
        // bar while the last row can scroll clear of it.
        recyclerView.setClipToPadding(!visible);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottom);
    }

    /** An undo brings the rows back, so the removals that have not started are dropped. */
    public void setUndoing(boolean undoing) {
        if (undoing) {
            pendingDeleteIds.clear();
            lastDeletingItems.clear();
        }
    }

    /** A pull to refresh is watched, so the footer leaves its loading state if it times out. */
    public void onRefresh() {
        monitorRefreshStatus();
    }

    /** Closes the row whose menu was slid open. */
    public void clearSwipeState() {
        // Reads and clears the list's record of the open row, so a second call finds nothing to
        // close.
        SlideItemView slideItemView = listView.getLastSlideItemView();
        if (slideItemView != null) {
            slideItemView.closeSlideMenu();
            listView.setLastSlideItemView(null);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @VisibleForTesting
    void updateConversationSplitState(SlideConversationItemView itemView, Conversation conversation) {
        boolean inSplit = false;
        if (isCursorValid()) {
            String conversationId = String.valueOf(conversation.id);
            if (ConversationViewManager.isConversationActive(conversation)) {
                // 当前会话需要以分屏形式展示
                inSplit = true;
            }
        }
        ConversationSplitHelper.setViewEnabled(itemView, !inSplit);
        itemView.getConversationItemView().setEnabled(!inSplit);
    }

    /**
     * Gives the hidden status (2, or 4 while loading more) when the local count already covers the
     * total. Otherwise a loading cursor gives 3 if it has rows and stays hidden if empty; a
     * settled cursor stays hidden when the server has nothing more and gives 1 otherwise. Example:
     * local 50, total 80, not loading, more on the server gives 1.
     */
    @VisibleForTesting
    int computeFooterStatus(Cursor cursor, int cursorStatus,
        int totalLocalCount, int totalCount, boolean noMoreDataInServer) {
        int footerStatus = getFooterHiddenStatus();
        if (totalLocalCount >= totalCount) {
            return footerStatus;
        }
        if (UIProvider.CursorStatus.isLoading(cursorStatus)) {
            if (cursor.getCount() > 0) {
                footerStatus = 3;
                LogUtils.debug(TAG, "Waiting cursor return,footer view show loading.");
            } else {
                LogUtils.debug(TAG, "cursor return empty,hide footer view.");
            }
        } else if (noMoreDataInServer) {
            LogUtils.debug(TAG, "no more data in server,hide footer view.");
        } else {
            footerStatus = 1;
        }
        return footerStatus;
    }

    /**
     * The range runs from height to height plus offset: height 100 and offset 60 give 100 to 160.
     */
    public void setHeaderRange(int height, int offset) {
        headerMinHeight = height;
        headerMaxHeight = height + offset;
    }

    /**
     * Moves each pending id still found in the cursor into animatingDeleteIds, then forgets all
     * pending ids; ids no longer in the cursor are dropped without animating. Without animation,
     * or with nothing pending, the pending ids stay as they are.
     */
    public void finishPendingRemovals(boolean animate) {
        if (!animate || pendingDeleteIds.isEmpty()) {
            return;
        }
        boolean needsRefresh = false;
        for (long conversationId : pendingDeleteIds) {
            // OR-ing means a single id still in the cursor is enough to rebind and arm the reload.
            needsRefresh |= markAnimatingById(conversationId);
        }
        pendingDeleteIds.clear();
        lastDeletingItems.clear();
        if (needsRefresh) {
            notifyDataSetChanged();
            // Replacing the listener first fires any earlier one, and itemsRemovedRunner reloads
            // the cursor once the animations end.
            setItemsRemovedListener(itemsRemovedRunner);
        }
    }

    @VisibleForTesting
    boolean isSameDateAsNext(Cursor cursor, int dateMark, int cursorPos) {
        boolean isSameDate = false;
        if (cursor.moveToNext()) {
            ConversationCursor conversationCursor = (ConversationCursor) cursor;
            int startDay = DateMarkUtil.getDateMark(conversationCursor.getConversation(true).date);
            if (dateMark == startDay) {
                isSameDate = true;
            }
            cursor.moveToPosition(cursorPos);
        }

        return isSameDate;
    }

    public void cleanupSpecialItems() {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.cleanup();
        }
    }

    void notifyFooterIfCursorMatch(ConversationCursor newCursor, RecyclerView recyclerView) {
        // A footer refresh meant for an older cursor is dropped once another cursor has been
        // swapped in.
        if (newCursor != cursor) {
            LogUtils.debug(TAG, "cursor changed, not notify footerView!");
            return;
        }
        notifyFooterChanged(recyclerView);
    }

    void clearAnimationState() {
        // Acts only while hasAnimatingItems is true; pendingDeleteIds and lastDeletingItems are
        // left untouched.
        if (!hasAnimatingItems()) {
            LogUtils.debug(TAG, "clearAnimationState is not animating");
            return;
        }
        // Forcibly clear the internal animation state tracking structures.

        animatingDeleteIds.clear();
        animatingUndoIds.clear();
        undoIds.clear();
        pendingRemovalIds.clear();
        slideItemViews.clear();

        LogUtils.warn(TAG, "clearAnimationState forcibly cleared state, this=%s", this);
    }

    /**
     * Only ids the current cursor still holds start animating, so rows already gone are not
     * tracked and cannot keep hasAnimatingItems true.
     */
    private boolean markAnimatingById(final long conversationId) {
        final ConversationCursor cursor = getConversationCursor();
        if (cursor != null && cursor.findPosition(conversationId) >= 0) {
            animatingDeleteIds.add(conversationId);
            return true;
        }
        return false;
    }

    public void clearSelection() {
        if (selectedPosition != -1) {
            int oldPosition = selectedPosition;
            // Clearing before the notify lets the old row rebind as unselected.
            selectedPosition = -1;
            notifyItemChanged(oldPosition);
        }
    }

    /**
     * Reads the status stored at the footer's last bind, not a freshly computed one.
     */
    public boolean isPreviewMode() {
        return footerStatus == ConversationListFooterView.FOOTER_NORMAL;
    }

    /**
     * Removal whose listener timing depends on pendingRemovalIds.
     */
    void removeItemsAnimated(Collection<Conversation> conversations,
            SwipeableRecyclerView.ListItemsRemovedListener listener) {
        removeItems(conversations, listener, pendingRemovalIds);
    }

    /**
     * Same path as removeItemsAnimated, but the listener's timing depends on undoIds.
     */
    public void removeWithUndo(Collection<Conversation> conversations,
            SwipeableRecyclerView.ListItemsRemovedListener listener) {
        removeItems(conversations, listener, undoIds);
    }

    /**
     * Binds a row whose id is in a tracking set, only when slideItemViews has no view for it and
     * the holder is a plain row. After binding, the row's own id is removed from every tracking
     * set, and the activity is told once no set holds anything.
     */
    private void bindAnimatingItem(Conversation conv, int cursorPosition,
         RecyclerView.ViewHolder bindingHolder, boolean visibility, boolean animating,
         boolean showDateMark, boolean showCrossOutLine) {
        // Records the adapter position, not the cursor position, on the conversation.
        conv.position = cursorPosition;

        SlideConversationItemView itemView = slideItemViews.get(conv.id);
        if (itemView == null && bindingHolder instanceof SlideConversationItemViewHolder) {
            SlideConversationItemView slideItemView =
                    ((SlideConversationItemViewHolder) bindingHolder).getSlideItemView();
            LogUtils.debug(TAG, "bindUndoOrDelete mSelectedPosition: %d position: %d",
                    selectedPosition, cursorPosition);
            slideItemView.getConversationItemView().setSelected(selectedPosition == cursorPosition);
            ConversationItemView conversationItemView = slideItemView.getConversationItemView();
            conversationItemView.setTag(cursorPosition);
            conversationItemView.setDividerVisible(showCrossOutLine);
            conversationItemView.getTranslationX();
            slideItemView.bindConversation(conv, activity, listView.getCheckedSet(), folder, this,
                    createBindConfig(showDateMark, showCrossOutLine));

            if (!animatingDeleteIds.isEmpty()) {
                // Items are already undergoing animated deletion, so stop tracking
                // the ones that were only requested.
                undoIds.clear();
                lastDeletingItems.clear();
                pendingRemovalIds.clear();
            }

            // Passes the row view itself as the target, the same way the animator listener passes
            // an animation's target.
            updateAnimatingItem(conversationItemView, pendingRemovalIds);
            updateAnimatingItem(conversationItemView, undoIds);
            updateAnimatingItem(conversationItemView, animatingUndoIds);
            updateAnimatingItem(conversationItemView, animatingDeleteIds);
            if (!hasAnimatingItems()) {
                activity.onAnimationsFinished(this);
            }
        }
    }

    private boolean isSenderImageEnabled() {
        return MailPrefs.get().isShowAvatarEnabled();
    }

    /**
     * Reads the avatar preference on each bind, so a change shows on the next bind without
     * rebuilding the adapter.
     */
    private BindConfig createBindConfig(boolean showDateMark, boolean showCrossOutLine) {
        return new BindConfig(isSenderImageEnabled(), showDateMark, showCrossOutLine);
    }

    public void setDefaultMenuStyle() {
        menuItemStyle = 1;
    }

    /**
     * Detaches the cursor, stops tracking the folder's load-more task, stops account updates,
     * destroys and drops special items, and clears the list's checked set and all tracking state.
     * After it, notifyLastItemChanged does nothing, and being final keeps subclasses from skipping
     * this.
     */
    public final void destroy() {
        destroyed = true;
        swapCursor(null);
        // Runs while folder is still set, since cancelLoadMore needs its id.
        cancelLoadMore();
        accountObserver.unregisterAndDestroy();
        if (specialItems != null) {
            for (ConversationSpecialItemView specialItem : specialItems) {
                specialItem.destroy();
            }
            specialItems.clear();
        }
        if (listView != null && listView.getCheckedSet() != null) {
            listView.getCheckedSet().clear();
        }
        slideItemViews.clear();
        undoIds.clear();
        lastDeletingItems.clear();
        animatingDeleteIds.clear();
        pendingRemovalIds.clear();
        animatingUndoIds.clear();
        conversationItemClickListener = null;
        footerClickListener = null;
    }

    /**
     * Takes a cursor position and stores it as an adapter position: with 2 special items, cursor
     * position 4 becomes 7. The old and new rows are both rebound, and the scroll is posted so it
     * runs after them.
     */
    public void updateSelectedStatus(int position, boolean scrollToCenter) {
        if (getConversationCursor() == null) {
            LogUtils.debug(TAG, "updateSelectedStatus cursor is null");
            return;
        }
        final int specialOffset = getSpecialOffset();
        final int newSelected = position + specialOffset;
        final int oldSelected = selectedPosition;
        if (oldSelected != newSelected) {
            // When nothing was selected this passes -1.
            notifyItemChanged(oldSelected);
            if (scrollToCenter) {
                listView.post(() -> scrollToSelected(position, newSelected));
            }
            notifyItemChanged(newSelected);
        }
        selectedPosition = newSelected;
    }

    /**
     * Cursor position 0 scrolls to the very top so the header shows too. For other rows, a target
     * at or above the first fully visible row scrolls one row higher so the row above peeks in:
     * target 7 with first visible 9 scrolls to 6, while target 12 scrolls to 12.
     */
    private void scrollToSelected(int position, int newSelected) {
        if (position == 0) {
            listView.smoothScrollToPosition(0);
        } else {
            int firstVisiblePos = listView.getFirstCompletelyVisiblePosition();
            LogUtils.debug(TAG, "updateSelectedStatus(), scroll to position(%d), "
                    + "firstVisiblePos(%d)", newSelected, firstVisiblePos);
            if (newSelected <= firstVisiblePos && newSelected > 0) {
                newSelected -= 1;
            }
            listView.smoothScrollToPosition(newSelected);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Counts only cursor rows, not the header, special items or footer; zero without a cursor.
     */
    public int getCursorCount() {
        Cursor cursor = getCursor();
        return cursor == null ? 0 : getCursor().getCount();
    }

    /**
     * Hides the footer without a cursor, with load-more off, without a folder or without a folder
     * load-more URI; otherwise reads status and counts from the cursor's extras and leaves the
     * choice to computeFooterStatus.
     */
    @VisibleForTesting
    int getFooterStatus(Cursor cursor) {
        if (cursor == null || !loadMoreEnabled) {
            LogUtils.debug(TAG, "getFooterStatus cursor is null: %s, " +
                    "mEnableLoadMore: %s", cursor == null, loadMoreEnabled);
            return getFooterHiddenStatus();
        }
        if (folder == null || folder.loadMoreUri == null) {
            LogUtils.debug(TAG, "getFooterStatus mFolder: %s", folder);
            return getFooterHiddenStatus();
        }
        Bundle bundle = cursor.getExtras();
        // A null account counts as not Exchange, which keeps getTotalCount and needsLookBack out
        // of their Exchange cases.
        boolean isExchange = account != null && account.isExchangeAccount();
        int cursorStatus = getCursorStatus(bundle);
        int totalLocalCount = getLocalTotalCount(bundle);
        int totalCount = getTotalCount(bundle, folder, isExchange);
        boolean noMoreDataInServer = needsLookBack(folder, isExchange);
        LogUtils.debug(TAG,
                "got current cursorStatus is %d, " +
                        "totalCount: %d, totalLocalCount: %d, noMoreDataInServer: %s"
                , cursorStatus, totalCount, totalLocalCount, noMoreDataInServer);
        return computeFooterStatus(cursor, cursorStatus, totalLocalCount, totalCount,
            noMoreDataInServer);
    }

    @VisibleForTesting
    int getFooterHiddenStatus() {
        return footerLoadingMore ? 4 : 2;
    }

    /**
     * Picks max height in inaccurate mode and min otherwise, ignoring any height set in between:
     * with a range of 100 to 160, true gives 160.
     */
    int applyHeaderHeight(boolean isInaccurateMode) {
        int height = isInaccurateMode ? headerMaxHeight : headerMinHeight;
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
        return height;
    }

    public int getHeaderMinHeight() {
        return headerMinHeight;
    }

    /**
     * Number of adapter positions before the first cursor row: the header plus each special item.
     * With 2 special items, cursor row 0 sits at position 3.
     */
    public int getSpecialOffset() {
        // 顶部添加了占位View
        return getSpecialCount() + 1;
    }

    /**
     * Reloads from the cursor only when the list is not animating, swiping or computing layout.
     * Otherwise it sets needsNotify and, outside layout and only while isCursorValid holds,
     * rebinds a window around the visible rows widened by half the visible span on each side. With
     * first 10 and last 20, offset is 5, so positions 5 to 25 are rebound, the end capped at the
     * cursor count; if last is not above first, everything is rebound.
     */
    @Override
    public void invalidateCursor() {
        if (listView.isItemAnimating() ||
                listView.isItemSwiping() ||
                listView.isComputingLayout()) {
            needsNotify = true;
            // RecyclerView throws on change notifications while computing layout, so nothing is
            // notified then.
            if (!listView.isComputingLayout()) {
                if (isCursorValid()) {
                    int firstVisiblePosition = getListView().getFirstVisiblePosition();
                    int lastVisiblePosition = getListView().getLastVisiblePosition();

                    if (lastVisiblePosition > firstVisiblePosition) {
                        int offset = (lastVisiblePosition - firstVisiblePosition) / 2;
                        int rangeStart = firstVisiblePosition - offset;
                        // Clamped so the window never starts before position 0.
                        if (rangeStart < 0) {
                            rangeStart = 0;
                        }
                        int rangeEnd = lastVisiblePosition + offset;
                        int cursorCount = getCursorCount();
                        if (rangeEnd >= cursorCount) {
                            rangeEnd = cursorCount;
                        }
                        int rangeLength = rangeEnd - rangeStart;
                        notifyItemRangeChanged(rangeStart, rangeLength);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }

        } else {
            // Adapter notifications belong on the main thread; an off-thread call is logged but
            // still carried out.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                LogUtils.warn(TAG, "notifyDataSetChanged() called off the main thread");
            }
            super.invalidateCursor();
            // Special items get the reloaded cursor right after the base class reloads.
            updateSpecialItems();
            needsNotify = false;
        }
    }

    public int getSpecialCount() {
        return specialItems.size();
    }

    @Override
    public BidiFormatter getBidiFormatter() {
        return bidiFormatter;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Special items hear about every new cursor, as in invalidateCursor.
        super.changeCursor(cursor);
        updateSpecialItems();
    }

    /**
     * Walks every cursor row from the first and collects each conversation that is not active,
     * keyed by id; without a cursor or with an empty one the set is empty. The cursor is left past
     * its last row.
     */
    public ConversationCheckedSet getCheckedConversations() {
        final ConversationCheckedSet checked = new ConversationCheckedSet();

        final ConversationCursor cursor = getConversationCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final Conversation fullConversation = cursor.getConversation(true);
                    if (!ConversationViewManager.isConversationActive(fullConversation)) {
                        checked.put(fullConversation.id, fullConversation);
                    }
                } while (cursor.moveToNext());
            }
        }

        return checked;
    }

    @Override
    public ContactResolver getContactResolver() {
        return contactResolver;
    }

    @Override
    public boolean isCursorValid() {
        // Reports selection mode; updateConversationSplitState and invalidateCursor's partial
        // rebind depend on it.
        return cabMode;
    }

    @Override
    public boolean isItemChecked(int position) {
        // No row reports checked through this callback.
        return false;
    }

    /**
     * Only these four sets count; ids still in pendingDeleteIds wait for finishPendingRemovals and
     * are not included.
     */
    public boolean hasAnimatingItems() {
        return !animatingDeleteIds.isEmpty()
                || !animatingUndoIds.isEmpty()
                || !undoIds.isEmpty()
                || !pendingRemovalIds.isEmpty();
    }

    public boolean hasPendingNotify() {
        return needsNotify;
    }

    @Override
    public Object getItem(int position) {
        // Special item first, then the header at 0, null for the footer at the last position, else
        // the cursor row at position minus the offset: with 2 special items, position 5 gives
        // cursor row 2.
        Object specialItem = getSpecialItem(position);
        if (specialItem != null) {
            return specialItem;
        }
        // 请注意下面，比较位置订正。对于前面添加了占位View。后面FooterView的
        // 位置相对于Cursor.getItem(position)-1
        if (position == 0) {
            return headerView;
        } else if (position == getItemCount() - 1) {
            return null;
        } else {
            return super.getItem(position - getSpecialOffset());
        }
    }

    @Override
    public int getCursorPosition() {
        // Returns the selected adapter position, not a cursor position.
        return selectedPosition;
    }

    public int getFirstItemOffset() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Header and footer are always present, so an empty cursor with no special items still
        // gives 2.
        return specialItems.size() + super.getItemCount() + /*footer*/1 + /*header*/1;
    }

    /**
     * Header and footer share -1. A special item uses its hashCode, a row uses its cached
     * conversation's id, and a row without one falls back to the base class id for its cursor
     * position.
     */
    @Override
    public long getItemId(int position) {
        if (position != 0 && position != getItemCount() - 1) {
            ConversationSpecialItemView specialItem = getSpecialItem(position);
            if (specialItem != null) {
                return specialItem.hashCode();
            }
            final int specialOffset = getSpecialOffset();
            final int cursorPos = position - specialOffset;
            ConversationCursor cursor = getConversationCursor();
            if (cursor != null && cursor.moveToPosition(cursorPos)) {
                Conversation conversation = cursor.getCachedConversation();
                if (conversation != null) {
                    return conversation.id;
                }
            }

            // If we didn't exit earlier, let the superclass generate a viable ID.
            return super.getItemId(cursorPos);
        }
        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        } else if (position > 0 && position <= specialItems.size()) {
            // 由于位置上多了一个占位View
            specialViewPosition = specialItemIndex(position);
            return ITEM_TYPE_SPECIAL;
        } else if (position == getItemCount() - 1) {
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_COMMON;
    }

    @Override
    public SwipeableRecyclerView getListView() {
        return listView;
    }

    @Override
    public String getFolderName() {
        return null;
    }

    @Override
    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Header, special items and footer have no cursor row and map to -1: with 2 special items and
     * 10 rows, position 3 gives 0 and position 13, the footer, gives -1.
     */
    @Override
    public int toCursorPosition(int listPos) {
        if (listPos == 0 || getSpecialItem(listPos) != null) {
            return -1;
        }
        // The last position is the footer.
        if (listPos == getItemCount() - 1) {
            return -1;
        }
        return listPos - getSpecialOffset();
    }

    /**
     * Plain rows get click handlers on their item view, the footer ignores taps while loading, the
     * single header view is moved into the new holder, and a special type wraps the item that
     * getItemViewType picked.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_COMMON: {
                SlideConversationItemView slideItemView = new SlideConversationItemView(context2, account,
                    true, folderType);
                View itemView = slideItemView.getConversationItemView();
                // Handlers read the position from the view's tag, which bindCursorToHolder sets on
                // each bind.
                itemView.setOnClickListener(this::onItemClicked);
                itemView.setOnLongClickListener(this::onItemLongClicked);
                holder = new SlideConversationItemViewHolder(slideItemView);
                break;
            }
            case ITEM_TYPE_FOOTER: {
                ConversationListFooterView footerView = (ConversationListFooterView)
                    LayoutInflater.from(context2).inflate(
                                R.layout.conversation_list_footer_view, parent, false);
                footerView.setClickListener(new
                        ConversationListFooterView.FooterViewClickListener() {
                            @Override
                            public void onFolderClick(Folder folder) {
                                if (footerClickListener != null) {
                                    // Ignores taps while a load is already showing, so one load is
                                    // not requested twice.
                                    if (footerView.getFooterStatus() == ConversationListFooterView.FOOTER_LOADING_VISIBLE) {
                                        LogUtils.debug(TAG,
                                                "AnimatedRecyclerAdapter onCreateViewHolder loading more!");
                                        return;
                                    }
                                    footerClickListener.onFolderClick(folder);
                                }
                            }
                });
                holder = new FooterViewHolder(footerView);
                break;
            }
            case ITEM_TYPE_HEADER:
                // ViewGroup rejects adding a view that still has a parent, so the header is
                // detached from its previous one first.
                ViewGroup headerViewParent = (ViewGroup) headerView.getParent();
                if (headerViewParent != null) {
                    headerViewParent.removeView(headerView);
                }
                holder = new HeaderViewHolder(headerView);
                break;
            case ITEM_TYPE_SPECIAL:
                // A stale index beyond the list falls through to a plain row instead of failing.
                if (specialViewPosition < getSpecialCount()) {
                    ConversationSpecialItemView item = specialItems.get(specialViewPosition);
                    holder = new ConversationSpecialViewHolder(item);
                    return holder;
                }
                LogUtils.debug(TAG,
                        "onCreateViewHolder has no specialViews and " +
                                "mSpecialViewPosition: %d size: %d",
                        specialViewPosition, getSpecialCount());
                // falls through
            default:
                // Fallback rows get no click handlers, and bindCursorToHolder leaves them unbound.
                SlideConversationItemView slideItemView = new SlideConversationItemView(context2, account,
                    true, folderType);
                holder = new SlideConversationItemViewHolder(slideItemView);
                break;
        }
        return holder;
    }

    @Override
    protected void onContentChanged() {
    }

    /**
     * Posted by notifyFooterChanged; the weak reference lets the adapter be collected while the
     * runnable waits in the queue, and a collected adapter means nothing runs. Mode 1 refreshes
     * the footer; any other mode does nothing.
     */
    static class NotifyAdapterRunnable implements Runnable {
        WeakReference<AnimatedRecyclerAdapter> adapterRef;
        int mMode;

        public NotifyAdapterRunnable(int mode, AnimatedRecyclerAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
            this.mMode = mode;
        }

        @Override
        public void run() {
            AnimatedRecyclerAdapter adapter = adapterRef.get();
            if (adapter != null) {
                switch (mMode) {
                    case 1:
                        adapter.notifyLastItemChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * RecyclerView forbids change notifications during layout, and a change during scrolling is
     * put off as well, so in either case the footer refresh is posted to run later. A null list
     * does nothing.
     */
    private void notifyFooterChanged(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() ==
                RecyclerView.SCROLL_STATE_IDLE) {
            notifyLastItemChanged();
        } else {
            recyclerView.post(new NotifyAdapterRunnable(1, this));
        }
    }

    /**
     * Header and special holders need no binding, and the footer recomputes its status. A row
     * compares its date mark with the rows before and after it, then binds through the first
     * tracking set holding its id, checked as delete animation, undo animation, undo, pending
     * removal, or binds normally.
     */
    @Override
    public void bindCursorToHolder(RecyclerView.ViewHolder bindingHolder, Cursor cursor) {
        if (bindingHolder instanceof HeaderViewHolder) {
            return;
        }
        if (bindingHolder instanceof ConversationSpecialViewHolder) {
            return;
        }
        if (bindingHolder instanceof FooterViewHolder) {
            ConversationListFooterView footerView =
                ((FooterViewHolder) bindingHolder).footerView;
            footerView.setTag(folder);
            // Uses the adapter's own cursor rather than the parameter, and stores the result for
            // isPreviewMode.
            footerStatus = getFooterStatus(this.cursor);
            LogUtils.debug(TAG, "onBindViewHolder and footerView status is " +
                footerStatus);
            boolean showMargin = false;
            // A loading footer starts the refresh monitor, whose result resets the footer if
            // loading never finishes.
            if (footerStatus == ConversationListFooterView.FOOTER_LOADING_VISIBLE) {
                monitorRefreshStatus();
                showMargin = true;
            } else if (footerStatus == ConversationListFooterView.FOOTER_NORMAL || footerStatus == ConversationListFooterView.FOOTER_LOCAL_SEARCH_END) {
                showMargin = true;
            }
            footerView.updateStatus(footerStatus);
            // The margin shows only when the status calls for it and loading more is set.
            footerView.setFooterBottomMargin(showMargin && footerLoadingMore);
            return;
        }
        // Adapter position, so the selection and the view tag are compared as adapter positions.
        int cursorPosition = bindingHolder.getAdapterPosition();
        ConversationCursor cc = (ConversationCursor) cursor;
        Conversation conv = cc.getConversation();
        int startDay = DateMarkUtil.getDateMark(conv.date);

        boolean showDateMark = true;
        final int specialOffset = getSpecialOffset();
        // With 2 special items, adapter position 5 is cursor row 2.
        int currentConversationPosition = cursorPosition - specialOffset;
        // The first cursor row always starts a date group; later rows compare with the previous
        // row and then move the cursor back.
        if (currentConversationPosition > 0) {
            cursor.moveToPosition(currentConversationPosition - 1);
            Conversation previousConversation = ((ConversationCursor) cursor)
                    .getConversation(true);
            int previousDay = DateMarkUtil.getDateMark(previousConversation.date);
            showDateMark = startDay != previousDay;
            cursor.moveToPosition(currentConversationPosition);
        }
        // A group whose mark is the today string resource shows no mark.
        if (showDateMark) {
            showDateMark = startDay != R.string.date_message_received_today;
        }
        // A divider shows only when the next row falls on the same date, so it is drawn between
        // rows of one group.
        boolean showCrossOutLine = isSameDateAsNext(cursor, startDay,
                currentConversationPosition);
        cc.onItemBound();

        if (isAnimatingDelete(conv.id)) {
            // A row being deleted cannot be checked.
            conv.checkable = false;
            bindAnimatingItem(conv, cursorPosition, bindingHolder, false,
                    true, showDateMark, showCrossOutLine);
        } else if (isAnimatingUndo(conv.id)) {
            bindAnimatingItem(conv, cursorPosition, bindingHolder, true,
                    true, showDateMark, showCrossOutLine);
        } else if (isUndoing(conv.id)) {
            bindAnimatingItem(conv, cursorPosition, bindingHolder, false,
                    false, showDateMark, showCrossOutLine);
        } else if (isPendingRemoval(conv.id)) {
            bindAnimatingItem(conv, cursorPosition, bindingHolder, true,
                    false, showDateMark, showCrossOutLine);
        } else {
            // Fallback holders from onCreateViewHolder are not slide rows and get no binding.
            if (bindingHolder instanceof SlideConversationItemViewHolder) {
                SlideConversationItemView itemView =
                    ((SlideConversationItemViewHolder) bindingHolder).getSlideItemView();
                ConversationItemView convItemView = itemView.getConversationItemView();
                convItemView.setTag(cursorPosition);
                itemView.setMenuItemStyle(menuItemStyle);
                convItemView.setMenuItemStyle(menuItemStyle);
                convItemView.setSelected(selectedPosition == cursorPosition);
                convItemView.setDividerVisible(showCrossOutLine);
                // A reload of the list leaves open the menu of a row that shows the same
                // conversation again.
                boolean sameConversation = convItemView.getConversation() != null
                        && convItemView.getConversation().id == conv.id;
                itemView.bindConversation(conv, activity, listView.getCheckedSet(),
                    folder, this, createBindConfig(showDateMark, showCrossOutLine));
                if (!sameConversation) {
                    itemView.closeSlideItem();
                }
                updateConversationSplitState(itemView, conv);
            }

        }
    }

    /**
     * Without extras the status is 2, the value markLoadingStatus writes; a missing key reads as
     * 0.
     */
    @VisibleForTesting
    int getCursorStatus(Bundle bundle) {
        if (bundle == null) {
            return 2;
        }
        return bundle.getInt("cursor_status");
    }

    /**
     * Without extras the count is 0. An Exchange inbox reporting 0 becomes Integer.MAX_VALUE, so
     * no local count covers it and computeFooterStatus goes past its first check.
     */
    @VisibleForTesting
    int getTotalCount(Bundle bundle, @NonNull Folder folder,
        boolean isExchangeAccount) {
        int totalCount = 0;
        if (bundle != null) {
            totalCount = bundle.getInt("cursor_total_count");
        }
        if (isExchangeAccount && totalCount == 0 && folder.isInbox()) {
            totalCount = Integer.MAX_VALUE;
        }
        return totalCount;
    }

    /**
     * True only for an Exchange account whose folder type is 6, 7 or 8 and whose last sync result
     * maps to 7 or 8; computeFooterStatus then keeps a settled footer hidden.
     */
    @VisibleForTesting
    boolean needsLookBack(@NonNull Folder folder, boolean isExchange) {
        if (!isExchange) {
            return false;
        }
        int type = folder.type;
        boolean maxLimit = (type == 6) ||
            (type == 7) ||
            (type == 8);
        int status = UIProvider.getLastSyncResult(folder.lastSyncResult);
        boolean noMoreDataInServer = (status == 7)
            || (status == 8);
        LogUtils.debug(TAG, "syncLookBack: %d, maxLimit: %s, mFolder.lastSyncResult: 0x%h",
            type, maxLimit, folder.lastSyncResult);
        if (maxLimit && noMoreDataInServer) {
            return true;
        }
        return false;
    }

    /**
     * 0 without extras, so with any total above 0 the local count never covers it.
     */
    @VisibleForTesting
    int getLocalTotalCount(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        return bundle.getInt("cursor_local_total_count");
    }

    /**
     * Special items hear of selection mode before the flag is set.
     */
    public void onCabModeEntered() {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.onCabModeEntered();
        }
        cabMode = true;
    }

    /** True between onCabModeEntered and onCabModeExited, while rows are being selected. */
    public boolean isSelectionMode() {
        return cabMode;
    }

    /** Tips show among the rows unless rows are being selected. */
    @Override
    public boolean isCurrentModeShowTip() {
        return !cabMode;
    }

    /**
     * Special items hear that selection mode ended before the flag is cleared.
     */
    public void onCabModeExited() {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.onCabModeExited();
        }
        cabMode = false;
    }

    void onVisibilityChanged(boolean visible) {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.onConversationListVisibilityChanged(visible);
        }
    }

    public void onConversationSelected() {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.onConversationSelected();
        }
    }

    /**
     * Fires any stored listener before replacing it, so each stored listener runs once when
     * replaced or cleared, even by null.
     */
    private void setItemsRemovedListener(SwipeableRecyclerView.ListItemsRemovedListener runner) {
        if (itemsRemovedListener != null) {
            itemsRemovedListener.onItemsRemoved();
        }
        itemsRemovedListener = runner;
    }

    /**
     * Stores any non-null account and reports a change unless the old one has the same URI,
     * non-null settings, and equal list display mode, list icon style and capability 16384. A null
     * account is ignored and reports no change; the first account always reports one.
     */
    private boolean updateAccount(Account updatedAccount) {
        LogUtils.debug(TAG, "setAccount--newA->" + (updatedAccount == null) + " oldA->" + (this.account == null));
        if (updatedAccount == null) {
            return false;
        }
        boolean changed = true;
        if (this.account != null && this.account.uri.equals(updatedAccount.uri) &&
            this.account.settings != null &&
            (this.account.settings.listDisplayMode == updatedAccount.settings.listDisplayMode) &&
            this.account.supportsCapability(16384) == updatedAccount.supportsCapability(16384) &&
            this.account.settings.listIconStyle == updatedAccount.settings.listIconStyle) {
            changed = false;
        }
        this.account = updatedAccount;
        return changed;
    }

    /**
     * Saves lastDeletingItems and the selected adapter position.
     */
    public void saveState(Bundle bundle) {
        final int count = lastDeletingItems.size();
        final long[] lastDeletingIds = new long[count];
        for (int i = 0; i < count; i++) {
            lastDeletingIds[i] = lastDeletingItems.get(i);
        }
        bundle.putLongArray(LAST_DELETING_CONVERSATIONS, lastDeletingIds);
        bundle.putInt(SELECTED_POSITION, selectedPosition);
    }

    /**
     * Adds saved ids to lastDeletingItems without clearing it first; the selection is restored
     * only on request, and a missing key then reads as 0.
     */
    public void restoreState(Bundle bundle, boolean restoreFocusedConv) {
        if (bundle.containsKey(LAST_DELETING_CONVERSATIONS)) {
            long[] lastDeletingIds = bundle.getLongArray(LAST_DELETING_CONVERSATIONS);

            if (lastDeletingIds != null) {
                for (long id : lastDeletingIds) {
                    lastDeletingItems.add(id);
                }
            }
        }
        if (restoreFocusedConv) {
            selectedPosition = bundle.getInt(SELECTED_POSITION);
        }
    }

    /**
     * Does nothing for an empty set or a target that is not a row view. Otherwise drops the row's
     * id from the set and from slideItemViews; when that empties the set, the stored removal
     * listener fires and the list reloads. An id absent from a non-empty set still removes its
     * slideItemViews entry.
     */
    private void updateAnimatingItem(Object target, HashSet<Long> itemIdSet) {
        if (itemIdSet.isEmpty()) {
            return;
        }
        if (target instanceof ConversationItemView) {
            ConversationItemView itemView = (ConversationItemView) target;
            Conversation conversationInfo = itemView.getConversation();
            if (conversationInfo == null) {
                LogUtils.debug(TAG, "updateAnimatingConversationItems conv is null");
                return;
            }
            long id = conversationInfo.id;
            itemIdSet.remove(id);
            slideItemViews.remove(id);
            if (itemIdSet.isEmpty()) {
                setItemsRemovedListener(null);
                invalidateCursor();
            }
        }
    }

    /**
     * Restarts removal tracking: earlier pending and animating deletes are forgotten and the given
     * ids become pending for finishPendingRemovals. If markIds holds nothing, the listener runs
     * now and any stored one fires too; otherwise it waits in itemsRemovedListener. Every row is
     * then rebound.
     */
    private void removeItems(Collection<Conversation> conversations,
                             final SwipeableRecyclerView.ListItemsRemovedListener listener,
                             HashSet<Long> markIds) {
        lastDeletingItems.clear();

        animatingDeleteIds.clear();
        pendingDeleteIds.clear();

        listView.getFirstVisiblePosition();
        listView.getLastVisiblePosition();

        for (Conversation conv : conversations) {
            pendingDeleteIds.add(conv.id);
        }
        if (markIds.isEmpty()) {
            listener.onItemsRemoved();
            setItemsRemovedListener(null);
        } else {
            setItemsRemovedListener(listener);
        }
        notifyDataSetChanged();
    }

    private void updateSpecialItems() {
        for (ConversationSpecialItemView specialItemView : specialItems) {
            specialItemView.onUpdate(folder, getConversationCursor());
        }
    }

    private ConversationCursor getConversationCursor() {
        return (ConversationCursor) getCursor();
    }

    /**
     * Null for the header at 0, for negative positions and for anything past the special items.
     */
    private ConversationSpecialItemView getSpecialItem(int position) {
        if (position <= 0 || position > specialItems.size()) {
            // the 0th item is our PlaceHolderView;
            return null;
        }
        return specialItems.get(specialItemIndex(position));
    }

    private int specialItemIndex(int position) {
        // the 0th item is our PlaceHolderView;
        return position - 1;
    }

    private boolean isUndoing(long convId) {
        return undoIds.contains(convId);
    }

    private boolean isPendingRemoval(long convId) {
        return pendingRemovalIds.contains(convId);
    }

    private boolean isAnimatingDelete(long convId) {
        return animatingDeleteIds.contains(convId);
    }

    private boolean isAnimatingUndo(long convId) {
        return animatingUndoIds.contains(convId);
    }

    /**
     * The tag holds the adapter position set at bind.
     */
    private void onItemClicked(View view) {
        if (conversationItemClickListener != null) {
            int position = (Integer) view.getTag();
            conversationItemClickListener.onItemClick(view, position);
        }
    }

    /**
     * Reports the long click handled only when a listener exists, so otherwise the default
     * handling goes on.
     */
    private boolean onItemLongClicked(View view) {
        boolean handled = false;
        if (conversationItemClickListener != null) {
            int position = (Integer) view.getTag();
            conversationItemClickListener.onItemLongClick(view, position);
            handled = true;
        }
        return handled;
    }

    /**
     * Tracks the folder's load under the shared load-more monitor; when the monitor reports back,
     * the cursor stops refreshing and the footer is reset through markLoadingStatus. Without a
     * folder nothing is tracked.
     */
    private void monitorRefreshStatus() {
        if (folder == null) {
            LogUtils.debug(TAG, "monitorRefreshStatus folder is null");
            return;
        }
        RefreshTaskMonitor.getInstance(context2, FOOTER_TAG_LOAD_MORE).trackTask(folder.id,
            new RefreshTaskMonitor.MonitorCallback() {
                @Override
                public void onResult(int status) {
                    LogUtils.debug(TAG, "refreshTask time out.");
                    if (cursor instanceof ConversationCursor) {
                        ((ConversationCursor) cursor).setRefreshing(false);
                    }
                    markLoadingStatus(listView);
                }
            });
    }

    private void cancelLoadMore() {
        if (folder != null) {
            RefreshTaskMonitor monitor = RefreshTaskMonitor.getInstance(context2, FOOTER_TAG_LOAD_MORE);
            monitor.untrackTask(folder.id);
        }
    }

    /**
     * The footer is always the last position, so this rebinds it; getItemCount is never below 2,
     * so the check always passes.
     */
    private void notifyLastItemChanged() {
        if (destroyed) {
            LogUtils.debug(TAG, "notifyLastItemChanged is destroyed");
            return;
        }
        int itemCount = getItemCount();
        if (itemCount > 0) {
            notifyItemChanged(itemCount - 1);
        }
    }

    /**
     * Writes status 2 into the cursor's extras so the next getCursorStatus reads it, then
     * refreshes the footer.
     */
    public void markLoadingStatus(RecyclerView recyclerView) {
        if (cursor != null) {
            Bundle bundle = cursor.getExtras();
            bundle.putInt("cursor_status", 2);
            cursor.setExtras(bundle);
        }
        notifyFooterChanged(recyclerView);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer view is looked up by id inside the inflated view.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        ConversationListFooterView footerView;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.footer_view_container);
        }
    }

    private static class SlideConversationItemViewHolder extends RecyclerView.ViewHolder {
        SlideConversationItemViewHolder(@NonNull SlideConversationItemView itemView) {
            super(itemView);
        }

        @NonNull
        SlideConversationItemView getSlideItemView() {
            return (SlideConversationItemView) itemView;
        }

    }

    /**
     * Special item views are Views themselves and are wrapped as they are.
     */
    private static class ConversationSpecialViewHolder extends RecyclerView.ViewHolder {
        ConversationSpecialViewHolder(ConversationSpecialItemView itemView) {
            super((View) itemView);
        }
    }

    /*
     * The Huawei list row's swipe state (mail/ui/EmailSwipeLayout): a refresh held while a swiped
     * row closes, until the list's data next changes; the program's rows show no swipe options.
     */
    private boolean mIfNeedDelayRefreshList;

    /**
     * Cleared by the one-shot observer that setIfNeedDelayRefreshList registers.
     */
    public boolean getIfNeedDelayRefreshList() {
        return mIfNeedDelayRefreshList;
    }

    /**
     * Registers an observer only when the flag goes from false to true; the first full data-set
     * change then clears the flag and removes the observer. Setting true again while already true
     * adds no second observer.
     */
    public void setIfNeedDelayRefreshList(boolean needDelay) {
        if (needDelay && !mIfNeedDelayRefreshList) {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mIfNeedDelayRefreshList = false;
                    unregisterAdapterDataObserver(this);
                }
            });
        }
        mIfNeedDelayRefreshList = needDelay;
    }

    /** Whether a row's swipe options show: the program's rows have none. */
    public boolean getOptionsViewShowingState() {
        return false;
    }

    /** Closes a row's shown swipe options: none show here. */
    public void closeShownOptionsView() {
    }
}
