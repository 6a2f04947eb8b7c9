package com.android.email.browse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.service.ServiceController;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.SearchParams;

import java.util.Collection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.Collections;

/**
 * The conversation list of one folder, read from the provider's conversation list uri. When the
 * provider's data changes the listeners are told that a refresh is required; {@link #refresh()}
 * queries again in the background and {@link #applyRefresh()} swaps the new rows in.
 */
public final class ConversationCursor extends AbstractCursor {
    private static final String TAG = "ConversationCursor";

    /** Told about changes of the list. */
    public interface ConversationListener {
        /** The provider's data changed: a refresh is needed. */
        void onRefreshRequired();

        /** A refreshed list is ready to be applied. */
        void onRefreshReady();

        /** The rows of the list changed. */
        void onDataSetChanged();
    }

    private final ContentResolver mResolver;
    private final Uri mUri;
    private final boolean mUseInitialConversationLimit;
    private final String mFolderKey;
    private final Folder mFolder;
    private final Folder mParentFolder;
    private final Account mAccount;
    private final boolean mSearchUnreadFilter;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ConversationListener> mListeners = new ArrayList<>();
    private final ContentObserver mObserver = new ContentObserver(mMainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            onUnderlyingChanged();
        }
    };

    private Cursor mUnderlying;
    private Cursor mRequeryCursor;
    private boolean mRefreshRequired;
    private boolean mPaused;
    private boolean mReleased;
    private boolean mRefreshing;
    private int mRefreshCount;
    private boolean mScrolledToBottom;

    public ConversationCursor(Activity activity, Uri uri, boolean useInitialConversationLimit,
            String folderKey, Folder folder, Folder parentFolder, Account account,
            boolean searchUnreadFilter) {
        mResolver = activity.getContentResolver();
        mAppContext = activity.getApplicationContext();
        synchronized (sCursors) {
            sCursors.add(this);
        }
        mUri = uri;
        mUseInitialConversationLimit = useInitialConversationLimit;
        mFolderKey = folderKey;
        mFolder = folder;
        mParentFolder = parentFolder;
        mAccount = account;
        mSearchUnreadFilter = searchUnreadFilter;
    }

    /** A cursor over a folder that is not shown under a parent folder. */
    public ConversationCursor(Activity activity, Uri uri, boolean useInitialConversationLimit,
            String folderKey, Folder folder, Account account, boolean searchUnreadFilter) {
        this(activity, uri, useInitialConversationLimit, folderKey, folder, null, account,
                searchUnreadFilter);
    }

    /** True when the cursor holds rows that the list may show. */
    public static boolean isReady(ConversationCursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.mUnderlying != null;
    }

    private Cursor query() {
        final Cursor cursor = mResolver.query(mUri, UIProvider.CONVERSATION_PROJECTION,
                null, null, null);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    /** Queries the provider; run off the main thread by the loader. */
    public void load() {
        final Cursor cursor = query();
        synchronized (this) {
            swapUnderlying(cursor);
            mReleased = false;
        }
    }

    private void swapUnderlying(Cursor cursor) {
        if (mUnderlying != null) {
            mUnderlying.unregisterContentObserver(mObserver);
            mUnderlying.close();
        }
        mUnderlying = cursor;
        if (cursor != null) {
            cursor.registerContentObserver(mObserver);
        }
        mRefreshRequired = false;
        mPos = -1;
    }

    /** Closes the rows; a later {@link #load()} reads them again. */
    public synchronized void release() {
        swapUnderlying(null);
        if (mRequeryCursor != null) {
            mRequeryCursor.close();
            mRequeryCursor = null;
        }
        mReleased = true;
    }

    private void onUnderlyingChanged() {
        if (mReleased) {
            return;
        }
        mRefreshRequired = true;
        if (!mPaused) {
            notifyRefreshRequired();
        }
    }

    public void addListener(ConversationListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(ConversationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private List<ConversationListener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    private void notifyRefreshRequired() {
        for (ConversationListener listener : listeners()) {
            listener.onRefreshRequired();
        }
    }

    private void notifyRefreshReady() {
        for (ConversationListener listener : listeners()) {
            listener.onRefreshReady();
        }
    }

    private void notifyDataChanged() {
        for (ConversationListener listener : listeners()) {
            listener.onDataSetChanged();
        }
    }

    public boolean isRefreshRequired() {
        return mRefreshRequired;
    }

    public boolean isRefreshReady() {
        return mRequeryCursor != null;
    }

    /**
     * Queries again in the background; the listeners hear onRefreshReady when it is done. Only
     * the last refresh asked for is kept: an earlier one may finish after it with older rows.
     */
    public boolean refresh() {
        if (mReleased) {
            return false;
        }
        final int refresh = ++mRefreshCount;
        new Thread(() -> {
            final Cursor cursor = query();
            mMainHandler.post(() -> {
                if (mReleased || refresh != mRefreshCount) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                if (mRequeryCursor != null) {
                    mRequeryCursor.close();
                }
                mRequeryCursor = cursor;
                notifyRefreshReady();
            });
        }, TAG).start();
        return true;
    }

    /** Swaps the refreshed rows in and tells the listeners. */
    public void applyRefresh() {
        if (mRequeryCursor == null) {
            return;
        }
        synchronized (this) {
            swapUnderlying(mRequeryCursor);
            mRequeryCursor = null;
        }
        onChange(true);
        notifyDataChanged();
    }

    /** Applies a finished refresh at once, else starts one. */
    public void sync() {
        if (isRefreshReady()) {
            applyRefresh();
        } else {
            refresh();
        }
    }

    /** Applies a refresh that became ready while the list was busy. */
    public void flushPendingUpdates() {
        if (isRefreshReady()) {
            applyRefresh();
        }
    }

    /** Reads the local rows again at once, on the calling thread. */
    public void requeryLocal() {
        synchronized (this) {
            swapUnderlying(query());
        }
        notifyDataChanged();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        if (mRefreshRequired) {
            notifyRefreshRequired();
        }
    }

    /** Writes a column change of a conversation to the provider and tells the listeners. */
    public void setConversationColumn(Uri conversationUri, String column, Object value) {
        final ContentValues values = new ContentValues(1);
        if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, value == null ? null : value.toString());
        }
        new Thread(() -> mResolver.update(conversationUri, values, null, null), TAG).start();
        notifyDataChanged();
    }

    /**
     * Writes a boolean column (such as read or starred) of each conversation: of each message of
     * a subject group's row. The batch flags describe how the list groups the rows (threads,
     * mailbox names).
     */
    public void updateBoolean(int batchFlags, Collection<Conversation> conversations, String column,
            boolean value) {
        for (Conversation conversation : conversations) {
            for (Uri uri : conversation.getMessageUris()) {
                setConversationColumn(uri, column, value);
            }
        }
    }

    /**
     * The uris of the conversations deleted here whose rows are still held. Deletes go to the
     * provider at once and the rows leave with the next refresh, so none are held back.
     */
    public Set<String> getDeletedItems() {
        return new HashSet<>();
    }

    /** The list bound the current row; all rows are loaded at once, so nothing more is fetched. */
    public void onItemBound() {
    }

    /** Whether the list shows the pull-to-refresh progress for this cursor. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Whether the list is scrolled to its last row. */
    public void setScrolledToBottom(boolean scrolledToBottom) {
        mScrolledToBottom = scrolledToBottom;
    }

    public boolean isScrolledToBottom() {
        return mScrolledToBottom;
    }

    /** The ids of the conversations the cursor holds now. */
    public Set<Long> getConversationIds() {
        final Set<Long> ids = new HashSet<>();
        if (mUnderlying == null) {
            return ids;
        }
        final int saved = mUnderlying.getPosition();
        final int idColumn = mUnderlying.getColumnIndex("_id");
        if (idColumn >= 0 && mUnderlying.moveToFirst()) {
            do {
                ids.add(mUnderlying.getLong(idColumn));
            } while (mUnderlying.moveToNext());
        }
        mUnderlying.moveToPosition(saved);
        return ids;
    }

    /** Marks the folder's conversations seen. */
    public void markContentsSeen() {
        if (mFolder == null || mFolder.uri == null) {
            return;
        }
        final ContentValues values = new ContentValues(1);
        values.put("seen", 1);
        new Thread(() -> mResolver.update(mFolder.uri, values, null, null), TAG).start();
    }

    /** Undoes the last change through the account's undo uri. */
    public void undo(Uri undoUri) {
        if (undoUri == null) {
            return;
        }
        new Thread(() -> {
            final Cursor cursor = mResolver.query(undoUri, UIProvider.CONVERSATION_PROJECTION,
                    null, null, null);
            if (cursor != null) {
                cursor.close();
            }
            mMainHandler.post(this::refresh);
        }, TAG).start();
    }

    /** The number of rows held locally. */
    public int getLocalCount() {
        return getExtras().getInt("cursor_local_total_count", getCount());
    }

    /** The conversation of the current row, with the column changes made here. */
    public Conversation getConversation() {
        if (mUnderlying == null || mPos < 0 || mPos >= getCount()
                || !mUnderlying.moveToPosition(mPos)) {
            return null;
        }
        return new Conversation(mUnderlying);
    }

    /** The conversation of the current row; the rows hold it whole, so full reads the same. */
    public Conversation getConversation(boolean full) {
        return getConversation();
    }

    public Conversation getCachedConversation() {
        return getConversation();
    }

    /** The position of the conversation with this id, or -1. */
    public int findPosition(long conversationId) {
        final int saved = mPos;
        try {
            for (int i = 0; i < getCount(); i++) {
                final Conversation conversation = moveToPosition(i) ? getConversation() : null;
                if (conversation != null && conversation.id == conversationId) {
                    return i;
                }
            }
            return -1;
        } finally {
            moveToPosition(saved);
        }
    }

    /** The position of the conversation with this id within its aggregation, or -1. */
    public int findPosition(long conversationId, long aggregationId) {
        final int saved = mPos;
        try {
            for (int i = 0; i < getCount(); i++) {
                if (!moveToPosition(i)) {
                    continue;
                }
                final Conversation conversation = getConversation();
                if (conversation != null && conversation.id == conversationId
                        && conversation.aggregationId == aggregationId) {
                    return i;
                }
            }
            return -1;
        } finally {
            moveToPosition(saved);
        }
    }

    /** The aggregation ids of the rows. */
    public Set<Long> getAggregationIds() {
        final Set<Long> ids = new HashSet<>();
        final int saved = mPos;
        for (int i = 0; i < getCount(); i++) {
            if (moveToPosition(i)) {
                final Conversation conversation = getConversation();
                if (conversation != null) {
                    ids.add(conversation.aggregationId);
                }
            }
        }
        moveToPosition(saved);
        return ids;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public Folder getParentFolder() {
        return mParentFolder;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getFolderKey() {
        return mFolderKey;
    }

    public boolean isSearchUnreadFilter() {
        return mSearchUnreadFilter;
    }

    public boolean useInitialConversationLimit() {
        return mUseInitialConversationLimit;
    }

    @Override
    public Bundle getExtras() {
        return mUnderlying != null ? mUnderlying.getExtras() : Bundle.EMPTY;
    }

    @Override
    public int getCount() {
        return mUnderlying != null ? mUnderlying.getCount() : 0;
    }

    @Override
    public String[] getColumnNames() {
        return mUnderlying != null ? mUnderlying.getColumnNames()
                : UIProvider.CONVERSATION_PROJECTION;
    }

    private Cursor row() {
        mUnderlying.moveToPosition(mPos);
        return mUnderlying;
    }

    @Override
    public String getString(int column) {
        return row().getString(column);
    }

    @Override
    public short getShort(int column) {
        return row().getShort(column);
    }

    @Override
    public int getInt(int column) {
        return row().getInt(column);
    }

    @Override
    public long getLong(int column) {
        return row().getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return row().getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return row().getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return row().getBlob(column);
    }

    @Override
    public boolean isNull(int column) {
        return row().isNull(column);
    }

    @Override
    public void close() {
        release();
        super.close();
    }

    /** Where the search whose rows the cursor holds stands: the device's rows, or the server's too. */
    public enum SearchState { LOCAL_FINISH, REMOTE_FINISH }

    /** Told how a search on the account's server goes. */
    public interface RemoteSearchCallBack {
        void onPreRemoteSearch();

        void onCancelRemoteSearch();

        void onPostRemoteSearch(Cursor result);
    }

    /** The rows are the device's until a search on the server has ended. */
    public volatile SearchState mSearchState = SearchState.LOCAL_FINISH;
    private Context mAppContext;
    private Thread mSearchTask;

    /**
     * Searches the account's server (the account of the account uri's last segment) for the query
     * in the mailbox of the folder uri's id, through the program's service, then reads the rows
     * again. The first search of a text starts at the top, a later one after the rows held.
     */
    public void requireRemoteSearch(String accountKey, String query, boolean isInit, long mailboxId,
            RemoteSearchCallBack callBack) {
        stopSearchTask();
        callBack.onPreRemoteSearch();
        final SearchParams params = new SearchParams(mailboxId, query,
                EmailContent.Message.SearchLocale.REMOTE, EmailContent.Message.SearchCategory.ALL);
        params.mOffset = isInit ? 0 : getCount();
        mSearchTask = new Thread(() -> {
            final Thread task = Thread.currentThread();
            Cursor result = null;
            try {
                ServiceController.searchMessages(mAppContext, Long.parseLong(accountKey), params);
                result = query();
            } catch (Exception e) {
                LogUtils.warn(TAG, "Remote search failed: %s", e);
            }
            final Cursor rows = result;
            mMainHandler.post(() -> {
                if (mSearchTask != task || mReleased || rows == null) {
                    if (rows != null) {
                        rows.close();
                    }
                    if (mSearchTask == task) {
                        mSearchTask = null;
                        callBack.onCancelRemoteSearch();
                    }
                    return;
                }
                mSearchTask = null;
                synchronized (this) {
                    swapUnderlying(rows);
                }
                mSearchState = SearchState.REMOTE_FINISH;
                notifyDataChanged();
                callBack.onPostRemoteSearch(this);
            });
        }, TAG);
        mSearchTask.start();
    }

    /** Drops the result of a running search on the server. */
    public void stopSearchTask() {
        mSearchTask = null;
    }

    /**
     * Serves the conversation lists under the authority that a subclass names: the uri
     * content://AUTHORITY/UNDERLYING_AUTHORITY/PATH stands for content://UNDERLYING_AUTHORITY/PATH,
     * whose rows it reads and changes.
     */
    public static abstract class ConversationProvider extends ContentProvider {
        protected abstract String getAuthority();

        @Override
        public boolean onCreate() {
            return true;
        }

        private Uri underlyingUri(Uri uri) {
            final List<String> segments = uri.getPathSegments();
            final Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(segments.get(0)).encodedQuery(uri.getEncodedQuery());
            for (String segment : segments.subList(1, segments.size())) {
                builder.appendPath(segment);
            }
            return builder.build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            return getContext().getContentResolver().query(underlyingUri(uri), projection,
                    selection, selectionArgs, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return getContext().getContentResolver().getType(underlyingUri(uri));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return getContext().getContentResolver().insert(underlyingUri(uri), values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return getContext().getContentResolver().update(underlyingUri(uri), values, selection,
                    selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return getContext().getContentResolver().delete(underlyingUri(uri), selection,
                    selectionArgs);
        }
    }

    /** The cursors made so far, while they are in use. */
    private static final Set<ConversationCursor> sCursors =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Tells the listeners of every open list that its rows changed (a contact's marks, ...). */
    public static void notifyAllListenerDataChanged() {
        final List<ConversationCursor> cursors;
        synchronized (sCursors) {
            cursors = new ArrayList<>(sCursors);
        }
        for (ConversationCursor cursor : cursors) {
            if (!cursor.mReleased) {
                cursor.mMainHandler.post(cursor::notifyDataChanged);
            }
        }
    }

    @Override
    public String toString() {
        return "{ConversationCursor folder=" + mFolderKey + " count=" + getCount() + "}";
    }
}
