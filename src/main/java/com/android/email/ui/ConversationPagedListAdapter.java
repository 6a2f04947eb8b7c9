/*
 * Feeds search-result conversations from a paged list into a swipeable RecyclerView. It wraps the
 * data rows in an optional header row at position 0 and a trailing footer row, so adapter
 * positions and paged-list indices differ by the header offset. Binding fills a
 * SlideConversationItemView per conversation and looks at the neighbouring rows to decide whether
 * to show a date mark and a divider. Four id sets flag conversations that are dismissing, sliding
 * out, collapsing or sliding in; such a row is bound once and animated, and the shared animator
 * listener clears its id when the animation ends. A display-relevant account change, a footer
 * visibility change or an emptied animation set triggers a full notifyDataSetChanged, unless the
 * list view is blocking data set changes.
 */
package com.android.email.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.text.BidiFormatter;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.browse.BindConfig;
import com.android.email.browse.ConversationItemView;
import com.android.email.browse.ConversationListFooterView;
import com.android.email.browse.SearchConversationListFooterView;
import com.android.email.browse.SlideConversationItemView;
import com.android.email.oplusui.utils.DateMarkUtil;
import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.AccountObserver;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ConversationPagedListAdapter extends PagedListAdapter<Conversation, RecyclerView.ViewHolder> implements AdapterCallback {
    /**
     * Ids queued for removal; this class only ever clears it, in resetState and when a dismissal
     * animation starts.
     */
    private final ArrayList<Long> pendingRemovalIds;
    private View customFooterView;
    /**
     * Row filter used by isItemChecked: 0 matches every position, any other value matches only the
     * position equal to it.
     */
    private int displayMode;
    private boolean refreshPending;

    @VisibleForTesting
    protected SwipeableRecyclerView listView;
    @VisibleForTesting
    protected int menuItemStyle;
    private final ControllableActivityProxy activityProxy;
    private final Context context;
    private Space footerSpace;
    private int footerStatus;
    private SearchConversationListFragment fragment;
    /**
     * Cache from conversation id to the adapter position it was last fetched at, filled as a side
     * effect of getConversationAtPosition and read by getPositionOf.
     */
    private HashMap<Long, Integer> positionsById;

    private ConversationItemView.ConversationItemClickListener itemClickListener;
    private ConversationListFooterView.FooterViewClickListener footerClickListener;
    private boolean showFooter;
    private View headerView;
    private final BitmapCache bitmapCache;
    private final ContactResolver contactResolver;
    private final BidiFormatter bidiFormatter;
    private final ConversationCheckedSet checkedSet;
    @VisibleForTesting
    protected int selectedPosition;

    private Account account;

    private SwipeableRecyclerView.ListItemsRemovedListener removedListener;

    /**
     * Ids of conversations in one animation phase; onBindViewHolder checks them in the order
     * dismissing, sliding out, collapsing, sliding in, and the first match picks the animation.
     */
    private final HashSet<Long> collapsingIds;
    private final HashSet<Long> dismissingIds;
    private final HashSet<Long> slidingInIds;
    private final HashSet<Long> slidingOutIds;
    /**
     * Views currently animating, keyed by conversation id; while an id is present, bindSlideItem
     * skips that conversation so a rebind cannot restart its animation.
     */
    private final HashMap<Long, SlideConversationItemView> animatingItemViews;

    /**
     * Created lazily and then reused, so releaseResources can cancel the same instance with
     * removeCallbacks.
     */
    private Runnable scrollRunnable;
    /**
     * Shared by every expand and slide animation started in bindSlideItem; it clears the finished
     * conversation's id from all four sets.
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // For an AnimatorSet the target comes from its first child, so that child must be an
            // ObjectAnimator; a plain animator must itself be an ObjectAnimator, or the cast
            // throws.
            Object itemView = animator instanceof AnimatorSet ? ((ObjectAnimator) ((AnimatorSet) animator).getChildAnimations().get(0)).getTarget() : ((ObjectAnimator) animator).getTarget();
            updateAnimatingConversationItems(itemView, slidingInIds);
            updateAnimatingConversationItems(itemView, collapsingIds);
            updateAnimatingConversationItems(itemView, slidingOutIds);
            updateAnimatingConversationItems(itemView, dismissingIds);
            // The activity proxy hears about the change only once all four sets are empty, not
            // after each individual animation.
            if (!hasAnimatingItems()) {
                activityProxy.onAdapterChanged(ConversationPagedListAdapter.this);
            }
        }

        // When a dismissal starts, pending removals and collapse and slide-in marks are dropped,
        // so only dismissals and slide-outs continue.
        @Override
        public void onAnimationStart(Animator animator) {
            if (!dismissingIds.isEmpty()) {
                collapsingIds.clear();
                pendingRemovalIds.clear();
                slidingInIds.clear();
            }
        }
    };

    private final SwipeableRecyclerView.ListItemsRemovedListener itemsRemovedListener = new SwipeableRecyclerView.ListItemsRemovedListener() {
        @Override
        public void onItemsRemoved() {
            invalidateCursor();
        }
    };

    /**
     * Triggers a full refresh only when updateAccount reports a change that affects how rows look.
     */
    private final AccountObserver accountObserver = new AccountObserver() {
        @Override
        public void onChanged(Account account) {
            if (updateAccount(account)) {
                invalidateCursor();
            }
        }
    };

    /**
     * Callback with a default no-op body, so implementers override only what they need.
     */
    public interface Listener {
        default void onAdapterChanged(ConversationPagedListAdapter adapter) {
        }
    }

    @Override // com.android.email.ui.AdapterCallback
    public boolean isCursorValid() {
        return this.refreshPending;
    }

    /**
     * The account is set through the observer before any row view is created, because
     * onCreateViewHolder passes it to every SlideConversationItemView.
     */
    public ConversationPagedListAdapter(Context context, SearchConversationListFragment fragment, ControllableActivityProxy activityProxy, SwipeableRecyclerView listView, ConversationCheckedSet checkedSet, int displayMode, DiffUtil.ItemCallback<Conversation> itemCallback) {
            super(itemCallback);
            this.collapsingIds = new HashSet();
            this.pendingRemovalIds = new ArrayList();
            this.dismissingIds = new HashSet();
            this.slidingInIds = new HashSet();
            this.slidingOutIds = new HashSet();
            this.animatingItemViews = new HashMap();
            this.selectedPosition = -1;
            this.scrollRunnable = null;
            this.footerStatus = 2;
            this.bidiFormatter = BidiFormatter.getInstance();
            this.positionsById = new HashMap();
            this.refreshPending = false;
            this.context = context;
            this.fragment = fragment;
            this.checkedSet = checkedSet;
            this.activityProxy = activityProxy;
            // initialize registers the observer and returns the current account; on this first
            // call updateAccount always reports a change because no account is held yet.
            updateAccount(accountObserver.initialize(activityProxy.getAccountController()));
            // Inflated against the list view for its layout parameters but not attached; it serves
            // as the footer row whenever showFooter is false.
            this.footerSpace = (Space) LayoutInflater.from(context).inflate(R.layout.conversation_list_default_footer, listView, false);
            this.showFooter = false;
            this.listView = listView;
            this.bitmapCache = activityProxy.getBitmapCache();
            this.contactResolver = activityProxy.getContactResolver(context.getContentResolver(), this.bitmapCache);
            this.displayMode = displayMode;
            resetMenuItemStyle();
    }

    public void setCustomFooterView(View footerView) {
        this.customFooterView = footerView;
    }

    /**
     * Besides the animation state, clears the pending ids and the position cache, so getPositionOf
     * returns null until rows are fetched again.
     */
    public void resetState() {
        clearAnimationState();
        this.pendingRemovalIds.clear();
        this.positionsById.clear();
    }

    /**
     * Does nothing while all four id sets are empty, so animatingItemViews is cleared only when at
     * least one set still holds an id.
     */
    public void clearAnimationState() {
        if (!hasAnimatingItems()) {
            return;
        }
        this.dismissingIds.clear();
        this.slidingOutIds.clear();
        this.collapsingIds.clear();
        this.slidingInIds.clear();
        this.animatingItemViews.clear();
        LogUtils.warn("ConversationPagedListAdapter", "AA.clearAnimationState forcibly cleared state, this=%s", this);
    }

    /**
     * -1 means no selection; the previously selected row is redrawn so it loses its selected look.
     */
    public void clearSelectedPosition() {
        int oldPosition = this.selectedPosition;
        if (oldPosition == -1) {
            return;
        }
        this.selectedPosition = -1;
        notifyItemChanged(oldPosition);
    }

    /**
     * Cancels any queued scroll and detaches the account observer; after this the adapter holds no
     * account, header or custom footer.
     */
    public final void releaseResources() {
        this.listView.removeCallbacks(this.scrollRunnable);
        this.accountObserver.unregisterAndDestroy();
        resetState();
        this.account = null;
        this.customFooterView = null;
        this.headerView = null;
    }

    /**
     * Routes through the header- and footer-aware lookup, so position is an adapter position, not
     * a paged-list index.
     */
    @Override
    public Conversation getItem(int position) {
        return getConversationAtPosition(position);
    }

    /**
     * Returns the position recorded the last time the conversation was fetched, or null when it
     * was never fetched or conv is null; the value can be stale after the list changes.
     */
    public Integer getPositionOf(Conversation conv) {
        if (conv == null) {
            return null;
        }
        return this.positionsById.get(Long.valueOf(conv.id));
    }

    /**
     * Counts only paged-list items, leaving out the header and footer rows.
     */
    public int getDataItemCount() {
        return super.getItemCount();
    }

    /**
     * Maps an adapter position to a conversation, returning null for the header row, for the
     * footer row when a custom footer is set, and for any index the paged list rejects.
     */
    public Conversation getConversationAtPosition(int position) {
        Conversation conv;
        int headerOffset = getHeaderOffset(position);
        if (this.headerView != null && position == 0) {
            return null;
        }
        if (this.customFooterView != null && position == getItemCount() - 1) {
            return null;
        }
        // An out-of-range index is logged and turned into null rather than propagated, so callers
        // only need a null check.
        try {
            conv = super.getItem(position - headerOffset);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.debug("ConversationPagedListAdapter", "getItem %s", e.getMessage());
            conv = null;
        }
        // Recording the position here keeps positionsById filled as rows are bound or looked up.
        if (conv != null) {
            this.positionsById.put(Long.valueOf(conv.id), Integer.valueOf(position));
        }
        return conv;
    }

    /**
     * The offset ignores position: it is 1 whenever a header view exists, otherwise 0.
     */
    public int getHeaderOffset(int position) {
        return this.headerView == null ? 0 : 1;
    }

    /**
     * True while any of the four phase sets holds an id; animatingItemViews and pendingRemovalIds
     * are not considered.
     */
    public boolean hasAnimatingItems() {
        return (this.dismissingIds.isEmpty() && this.slidingOutIds.isEmpty() && this.collapsingIds.isEmpty() && this.slidingInIds.isEmpty()) ? false : true;
    }

    public void setItemClickListener(ConversationItemView.ConversationItemClickListener listener) {
        this.itemClickListener = listener;
    }

    void setFooterClickListener(ConversationListFooterView.FooterViewClickListener footerViewClickListener) {
        this.footerClickListener = footerViewClickListener;
    }

    /**
     * A change triggers a full refresh because the item count and the footer view chosen in
     * onCreateViewHolder both depend on this flag.
     */
    public void setShowFooter(boolean shouldShow) {
        if (this.showFooter != shouldShow) {
            this.showFooter = shouldShow;
            invalidateCursor();
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * True only when the next row's conversation falls in the same date group; with no next
     * conversation it is false, so the last row gets no divider.
     */
    @VisibleForTesting
    boolean isSameDateMark(int dateMark, int position) {
        Conversation nextConv = getConversationAtPosition(position + 1);
        if (nextConv != null) {
            return DateMarkUtil.getDateMark(nextConv.dateMs) == dateMark;
        }
        return false;
    }

    /**
     * Skipped entirely while the list view blocks data set changes; off the main thread it only
     * logs a warning and still notifies.
     */
    @Override // com.android.email.ui.AdapterCallback
    public void invalidateCursor() {
        if (!this.listView.isDataSetChangeBlocked()) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                LogUtils.warn("ConversationPagedListAdapter", "notifyDataSetChanged() called off the main thread");
            }
            super.notifyDataSetChanged();
        }
    }

    @Override // com.android.email.ui.AdapterCallback
    public BidiFormatter getBidiFormatter() {
        return this.bidiFormatter;
    }

    /**
     * Ignored while the footer is hidden; otherwise only the last row, the footer, is redrawn with
     * the new status.
     */
    public void setFooterStatus(int status) {
        if (this.showFooter) {
            this.footerStatus = status;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override // com.android.email.ui.AdapterCallback
    public ContactResolver getContactResolver() {
        return this.contactResolver;
    }

    public void resetMenuItemStyle() {
        this.menuItemStyle = 1;
    }

    /**
     * Selecting the already-selected position does nothing.
     */
    public void selectPosition(int position) {
        if (this.selectedPosition != position) {
            // clearSelectedPosition sets selectedPosition to -1 and redraws the old row before the
            // new position is stored.
            clearSelectedPosition();
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;
            LogUtils.debug("ConversationPagedListAdapter", "updateSelectedStatus(), smooth scroll to position(%d)", Integer.valueOf(position));
            if (oldPosition == -1) {
                // The runnable reads selectedPosition when it runs, so a later selection made
                // before the post executes is the one scrolled to.
                if (this.scrollRunnable == null) {
                    this.scrollRunnable = () -> {
                        scrollToSelected();
                    };
                }
                this.listView.post(this.scrollRunnable);
            } else {
                this.listView.smoothScrollToPosition(position);
            }
            notifyItemChanged(position);
        }
    }

    private void scrollToSelected() {
        this.listView.scrollToPosition(this.selectedPosition);
    }

    /**
     * True only in search-results view mode, and then for every row when displayMode is 0 or for
     * the single row whose position equals displayMode, e.g. displayMode 3 checks only position 3.
     */
    @Override // com.android.email.ui.AdapterCallback
    public boolean isItemChecked(int position) {
        return this.activityProxy.getViewMode().getMode() == ViewMode.SEARCH_RESULTS_LIST && (this.displayMode == 0 || this.displayMode == position);
    }

    /**
     * The data comes from a paged list, so there is no cursor to return.
     */
    @Override
    public Cursor getCursor() {
        return null;
    }

    /**
     * With 10 conversations and a header this gives 10 + 1 + 1 = 12; with none it gives 1 when the
     * footer is shown and 0 otherwise. With data present the footer row is always counted, and
     * onCreateViewHolder fills it with the spacer when showFooter is false.
     */
    @Override
    public int getItemCount() {
        int dataCount = super.getItemCount();
        return dataCount + (dataCount == 0 ? this.showFooter ? 1 : 0 : 1 + (this.headerView == null ? 0 : 1));
    }

    /**
     * Type 2 is the header at position 0, type 1 the last position, type 0 anything else; the
     * header check comes first, so a one-row list with a header reports type 2.
     */
    @Override
    public int getItemViewType(int position) {
        return (this.headerView == null || position != 0) ? position == getItemCount() - 1 ? 1 : 0 : 2;
    }

    @Override // com.android.email.ui.AdapterCallback
    public SwipeableRecyclerView getListView() {
        return this.listView;
    }

    /** The search list spans folders, so it names none, as the conversation list adapter does. */
    @Override
    public String getFolderName() {
        return null;
    }

    @Override // com.android.email.ui.AdapterCallback
    public String getSearchQuery() {
        return this.fragment.getSearchQuery();
    }

    @Override // com.android.email.ui.AdapterCallback
    public BitmapCache getBitmapCache() {
        return this.bitmapCache;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public int getPrimaryColor() {
        return COUIContextUtil.getAttrColor(this.listView.getContext(), com.oplus.sauaar.R.attr.couiColorPrimary);
    }

    /**
     * Each view type gets its own holder: 0 is a conversation row with a click handler, 1 the
     * footer, 2 the header; any other type falls through to a conversation row with no click
     * handler.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            SlideConversationItemView itemView = new SlideConversationItemView(this.context, this.account);
            itemView.getConversationItemView().setOnClickListener(view -> {
                onItemViewClicked(view);
            });
            return new SwipeableConversationItemViewHolder(itemView);
        }
        if (viewType == 1) {
            // The footer view is picked when the holder is created, which is why setShowFooter
            // forces a full refresh.
            View footerView = this.showFooter ? this.customFooterView : this.footerSpace;
            // The spacer footer has no such container, so the lookup can give null and no click
            // listener is attached.
            SearchConversationListFooterView footer = (SearchConversationListFooterView) footerView.findViewById(R.id.footer_view_container);
            if (footer != null) {
                footer.setClickListener(this.footerClickListener);
            }
            return new FooterViewHolder(footerView);
        }
        if (viewType != 2) {
            SlideConversationItemView itemView = new SlideConversationItemView(this.context, this.account);
            return new SwipeableConversationItemViewHolder(itemView);
        }
        return new HeaderViewHolder(this.headerView);
    }

    /**
     * The position is resolved from the list view at click time rather than captured at creation,
     * because holders are recycled across positions.
     */
    private void onItemViewClicked(View view) {
        if (this.itemClickListener != null) {
            ConversationItemView itemView = (ConversationItemView) view;
            int position = getListView().getPositionOfItemView(itemView);
            this.itemClickListener.onItemClick(view, position);
        }
    }

    /**
     * Header holders need no binding, footers get only the current status, and conversation rows
     * are bound either statically or, when their id is in an animation set, through bindSlideItem.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int secondPos;
        boolean expand;
        boolean slideIn;
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof FooterViewHolder) {
            SearchConversationListFooterView convList = ((FooterViewHolder) holder).footerView;
            if (convList != null) {
                convList.updateStatus(this.footerStatus);
            }
        } else {
            int headerOffset = getHeaderOffset(position);
            int pos = position - headerOffset;
            // Positions past the paged data, such as the footer slot, are left unbound.
            if (pos >= super.getItemCount()) {
                return;
            }
            Conversation conv = getConversationAtPosition(pos);
            if (conv == null) {
                return;
            }
            // DateMarkUtil groups a timestamp into a date-group string resource, so marks are
            // compared as resource ids.
            int mark = DateMarkUtil.getDateMark(conv.dateMs);
            // The date mark is shown when the date group changes, except for today's group
            boolean isUpdate = mark != R.string.date_message_received_today;
            // A missing previous conversation is compared using a date of -1, so the mark then
            // depends on how that value is grouped.
            if (pos > 0) {
                Conversation previousConv = getConversationAtPosition(pos - 1);
                isUpdate = mark != DateMarkUtil.getDateMark(previousConv != null ? previousConv.dateMs : -1L) && isUpdate;
            }
            // Drives both the divider and the line mark: both show only when the next row shares
            // this row's date group.
            boolean res = isSameDateMark(mark, pos);
            // The first matching set wins: dismissing expands without sliding in, sliding out
            // expands and slides, collapsing neither expands nor slides, sliding in slides without
            // expanding.
            if (isDismissing(conv.id)) {
                expand = true;
                slideIn = false;
                secondPos = position;
            } else if (isSlidingOut(conv.id)) {
                expand = true;
                slideIn = true;
                secondPos = position;
            } else if (isCollapsing(conv.id)) {
                expand = false;
                slideIn = false;
                secondPos = position;
            } else if (isSlidingIn(conv.id)) {
                expand = false;
                slideIn = true;
                secondPos = position;
            } else {
                // A conversation without folders, or bound to a holder of another type, is left
                // unbound, since binding needs the first folder.
                List<Folder> folders = conv.getFolders();
                if (folders != null && folders.size() != 0) {
                    if (holder instanceof SwipeableConversationItemViewHolder) {
                        if (LogUtils.isLogEnabled()) {
                            LogUtils.debug("ConversationPagedListAdapter", "onBindViewHolder conv: " + conv);
                        }
                        SwipeableConversationItemViewHolder conversationItemViewHolder = (SwipeableConversationItemViewHolder) holder;
                        ConversationItemView itemView = conversationItemViewHolder.slideItemView.getConversationItemView();
                        // The tag records the adapter position, including any header offset.
                        itemView.setTag(Integer.valueOf(position));
                        itemView.setDividerVisible(res);
                        itemView.setMenuItemStyle(this.menuItemStyle);
                        // A row looks selected only while its adapter position matches
                        // selectedPosition, so a rebind after the selection moves clears it.
                        itemView.setSelected(this.selectedPosition == position);
                        BindConfig config = createBindConfig(isUpdate, res);
                        conversationItemViewHolder.slideItemView.bindConversation(conv, this.activityProxy, this.checkedSet, folders.get(0), this, config);
                        conversationItemViewHolder.slideItemView.refreshItem();
                        return;
                    }
                    return;
                }
                return;
            }
            // The values are passed by position, so slideIn reaches the parameter named
            // slidingOut, isUpdate the one named updateSenders and res the one named
            // updateStackedDrafts.
            bindSlideItem(conv, secondPos, holder, slideIn, expand, isUpdate, res);
        }
    }

    /**
     * The divider preference is read on every bind, so a change shows up the next time rows are
     * bound.
     */
    private BindConfig createBindConfig(boolean showDateMark, boolean showLineMark) {
        return new BindConfig(shouldShowDividers(), showDateMark, showLineMark);
    }

    private boolean isCollapsing(long conversationId) {
        return this.collapsingIds.contains(Long.valueOf(conversationId));
    }

    private boolean isSlidingIn(long conversationId) {
        return this.slidingInIds.contains(Long.valueOf(conversationId));
    }

    private boolean isDismissing(long conversationId) {
        return this.dismissingIds.contains(Long.valueOf(conversationId));
    }

    private boolean isSlidingOut(long conversationId) {
        return this.slidingOutIds.contains(Long.valueOf(conversationId));
    }

    /**
     * Binds and starts an animation at most once per conversation: the view is registered in
     * animatingItemViews before starting, and later binds of the same id are skipped until the
     * animator listener removes it.
     */
    private void bindSlideItem(Conversation conv, int position, RecyclerView.ViewHolder holder, boolean slidingOut, boolean expand, boolean updateSenders, boolean updateStackedDrafts) {
        List<Folder> folders = conv.getFolders();
        if (folders == null || folders.size() == 0) {
            return;
        }
        conv.position = position;
        // A conversation bound to a holder of another type is not animated at all.
        SlideConversationItemView slideView = this.animatingItemViews.get(Long.valueOf(conv.id));
        if (slideView == null && (holder instanceof SwipeableConversationItemViewHolder)) {
            slideView = ((SwipeableConversationItemViewHolder) holder).slideItemView;
            ConversationItemView itemView = slideView.getConversationItemView();
            itemView.setDividerVisible(updateStackedDrafts);
            // The translation is read before the item is refreshed and bound, and that value is
            // what startSlideAnimation receives.
            float translationX = itemView.getTranslationX();
            slideView.refreshItem();
            BindConfig config = createBindConfig(updateSenders, updateStackedDrafts);
            slideView.bindConversation(conv, this.activityProxy, this.checkedSet, folders.get(0), this, config);
            this.animatingItemViews.put(Long.valueOf(conv.id), slideView);
            // expand chooses the expand animation; otherwise the slide animation runs from the
            // translation read above.
            if (expand) {
                slideView.startExpandAnimation(this.animatorListener, slidingOut);
            } else {
                slideView.startSlideAnimation(this.animatorListener, slidingOut, translationX);
            }
        }
    }

    private boolean shouldShowDividers() {
        return MailPrefs.get().getShowDividers();
    }

    /**
     * Ignores targets that are not ConversationItemView; when removing the id empties the given
     * set, the pending removed listener fires and the list is refreshed once for that set.
     */
    private void updateAnimatingConversationItems(Object itemView, HashSet<Long> ids) {
        if (!ids.isEmpty() && (itemView instanceof ConversationItemView)) {
            Conversation conversation = ((ConversationItemView) itemView).getConversation();
            if (conversation == null) {
                LogUtils.debug("ConversationPagedListAdapter", "updateAnimatingConversationItems conv is null");
                return;
            }
            long conversationId = conversation.id;
            ids.remove(Long.valueOf(conversationId));
            this.animatingItemViews.remove(Long.valueOf(conversationId));
            // Passing null fires the listener already stored, then clears it, so it runs at most
            // once.
            if (ids.isEmpty()) {
                setItemsRemovedListener(null);
                invalidateCursor();
            }
        }
    }

    /**
     * The previous listener is invoked before being replaced, so whoever stored it hears that the
     * removal finished.
     */
    private void setItemsRemovedListener(SwipeableRecyclerView.ListItemsRemovedListener listener) {
        SwipeableRecyclerView.ListItemsRemovedListener listItemsRemovedListener = this.removedListener;
        if (listItemsRemovedListener != null) {
            listItemsRemovedListener.onItemsRemoved();
        }
        this.removedListener = listener;
    }

    // Stores the new account and reports whether anything affecting the list display changed
    private boolean updateAccount(Account newAccount) {
        boolean changed;
        Account account = this.account;
        // No change only when a previous account exists with the same uri, list icon mode,
        // capability 16384 support and list preview mode; once an account is held, newAccount must
        // not be null because its uri is read.
        if (account != null && account.uri.equals(newAccount.uri) && this.account.settings.listIconMode == newAccount.settings.listIconMode && this.account.supportsCapability(16384) == newAccount.supportsCapability(16384) && this.account.settings.listPreviewMode == newAccount.settings.listPreviewMode) {
            changed = false;
        } else {
            changed = true;
        }
        this.account = newAccount;
        return changed;
    }

    /**
     * Expects the view to be a SlideConversationItemView; any other view fails the cast.
     */
    private class SwipeableConversationItemViewHolder extends RecyclerView.ViewHolder {
        private SlideConversationItemView slideItemView;

        public SwipeableConversationItemViewHolder(@NonNull View view) {
            super(view);
            this.slideItemView = (SlideConversationItemView) view;
        }
    }

    /**
     * The container lookup gives null for the spacer footer, which onBindViewHolder checks before
     * updating status.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private SearchConversationListFooterView footerView;

        public FooterViewHolder(@NonNull View view) {
            super(view);
            this.footerView = (SearchConversationListFooterView) view.findViewById(R.id.footer_view_container);
        }
    }

    /**
     * Holds the shared header view; the adapter binds nothing into it.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;

        public HeaderViewHolder(@NonNull View view) {
            super(view);
            this.headerView = view;
        }
    }
}
