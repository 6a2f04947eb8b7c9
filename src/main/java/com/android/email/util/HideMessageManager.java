package com.android.email.util;

import com.amazon.pim.utils.IdFilterProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton, Used to track 'archived' emails.
 */
public class HideMessageManager implements IdFilterProvider {
    /** Set of message IDs, indicates which emails should be hidden from the list */
    final Set<Long> mArchivedSet = new HashSet<Long>();

    // A local reference of the singleton.
    private static final HideMessageManager sInstance = new HideMessageManager();

    /**
     * A copy-on-write list lets listeners be added or removed without the lock. archive() iterates
     * over a snapshot.
     */
    final List<IdFilterListener> mListeners = new CopyOnWriteArrayList<IdFilterListener>();

    /** Hide the default constructor for a singleton. */
    private HideMessageManager() {
    }

    /** Returns the singleton. */
    public static HideMessageManager getInstance() {
        return sInstance;
    }

    /** Clear the archived message IDs. */
    public synchronized void reset() {
        // Listeners are not told about a reset.
        mArchivedSet.clear();
    }

    /**
     * Add IDs of messages that should be archived.
     */
    public synchronized void archive(Set<Long> messageIds) {
        // Listeners run while the lock is held and receive only this batch, not the whole set.
        mArchivedSet.addAll(messageIds);

        for (IdFilterListener l : mListeners) {
            l.onFilter(messageIds);
        }
    }

    /**
     * Returns whether the specified message is in the archived list.
     */
    public synchronized boolean contains(long messageId) {
        return isExcluded(messageId);
    }

    /**
     * Returns size of the archived list.
     */
    public synchronized int size() {
        return mArchivedSet.size();
    }

    @Override
    public void addListener(IdFilterListener l) {
        if (l != null) {
            mListeners.add(l);
        }
    }

    @Override
    public void removeListener(IdFilterListener l) {
        if (l != null) {
            mListeners.remove(l);
        }
    }

    @Override
    public synchronized boolean isExcluded(long id) {
        return mArchivedSet.contains(id);
    }

}
