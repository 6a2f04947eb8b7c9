/*
 * Shows the messages of one thread topic as a scrolling list of cards. A loader queries the
 * thread's messages newest first, and bindCursor compares each result with the cards it already
 * has by id: it creates, updates or destroys cards, then hands new and changed ones to showCards
 * to generate. Each generated card reports back through OnCardViewGenerateCompleteListener, which
 * inserts it into the list view by its card index. At first only a few cards are inserted; more
 * are posted in batches through MessageCardListHandler as the user scrolls to either end.
 * cardViews, cardViewsById, reverseOrder and pendingCardLoad are the shared state these paths read
 * and update.
 */
package com.android.email.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;

import com.android.email.BitmapCache;
import com.android.email.Controller;
import com.android.email.EmailBlackListAction;
import com.android.email.EmailUseful;
import com.android.email.MessageCardListContext;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.view.card.CardScrollView;
import com.android.email.view.card.CardViewDataLoader;
import com.android.email.view.card.MessageCardListView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.animator.MzPressAnimationHelper;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joor.Reflect;

public class MessageCardListFragment extends Fragment implements
        View.OnClickListener, FilterMessageDialog.Callback {
    /**
     * Read from the fragment arguments in onCreate. Supplies the mailbox, message id, timestamp,
     * label and mailbox name used by the query, the card views and reply-all.
     */
    public MessageCardListContext listContext;
    private MessageCardListView cardListView;
    private CardViewDataLoader cardDataLoader;
    /**
     * Message ids in cursor order, rebuilt on every bind and passed to the view pager when a
     * message is opened from a card.
     */
    public long[] cardIds;
    /**
     * Cards stored under their getKey value and looked up with the cursor's _id, so the two must
     * match for a card to be reused across loads.
     */
    protected HashMap<Long, MessageCardView> cardViewsById;
    /**
     * Every card of the current cursor, in cursor order (newest first), including cards that are
     * generated but not yet added to the list view.
     */
    protected ArrayList<MessageCardView> cardViews;
    protected MessageCardListHandler cardListHandler;

    // caches attachment bitmaps of the cards in the list, keyed by attachment id
    private BitmapCache<Long, Bitmap> bitmapCache;

    protected MessageCardViewActionListener cardViewActionListener;
    private OnCardViewGenerateCompleteListener generateCompleteListener;
    /**
     * True until the first call to showCards, which is the only call that orders generation around
     * the oldest unread card.
     */
    private boolean initialLoad;
    /**
     * Stays true until the loading indicator is removed; the scroll callbacks ignore requests to
     * load more cards while it is set.
     */
    private boolean loadingCards;
    /**
     * Wall-clock time of the previous bind; a known row whose timestamp is later than this counts
     * as changed content.
     */
    private long lastLoadTime;
    private String topicSubject;
    protected MessageCardView focusedCardView;
    protected LoaderManager loaderManager;
    protected Context appContext;
    /**
     * True when the thread order preference is "0". It flips which end of cardViews is the top of
     * the list view.
     */
    private boolean reverseOrder;
    private boolean attachmentAutoLoad;
    /**
     * Last orientation seen. Compared in onConfigurationChanged and checked by the single-tap
     * handler, which only acts in landscape.
     */
    public int orientation;
    private EmailAsyncTask.Tracker asyncTracker;
    private MzPressAnimationHelper pressAnimationHelper;

    /**
     * When the cache drops an attachment bitmap, this looks up the attachment row to find its
     * message and tells that message's card, if one is still mapped, that the attachment changed.
     */
    private BitmapCache.BitmapRemovedCallBack<Long> bitmapRemovedCallback = new BitmapCache.BitmapRemovedCallBack<Long>() {
        @Override
        public void onRemoved(Long attachmentId) {
            EmailContent.Attachment attachment = EmailContent.Attachment
                    .restoreAttachmentWithId(appContext, attachmentId);
            if (cardViewsById != null && attachment != null
                    && cardViewsById.containsKey(attachment.mMessageKey)) {
                cardViewsById.get(attachment.mMessageKey).notifyAttachmentUpdate(attachmentId);
            }
        }
    };

    protected LinearLayout loadingView;
    /**
     * Set by loadMoreCards when it posts a batch and cleared by the handler after inserting it, so
     * only one batch is in flight at a time.
     */
    boolean pendingCardLoad;

    /**
     * Stores the list context under the key that onCreate reads back.
     */
    public static MessageCardListFragment newInstance(MessageCardListContext listContext) {
        MessageCardListFragment f = new MessageCardListFragment();
        Bundle args = new Bundle();
        args.putParcelable("MESSAGE_CARD_LIST_CONTEXT", listContext);
        f.setArguments(args);
        return f;
    }

    /**
     * Reconciles the cards with a new cursor. Rows with unseen ids get new cards; known rows are
     * updated when their timestamp or flags changed. Cards whose rows are gone are destroyed.
     * Indexes are then renumbered and the new or changed cards are passed to showCards. A null
     * cursor only updates lastLoadTime.
     */
    private void bindCursor(Cursor cursor) {
        if (cursor != null) {
            // An empty result means the thread has no messages left, so the hosting activity is
            // closed instead of showing an empty list.
            if (cursor.getCount() == 0) {
                getActivity().finish();
                return;
            }
            ArrayList<MessageCardView> updatedCards = new ArrayList<MessageCardView>();
            ArrayList<MessageCardView> allCards = new ArrayList<MessageCardView>();
            boolean readStateChanged;
            // The same cursor object can be bound again by onLoadFinished, so it is rewound before
            // iterating.
            cursor.moveToPosition(-1);
            cardIds = new long[cursor.getCount()];

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));

                MessageCardView cardView;
                cardIds[cursor.getPosition()] = id;
                if (!cardViewsById.containsKey(id)) {
                    // create new card view for the message
                    EmailContent.Message msg = new EmailContent.Message();
                    msg.restore(cursor);
                    cardView = createCardView(msg);
                    cardView.setCardViewActionListener(cardViewActionListener);
                    cardView.setDataLoader(cardDataLoader);
                    cardView.setOnGenerateCompleteListener(generateCompleteListener);
                    cardViewsById.put(cardView.getKey(), cardView);
                    updatedCards.add(cardView);
                } else {
                    // Despite its name, this ends up holding the row's current read flag, which is
                    // compared with the card's stored flag below.
                    readStateChanged = false;
                    final long newDate = cursor.getLong(cursor
                            .getColumnIndex("timeStamp"));
                    cardView = cardViewsById.get(id);

                    readStateChanged |= (cursor.getInt(cursor
                            .getColumnIndex("flagRead")) == 1);
                    boolean favoriteStateChanged = (cursor.getInt(cursor
                            .getColumnIndex("flagFavorite")) == 1);

                    // For example, with lastLoadTime at T, a row stamped T+5000 is treated as
                    // changed even when its flags are the same.
                    boolean contentChanged = (newDate > lastLoadTime);
                    // A changed card gets the cursor's flags copied onto its message and has
                    // automatic mark-as-read turned off before it is queued for showCards.
                    if (contentChanged || (cardView.message.mFlagRead != readStateChanged)
                            || cardView.message.mFlagFavorite != favoriteStateChanged) {
                        cardView.message.mFlagRead = readStateChanged;
                        cardView.message.mFlagFavorite = favoriteStateChanged;
                        cardView.autoMarkReadEnabled = false;
                        updatedCards.add(cardView);
                    }
                }

                allCards.add(cardView);
            }

            // remove all cards that are no longer in the list
            for (MessageCardView oldCard : cardViews) {
                if (!allCards.contains(oldCard)) {
                    cardViewsById.remove(oldCard.getKey());
                    cardListView.removeCardView(oldCard);
                    oldCard.destroy();
                }
            }

            // Indexes run opposite to cursor order: with three rows at positions 0, 1 and 2 the
            // indexes are 2, 1 and 0. The newest message gets the highest index and the oldest
            // gets 0.
            for (MessageCardView cardView : allCards) {
                // update the card's position
                cardView.setCardIndex(allCards.size() - allCards.indexOf(cardView) - 1);
            }

            cardViews = allCards;
            showCards(updatedCards);
        }
        // Updated after every bind, so the next bind only treats rows stamped after this moment as
        // changed.
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Adds a new card in the position indicated by its index. If nothing has
     * been added yet, the card is inserted at index 0.
     */
    private void addCardView(MessageCardView cardView) {
        // Scans the cards already in the view for the first one the new card must precede. In
        // normal order the view is kept in ascending index order; with reverseOrder it is kept in
        // descending order. For example, in normal order with indexes 0, 2 and 5 added, a card
        // with index 3 goes in at view position 2, before 5. If no such card is found, it is
        // appended.
        int newCardIndex = cardView.getCardIndex();

        int newCardViewIndex = cardListView.getAddedCardViewCount();
        for (int i = 0; i < cardListView.getAddedCardViewCount(); i++) {
            int oldCardIndex = cardListView.getCardView(i).getCardIndex();
            if ((reverseOrder && newCardIndex > oldCardIndex)
                    || (!reverseOrder && newCardIndex < oldCardIndex)) {
                newCardViewIndex = i;
                break;
            }
        }

        cardListView.addCardView(cardView, newCardViewIndex);
    }

    /**
     * Updates the indicators at the top and bottom of the list depending on
     * whether the cards at either end have been added yet.
     */
    private void updateScrollButtons() {
        // determine the first card
        MessageCardView firstCard = reverseOrder ? cardViews.get(0) : cardViews.get(cardViews
                .size() - 1);
        // determine the last card
        MessageCardView lastCard = reverseOrder ? cardViews.get(cardViews.size() - 1) : cardViews
                .get(0);
        // Slot 0 is the top indicator and slot 1 the bottom one; each shows while the card for
        // that end has not been added. cardViews must not be empty here, because both ends are
        // read with get.
        cardListView.setLoadingVisible(cardListView.indexOfCard(firstCard) < 0, 0);
        cardListView.setLoadingVisible(cardListView.indexOfCard(lastCard) < 0?true:false, 1);
    }

    /**
     * Each card gets the fragment's androidx loader manager, the shared scroll view and the
     * current auto-load setting. Cards created before InitTask sets attachmentAutoLoad receive its
     * earlier value.
     */
    protected MessageCardView createCardView(EmailContent.Message msg) {
        return new MessageCardView(getActivity(), getActivity(), cardListView.getScrollView(),
                androidx.loader.app.LoaderManager.getInstance(this), msg, topicSubject, listContext.messageId, listContext.sortOrder,
                attachmentAutoLoad, listContext.mailboxName);
    }

    /**
     * Adds the cards that are ready but not yet shown, unless the card at the
     * end of the list in the given direction has already been added.
     * @param expand true when scrolled to the bottom, false when scrolled to the top.
     */
    public void loadMoreCards(boolean expand) {
        // A batch is already queued on the handler, so a second scroll event at the edge does
        // nothing until it has been inserted.
        if (pendingCardLoad) {
            return;
        }

        // The XOR picks which end of cardViews to check from the scroll direction and the order
        // preference. Expand true in normal order, or expand false with reverseOrder, checks
        // element 0; the other two cases check the last element.
        boolean first = expand ^ reverseOrder;
        // is the top or bottom card already in the list?
        MessageCardView firstCard = cardViews.get(first ? 0 : cardViews.size() - 1);
        // Only when the card for that end is still missing are cards collected. The batch holds
        // every card that is content-ready and not yet added, from either end, so it can also fill
        // gaps. Cards that are not ready are skipped and may be inserted later by the
        // generate-complete listener.
        if (cardListView.indexOfCard(firstCard) < 0) {
            pendingCardLoad = true;
            ArrayList<MessageCardView> cardsToLoad = new ArrayList<MessageCardView>();
            for (MessageCardView cardView : cardViews) {
                if (cardView.isContentReady() && cardListView.indexOfCard(cardView) < 0) {
                    cardsToLoad.add(cardView);
                }
            }
            cardListHandler.sendCardUpdate(cardsToLoad);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the activity's framework loader manager; the cursor loader below is registered on
        // it with id 1 and destroyed by the same id in onDestroy.
        loaderManager = requireActivity().getLoaderManager();

        appContext = getActivity().getApplicationContext();

        // Get the reverse order preference
        SharedPreferences prefs = appContext.getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        String currentThreadTopicOrderPreference = prefs.getString(
                "threadtopic_order", "1");
        // Read here on the main thread so the first binds already see it; InitTask reads the same
        // preference again in the background.
        reverseOrder = currentThreadTopicOrderPreference.equals("0");

        // Both collections must exist before the loader starts, because bindCursor reads and fills
        // them.
        cardViewsById = new HashMap<Long, MessageCardView>();
        cardViews = new ArrayList<MessageCardView>();

        // get the max heap size dedicated to the app and use a quarter of that
        // to initialize the attachment cache.
        int cacheSize = ((ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 4;

        bitmapCache = new BitmapCache<Long, Bitmap>(cacheSize, bitmapRemovedCallback);

        cardViewActionListener = createActionListener();
        generateCompleteListener = new OnCardViewGenerateCompleteListener();

        setHasOptionsMenu(true);

        listContext = (MessageCardListContext)getArguments().getParcelable(
                "MESSAGE_CARD_LIST_CONTEXT");
        // The search query of the list context serves as the thread subject passed to every card.
        topicSubject = listContext.searchQuery;
        cardDataLoader = new CardViewDataLoader();

        initialLoad = true;
        loadingCards = true;

        // Results are delivered to MessageListLoaderCallbacks, which binds each new cursor.
        loaderManager.initLoader(1, null, new MessageListLoaderCallbacks());
        // load the preference values on a separate thread
        asyncTracker = new EmailAsyncTask.Tracker();
        (new InitTask(asyncTracker)).executeParallel();

        // Captures the starting orientation so that later configuration changes can be detected.
        orientation = getResources().getConfiguration().orientation;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached by the inflater.
        View view = inflater.inflate(R.layout.threadtopic_card, null);

        cardListView = (MessageCardListView) UiUtilities.getView(view, R.id.scrollview);
        cardListView.setCallback(new MessageCardOnScrollChangedListener());
        // The gesture detector feeds double taps and confirmed single taps to
        // MessageCardListGestureListener.
        cardListView.setGestureDetector(new GestureDetector(new MessageCardListGestureListener()));

        // Created after cardListView because the handler constructor reads the list's scroll view.
        cardListHandler = new MessageCardListHandler(this);

        loadingView = (LinearLayout) UiUtilities.getView(view, R.id.loading);
        // Stays visible until enough cards are added for OnCardViewGenerateCompleteListener to
        // hide it.
        loadingView.setVisibility(View.VISIBLE);

        // The four options-bar buttons all route to onClick, which forwards them to the focused
        // card. Each is also registered with the press animation helper.
        LinearLayout optionsBar = (LinearLayout) inflater.inflate(R.layout.threadtopic_menu_container,
                 null);
        cardListView.setOptionsBar(optionsBar);
        View scrollButtonsView = inflater.inflate(R.layout.threadtopic_card_scroll_buttons, null);
        cardListView.setScrollButtons(scrollButtonsView);
        View replyButton = UiUtilities.getView(optionsBar, R.id.reply_button);
        replyButton.setOnClickListener(this);
        // The helper is created only once and is reused if the view is created again.
        if (pressAnimationHelper == null) {
            pressAnimationHelper = new MzPressAnimationHelper();
        }
        pressAnimationHelper.addTargetView(replyButton, false);
        View replyAllButton = UiUtilities.getView(optionsBar, R.id.reply_all_button);
        replyAllButton.setOnClickListener(this);
        pressAnimationHelper.addTargetView(replyAllButton, false);
        View forwardButton = UiUtilities.getView(optionsBar, R.id.forward_button);
        forwardButton.setOnClickListener(this);
        pressAnimationHelper.addTargetView(forwardButton, false);
        View moreButton = UiUtilities.getView(optionsBar, R.id.more_button);
        moreButton.setOnClickListener(this);
        pressAnimationHelper.addTargetView(moreButton, false);

        UsageStatsManager.getInstance().submitUsageIfEnabled("PV_detail", "theme");

        return view;
    }

    @Override
    public void onDestroy() {
        // The data loader is stopped first, then the cards are detached and destroyed. cardViews
        // is set to null, so the scroll callbacks must not run after this.
        this.cardDataLoader.stop();
        cardListView.removeAllCardViews();
        for (MessageCardView card : cardViews) {
            if (card != null) {
                card.destroy();
            }
        }
        cardViews.clear();
        cardViews = null;
        // Evicting the cache can trigger bitmapRemovedCallback, which queries the attachment table
        // for each bitmap removed.
        bitmapCache.evictAll();
        if (loaderManager != null) {
            loaderManager.destroyLoader(1);
            loaderManager = null;
        }
        // cancel async tasks.
        asyncTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    @Override
    public void onFilterConfirmed(final HashSet<String> senders, Set<Long> messageIds) {
        WaitProgressDialog.show(getString(R.string.message_list_autodeleting), false)
                .show(requireActivity().getSupportFragmentManager(), "WaitProgressDialog");

        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                final String[] array = senders.toArray(new String[0]);
                EmailBlackListAction.removeFromBlackList(array, appContext);
                EmailBlackListAction.deleteMessages(appContext, Controller.getInstance(), array);
                return null;
            }

            @Override
            protected void onSuccess(Void aVoid) {
                WaitProgressDialog.dismissInstance();
            }
        }.executeSerial();
    }

    public class MessageCardListGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are only counted for usage stats; handling is left to the default
            // listener.
            UsageStatsManager.getInstance().submitUsageIfEnabled("detail_clickzoom", "topic_follow");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps toggle full screen only in landscape; in other orientations the tap is
            // left unhandled.
            if (getActivity() instanceof AppCompatActivity && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                // The visibility of the action bar decides the direction of the toggle: hiding it
                // also puts the list into full screen and sticky immersive mode, and showing it
                // undoes both.
                if (actionBar.isShowing()) {
                    actionBar.hide(250);
                    cardListView.setFullScreen(true);
                    cardListView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    actionBar.show(250);
                    cardListView.setFullScreen(false);
                    cardListView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reads preferences off the main thread, sets reverseOrder and attachmentAutoLoad, and then
     * starts the card data loader.
     */
    private class InitTask extends EmailAsyncTask {
        public InitTask(EmailAsyncTask.Tracker tracker) {
            super(tracker);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Get the attachment auto load preference
            SharedPreferences prefs = appContext.getSharedPreferences(
                    "com.android.email_preferences", Context.MODE_PRIVATE);

            // Get the reverse order preference
            String currentThreadTopicOrderPreference = prefs.getString(
                    "threadtopic_order", "1");
            reverseOrder = currentThreadTopicOrderPreference.equals("0");

            // The default "0" turns auto-load off, so the network is only checked for other
            // values.
            String attachmentLoadPref = prefs.getString("attachment_auto_load", "0");
            if (!attachmentLoadPref.equals("0")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // get the active network info
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // attachmentAutoLoad is only assigned when a network is active, available and
                // connected; otherwise it keeps its previous value.
                if (networkInfo != null) {
                    // Availability & connection state info
                    boolean isAvailable = networkInfo.isAvailable();
                    NetworkInfo.State state = networkInfo.getState();
                    if (isAvailable && state == NetworkInfo.State.CONNECTED) {
                        // "2": always, "1": on Wi-Fi only
                        boolean attachmentAutoLoad = attachmentLoadPref.equals("2")
                                || (attachmentLoadPref.equals("1") && networkInfo
                                        .getType() == ConnectivityManager.TYPE_WIFI);
                        MessageCardListFragment.this.attachmentAutoLoad = attachmentAutoLoad;
                    }
                }
            }
            // fire up the card data loader
            cardDataLoader.start();
            return null;
        }
    }

    /**
     * Cursor loader for message list
     */
    private static class MessageCursorLoader extends ThrottlingCursorLoader {
        private MessageCardListContext listContext;

        public MessageCursorLoader(Context context, MessageCardListContext listContext) {
            super(context, EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.CONTENT_PROJECTION, null, null,
                    "timeStamp DESC");
            this.listContext = listContext;
        }

        @Override
        public Cursor loadInBackground() {
            long mailboxId = listContext.mailboxId;
            long messageId = listContext.messageId;
            long timestamp = listContext.timestamp;
            String label = listContext.label;
            boolean unread = listContext.isUnread;
            String mailboxName = listContext.mailboxName;

            // otherSelection picks the mailbox's messages using the message id. selection uses the
            // timestamp instead and drops messages whose To or Cc list contains the mailbox name.
            final String otherSelection = EmailContent.Message.buildMailboxSelection(getContext(), mailboxId, messageId);
            final String selection = EmailContent.Message.buildMailboxSelection(getContext(), mailboxId, timestamp)
                    + " AND ((toList NOT LIKE ? OR toList IS NULL )  AND (ccList NOT LIKE ? OR ccList IS NULL ))";
            // For an unread listing whose message id differs from the timestamp, both selections
            // are ORed together and limited to the thread label. The args then hold two LIKE
            // patterns, so a mailbox name m becomes %m% for the To and Cc checks, followed by the
            // label. Otherwise only the message-id selection and the label are used.
            if (unread && messageId != timestamp) {
                setSelection("(" + "(" + otherSelection + ")" + " OR " + "(" + selection
                        + ")" + ") AND threadTopic=?");
                setSelectionArgs(new String[]{
                        "%" + mailboxName + "%",
                        "%" + mailboxName + "%",
                        label
                });
            } else {
                setSelection(otherSelection + " AND threadTopic=?");
                setSelectionArgs(new String[]{label});
            }
            return super.loadInBackground();
        }
    }

    private class MessageListLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * The last cursor bound. It is kept so it can be closed when a different cursor arrives or
         * the loader resets.
         */
        private Cursor cursor;

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Null or already closed results are ignored and nothing is rebound.
            if (data == null || data.isClosed()) {
                return;
            }
            // The previous cursor is closed only when a different one replaces it; a repeated
            // delivery of the same cursor is simply bound again.
            if (cursor != data) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                cursor = data;
            }
            bindCursor(cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses the application context so the loader does not hold the activity.
            return new MessageCursorLoader(appContext, listContext);
        }
    }

    @Override
    public void onClick(View v) {
        // The options-bar buttons act on whichever card last showed the bar. Clicks are ignored
        // when no card is focused.
        switch (v.getId()) {
            case R.id.reply_button :
            case R.id.reply_all_button :
            case R.id.forward_button :
            case R.id.more_button :
                if (focusedCardView != null) {
                    focusedCardView.onClick(v);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The menu is rebuilt on every configuration change, even when the orientation is
        // unchanged.
        getActivity().invalidateOptionsMenu();
        if (newConfig.orientation != orientation) {
            // When turning to portrait, the action bar and system UI hidden by landscape full
            // screen are restored. Turning to any other orientation is only logged.
            if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (!actionBar.isShowing()) {
                    cardListView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    actionBar.show();
                }
            } else {
                UsageStatsManager.getInstance().submitUsageIfEnabled("detail_landscape", String.valueOf(1));
            }
            // Saved so the single-tap handler knows whether full-screen toggling applies.
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MessageCardView messageCardView = null;
        // Context menus come from web views registered in onWebViewCreated; the owning card is
        // expected to be the view's grandparent. Other views get no menu content here.
        if (v != null && v.getParent().getParent() instanceof MessageCardView) {
            messageCardView = (MessageCardView) v.getParent().getParent();
        }
        if (messageCardView == null) {
            return;
        }

        TextView titleView = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_title_view, null);
        menu.setHeaderView(titleView);
        // The card fills the menu and the custom title view itself.
        messageCardView.createWebContextMenu(getActivity().getMenuInflater(), menu, titleView, v,
                menuInfo);
    }

    /**
     * Subclasses can supply their own listener; onCreate calls this once and shares the result
     * with every card.
     */
    protected MessageCardViewActionListener createActionListener() {
        return new MessageCardViewActionListener();
    }

    /**
     * Generates the given cards. On the first load, generation starts at the
     * oldest unread card and goes on alternately to both sides of it.
     */
    protected void showCards(ArrayList<MessageCardView> cards) {
        boolean generatedFromUnread = false;
        if (initialLoad) {
            initialLoad = false;
            // find the oldest unread card
            long oldestUnreadTime = System.currentTimeMillis();
            int unreadCount = 0;
            int oldestUnreadIndex = -1;
            for (MessageCardView cardView : cards) {
                EmailContent.Message message = cardView.message;
                if (!message.mFlagRead) {
                    long timeStamp = message.mTimeStamp;
                    if (timeStamp < oldestUnreadTime) {
                        oldestUnreadIndex = cards.indexOf(cardView);
                        oldestUnreadTime = timeStamp;
                    }
                    unreadCount++;
                }
            }
            if (oldestUnreadIndex > -1) {
                generatedFromUnread = true;
                // The oldest-unread marker is only set when at least one card in the batch is
                // read.
                if (unreadCount < cards.size()) {
                    cards.get(oldestUnreadIndex).markOldestUnread();
                }
                int splitIndex = oldestUnreadIndex + 1;
                // Both lists are views of cards, so the split costs no copying; the oldest unread
                // card is the last element of beforeCards and is generated first.
                List<MessageCardView> beforeCards = cards.subList(0, splitIndex);
                List<MessageCardView> afterCards = cards.subList(splitIndex, cards.size());
                for (int i = 0; i < beforeCards.size() || i < afterCards.size(); i++) {
                    if (i < beforeCards.size()) {
                        beforeCards.get(beforeCards.size() - 1 - i).generate();
                    }
                    if (i < afterCards.size()) {
                        afterCards.get(i).generate();
                    }
                }
            }
        }
        if (!generatedFromUnread) {
            for (MessageCardView cardView : cards) {
                cardView.generate();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false so the selection is left to other handlers.
        return false;
    }

    /**
     * Inserts each generated card into the list view, keeps the end indicators current and removes
     * the loading indicator once the first batch is in.
     */
    private class OnCardViewGenerateCompleteListener implements
            MessageCardView.OnGenerateCompleteListener {
        @Override
        public void onGenerateComplete(MessageCardView cardView) {
            // Number of cards added freely before insertion is limited to gaps inside the shown
            // range.
            int loadNumber = 4;
            // inserts the freshly generated cardView at the correct position in the list if not
            // already there
            if (cardViews.indexOf(cardView) > -1
                    && cardListView.indexOfCard(cardView) == -1) {
                if (cardListView.getAddedCardViewCount() < loadNumber) {
                    addCardView(cardView);
                } else {
                    // beginCardView is the view end with the smallest index and endCardView the
                    // end with the largest, whatever the order. A card outside that range waits
                    // for loadMoreCards.
                    MessageCardView beginCardView = reverseOrder ? cardListView.getLastCardView() : cardListView.getFirstCardView();
                    MessageCardView endCardView = reverseOrder ? cardListView.getFirstCardView() : cardListView.getLastCardView();
                    if (cardView.getCardIndex() > beginCardView.getCardIndex()
                            && cardView.getCardIndex() < endCardView.getCardIndex()) {
                        addCardView(cardView);
                    }
                }
            }

            updateScrollButtons();

            // remove the loading indicator
            if (cardListView.getAddedCardViewCount() == cardViewsById.size()
                    || cardListView.getAddedCardViewCount() == loadNumber) {
                loadingCards = false;
                cardListView.setVisibility(View.VISIBLE);
                if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                    cardListView.collapseCards();
                    cardListView.resetScroll();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts card batches and toasts through the base handler's enqueueMessage. The fragment is
     * held weakly, so every entry point returns quietly once it has been collected.
     */
    public static class MessageCardListHandler extends
            CardScrollView.ScrollBlockedHandler {
        private static final int INSERT_CARD_MSG = 2;
        private static final int SHOW_SHORT_TOAST_MSG = 1;
        private static final int SHOW_LONG_TOAST_MSG = 4;

        private final WeakReference<MessageCardListFragment> fragmentRef;

        public MessageCardListHandler(MessageCardListFragment fragment) {
            super(fragment.cardListView.getScrollView());
            fragmentRef = new WeakReference<MessageCardListFragment>(fragment);
        }

        /**
         * Posts the whole batch as a single message, so all of its cards are inserted in one pass.
         */
        public void sendCardUpdate(ArrayList<MessageCardView> triggeredCards) {
            MessageCardListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            Message msg = new Message();
            msg.what = INSERT_CARD_MSG;
            msg.obj = triggeredCards;
            enqueueMessage(msg);
        }

        public void sendLongToast(String msg) {
            MessageCardListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // only post the toast while the activity is resumed
            if (fragment.getActivity() != null
                    && (Boolean) Reflect.on(fragment.getActivity()).call("isResumed").get()) {
                Message message = Message.obtain(this, SHOW_LONG_TOAST_MSG);
                message.obj = msg;
                enqueueMessage(message);
            }
        }

        public void sendShortToast(String msg) {
            MessageCardListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // only post the toast while the activity is resumed
            if (fragment.getActivity() != null
                    && (Boolean) Reflect.on(fragment.getActivity()).call("isResumed").get()) {
                Message message = Message.obtain(this, SHOW_SHORT_TOAST_MSG);
                message.obj = msg;
                enqueueMessage(message);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            MessageCardListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_SHORT_TOAST_MSG: {
                    String toastMsg = (String) msg.obj;
                    // Null or blank text shows no toast.
                    if (toastMsg != null && toastMsg.trim().length() > 0) {
                        Utility.showShortToast(fragment.getActivity(), toastMsg);
                    }
                    break;
                }
                case SHOW_LONG_TOAST_MSG: {
                    String toastMsg = (String) msg.obj;
                    if (toastMsg != null && toastMsg.trim().length() > 0) {
                        Utility.showToast(fragment.getActivity(), toastMsg);
                    }
                    break;
                }
                // Inserts each card of the batch at its ordered position, refreshes the indicators
                // and then clears pendingCardLoad so the next edge scroll can request more.
                case INSERT_CARD_MSG: {
                    ArrayList<MessageCardView> cards = (ArrayList<MessageCardView>) msg.obj;
                    for (MessageCardView card : cards) {
                        fragment.addCardView(card);
                    }
                    fragment.updateScrollButtons();
                    // release pending flag
                    fragment.pendingCardLoad = false;
                    break;
                }
                default:
                    // Other message types go to the base scroll handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Tells the list view whether more cards exist beyond either end and turns edge scrolls into
     * load requests.
     */
    private class MessageCardOnScrollChangedListener implements
            MessageCardListView.CardListViewCallback {
        @Override
        public boolean canScrollUp() {
            // In normal order the top of the view is the oldest card, which is the last element of
            // cardViews; with reverseOrder it is the first element.
            if (cardViews.size() > 0) {
                // has the card at this end not been added yet?
                MessageCardView lastCard = reverseOrder ? cardViews.get(0) : cardViews
                        .get(cardViews.size() - 1);
                if (cardListView.indexOfCard(lastCard) < 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void scrollToTop() {
            if (!loadingCards) {
                // Requests are ignored while the initial loading indicator is still up.
                loadMoreCards(false);
            }
        }

        @Override
        public boolean canScrollDown() {
            // Mirror of canScrollUp for the bottom of the view.
            if (cardViews.size() > 0) {
                // has the card at this end not been added yet?
                MessageCardView firstCard = reverseOrder ? cardViews.get(cardViews.size() - 1)
                        : cardViews.get(0);
                if (cardListView.indexOfCard(firstCard) < 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void scrollToBottom() {
            if (!loadingCards) {
                loadMoreCards(true);
            }
        }

        @Override
        public void setOptionsBarVisible(boolean visible, MessageCardView cardView) {
            // Tracks which card's options bar is shown; onClick forwards bar clicks to this card.
            focusedCardView = visible ? cardView : null;
        }

        @Override
        public int getCardViewCount() {
            // Counts all cards, including ones not yet added to the view.
            return cardViews.size();
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The status bar style depends only on whether the scroll view is at its top.
            if (!cardListView.getScrollView().canScrollVertically(-1)) {
                EmailUseful.setLightStatusBar(getActivity(), false);
            } else {
                EmailUseful.setLightStatusBar(getActivity(), true);
            }
        }
    }

    public class MessageCardViewActionListener {
        /**
         * Cards store and fetch attachment bitmaps in the shared cache through these methods. The
         * key is the attachment id that bitmapRemovedCallback resolves.
         */
        public void cacheBitmap(long callSource, Bitmap data) {
            bitmapCache.addBitmap(callSource, data);
        }

        public void onSelectCard(long messageId) {
            // Opens the selection screen with just this one message.
            LinkedHashSet<Long> set = new LinkedHashSet<Long>();
            set.add(messageId);
            ActivityHelper.openMessageSelection(MessageCardListFragment.this, set);
        }

        public Bitmap getCachedBitmap(long callSource) {
            return bitmapCache.get(callSource);
        }

        public void invalidateMenu() {
            getActivity().invalidateOptionsMenu();
        }

        public void onOpenMessage(EmailContent.Message message) {
            ActivityHelper.openMessage(getActivity(), message);

        }

        public boolean onLinkLongClick(View v, String url, EmailContent.Message message) {
            return ActivityHelper.showLinkMenu(getActivity(), v, url, message);
        }

        public void onWebViewCreated(WebView v) {
            // Registering the web view routes its long presses to onCreateContextMenu.
            registerForContextMenu(v);

        }

        public void onReplyAll(EmailContent.Message message) {
            // Builds the reply-all recipients as "address;personal" strings from the sender, To
            // and Cc, skipping any entry equal to the mailbox name. A message from x to the
            // mailbox and y, with z in Cc, yields entries for x, y and z. Repeated addresses are
            // kept.
            Address address = Address.getFirstAddress(message.mFrom);
            Address[] toAddress = Address.parse(message.mTo);
            Address[] ccAddress = Address.parse(message.mCc);
            ArrayList<String> addrs = new ArrayList<String>();
            if (!listContext.mailboxName.equals(address.getAddress())) {
                addrs.add(address.getAddress() + ";" + address.getPersonal());
            }
            for (Address add : toAddress) {
                if (!listContext.mailboxName.equals(add.getAddress())) {
                    addrs.add(add.getAddress() + ";" + add.getPersonal());
                }
            }
            for (Address add : ccAddress) {
                if (!listContext.mailboxName.equals(add.getAddress())) {
                    addrs.add(add.getAddress() + ";" + add.getPersonal());
                }
            }

            ActivityHelper.composeReplyAll(getActivity(), listContext.mailboxName,
                    message.mSubject, addrs);
        }

        public void onReplyTo(String detailedFrom) {

            // Only shows the given text as a long toast, through the handler's resumed check.
            cardListHandler.sendLongToast(detailedFrom);
        }

        public void onForwardTo(String detailedFrom) {
            // Only shows the given text as a short toast.
            cardListHandler.sendShortToast(detailedFrom);

        }

        public void onOpenMessageViewPager(long messageKey) {
            // Passes the ids of the current cards so the pager can page through the same thread.
            MessageViewPager.open(getActivity(), MessageListContext.forTopic(listContext.mailboxId,
                    listContext.messageId, listContext.label), messageKey, cardIds);
        }
    }
}
