package com.android.email.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.EmailApplication;
import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Conversation;
import com.android.email.utils.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A Non-UI class encapsulating the set of Conversations. This is used to store the checked
 * set of email threads, and the set of selected threads, etc.
 */
public class ConversationCheckedSet implements Parcelable {
    // Static map linking hash codes of run-time created sets with their underlying set
    private static final HashMap<Integer, HashMap<Long, Conversation>> parcelCache
            = new HashMap<Integer, HashMap<Long, Conversation>>();
    // The "central" synchronization lock for this object. This is used to ensure thread safety
    // in updating or reading data in this object
    private final Object lock = new Object();
    /**
     * Keyed by conversation id. conversationIds maps each uri string to the same ids and is kept
     * in step by put, the removal paths and clear.
     */
    private final HashMap<Long, Conversation> conversations = new HashMap<>();
    /**
     * -1 means not yet computed. Once computed, the value is kept even when the contents change.
     * writeToParcel uses it as the parcel cache key.
     */
    private int cachedHashCode = -1;
    /**
     * A bimap, so a uri maps to one id and removal by id goes through the inverse view.
     */
    private final BiMap<String, Long> conversationIds = HashBiMap.create();
    @VisibleForTesting
    final Set<ConversationSetObserver> observers = new HashSet<ConversationSetObserver>();

    public ConversationCheckedSet() {
    }

    /**
     * Notify all the observers in the set when the set becomes "populated"
     */
    private void notifySetPopulated(ArrayList<ConversationSetObserver> observersCopy) {
        // Notification iterates a copy, so an observer may add or remove observers from its
        // callback. The lock is re-entrant, so a callback on the same thread may call back into
        // this set.
        synchronized (lock) {
            for (ConversationSetObserver observer : observersCopy) {
                observer.onSetPopulated(this);
            }
        }
    }

    /**
     * Notify all the observers in the set when the set contents change
     */
    private void notifySetChanged(ArrayList<ConversationSetObserver> observersCopy) {
        synchronized (lock) {
            for (ConversationSetObserver observer : observersCopy) {
                observer.onSetChanged(this);
            }
        }
    }

    /**
     * Notify all the observers in the set when the set becomes "empty"
     */
    private void notifySetEmptied(ArrayList<ConversationSetObserver> observersCopy) {
        synchronized (lock) {
            for (ConversationSetObserver observer : observersCopy) {
                observer.onSetEmpty();
            }
        }
    }

    /**
     * onSetChanged fires even when no id was present. onSetEmptied fires only on the transition
     * from non-empty to empty.
     */
    private void removeConversations(Collection<Long> conversationIdsToRemove) {
        synchronized (lock) {
            final boolean wasNotEmpty = !conversations.isEmpty();
            final Map<Long, String> idToCIds = conversationIds.inverse();
            for (Long id : conversationIdsToRemove) {
                conversations.remove(id);
                idToCIds.remove(id);
            }
            final ArrayList<ConversationSetObserver> observersCopy =
                    Lists.newArrayList(observers);
            notifySetChanged(observersCopy);
            if (conversations.isEmpty() && wasNotEmpty) {
                notifySetEmptied(observersCopy);
            }
        }
    }

    /**
     * Update aggregated conversations if needed
     *
     * @param cursor               Updated ConversationCursor holding the replacement conversations
     * @param updatedConversations Set of conversation ids which needs to be checked for aggregation update
     */
    private void updateAggregatedConversations(ConversationCursor cursor, Set<Long> updatedConversations) {
        // Outside aggregation mode, nothing is replaced and syncWithCursor removes every id it
        // passed in.
        if(!EmailApplication.getInstance().isAggregationMode()){
            return;
        }
        synchronized (lock) {
            Set<Long> ids = cursor.getAggregationIds();
            for (Iterator<Long> iterator = updatedConversations.iterator(); iterator.hasNext(); ) {
                final Long id = iterator.next();
                final Conversation conv = conversations.get(id);
                // Ids no longer checked are skipped, and so is everything when the cursor reports
                // no aggregation ids.
                if (conv == null || ids == null) {
                    continue;
                }
                if (ids.contains(conv.aggregationId)) {
                    final int pos = cursor.findPosition(conv.id, conv.aggregationId);
                    // The cursor position is saved and restored even when the move fails, so the
                    // caller's cursor is left where it was.
                    final int cursorOriginalPos = cursor.getPosition();
                    if (cursor.moveToPosition(pos)) {
                        final Conversation newConv = cursor.getConversation();
                        LogUtils.debug("ConvCheckedSet", "replace with new conv in aggregation mode, " +
                                "conv.contains:%b, newConv.contains:%b", containsId(id), containsId(newConv.id));
                        final Map<Long, String> idToCIds = conversationIds.inverse();
                        conversations.remove(id);
                        idToCIds.remove(id);
                        conversations.put(newConv.id, newConv);
                        conversationIds.put(newConv.uri.toString(), newConv.id);
                        // Dropping the id from the caller's set keeps syncWithCursor from removing
                        // the replacement afterwards.
                        iterator.remove();
                    }
                    cursor.moveToPosition(cursorOriginalPos);
                }
            }
        }
    }

    /**
     * Add a {@link ConversationSetObserver} to the set.
     */
    public void addObserver(ConversationSetObserver obs) {
        synchronized (lock) {
            observers.add(obs);
        }
    }

    /**
     * Observers are notified only if the set held something.
     */
    public void clear() {
        clearSet(false);
    }

    /**
     * Clears the set. Observers are notified if the set was not empty or if forceNotify is true.
     */
    public void clearSet(boolean forceNotify) {
        synchronized (lock) {
            final boolean wasNotEmpty = !conversations.isEmpty();
            conversations.clear();
            conversationIds.clear();
            // The set is always empty at this point, so notification depends only on forceNotify
            // or prior content. onSetChanged comes before onSetEmptied.
            if (conversations.isEmpty() && (forceNotify || wasNotEmpty)) {
                final ArrayList<ConversationSetObserver> observersCopy =
                        Lists.newArrayList(observers);
                notifySetChanged(observersCopy);
                notifySetEmptied(observersCopy);
            }
        }
    }

    public boolean contains(Conversation conv) {
        synchronized (lock) {
            return containsId(conv.id);
        }
    }

    public boolean containsId(Long convId) {
        synchronized (lock) {
            return conversations.containsKey(convId);
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return conversations.isEmpty();
        }
    }

    /**
     * Returns the map's live key view, not a copy. Reading it after the lock is released is
     * unsynchronized, which is why syncWithCursor copies it.
     */
    public Set<Long> getIds() {
        synchronized (lock) {
            return conversations.keySet();
        }
    }

    /**
     * forcePut drops any existing entry with the same uri or the same id instead of throwing.
     * onSetPopulated fires before onSetChanged.
     */
    public void put(Long convId, Conversation conv) {
        synchronized (lock) {
            final boolean initiallyEmpty = conversations.isEmpty();
            conversations.put(convId, conv);
            conversationIds.forcePut(conv.uri.toString(), convId);
            final ArrayList<ConversationSetObserver> observersCopy =
                    Lists.newArrayList(observers);
            if (initiallyEmpty) {
                notifySetPopulated(observersCopy);
            } else {
                LogUtils.debug("ConvCheckedSet", "put initiallyEmpty is false");
            }
            notifySetChanged(observersCopy);
        }
    }

    /**
     * Adds all conversations from a specified ConversationCheckedSet into this
     * ConversationCheckedSet.
     */
    public void putAll(ConversationCheckedSet otherSet) {
        // A null argument is ignored.
        if (otherSet == null)
            return;
        synchronized (lock) {
            final boolean initiallyEmpty = conversations.isEmpty();
            // Both the id-to-conversation map and conversationIds are merged, and
            // the notification order is the reverse of put.
            conversations.putAll(otherSet.conversations);
            for (Map.Entry<String, Long> entry : otherSet.conversationIds.entrySet()) {
                conversationIds.forcePut(entry.getKey(), entry.getValue());
            }
            final ArrayList<ConversationSetObserver> observersCopy =
                    Lists.newArrayList(observers);
            notifySetChanged(observersCopy);
            if (initiallyEmpty) {
                notifySetPopulated(observersCopy);
            } else {
                LogUtils.debug("ConvCheckedSet", "putAll initiallyEmpty is false");
            }
        }
    }

    public void removeById(Long convId) {
        synchronized (lock) {
            removeConversations(Collections.singleton(convId));
        }
    }

    public void removeObserver(ConversationSetObserver obs) {
        synchronized (lock) {
            observers.remove(obs);
        }
    }

    public int size() {
        synchronized (lock) {
            return conversations.size();
        }
    }

    /**
     * Removes the conversation if its id is checked, otherwise adds it.
     */
    public void toggle(Conversation conv) {
        final long convId = conv.id;
        if (containsId(convId)) {
            removeById(convId);
        } else {
            put(convId, conv);
        }
    }

    /**
     * Example: checked {1,2,3}, the cursor reports 1's uri deleted, and it holds id 2. Then
     * deletedIds is {1} and deltaIds is {2,3} minus {2}, giving {3}. Unless aggregation replaces
     * 3, ids 1 and 3 are removed.
     */
    public void syncWithCursor(ConversationCursor c) {
        synchronized (lock) {
            // An empty set returns before the cursor is examined, so a null cursor changes nothing
            // here.
            if (isEmpty()) {
                return;
            }
            if (c == null) {
                clear();
                return;
            }
            // Pass one, remove mappings that are no longer valid
            final Set<String> deletedUris = c.getDeletedItems();
            // Collect the ids of the checked conversations whose uris the cursor reports as deleted.
            final Set<Long> deletedIds = Sets.newHashSet();
            for (String cid : deletedUris) {
                final Long actual = conversationIds.get(cid);
                if (actual != null) {
                    deletedIds.add(actual);
                }
            }

            // The checked conversations that are not among the deleted ones.
            final Set<Long> deltaIds = new HashSet<>(getIds());
            deltaIds.removeAll(deletedIds);

            // keep the ids that the cursor still holds
            final Set<Long> ids = c.getConversationIds();
            // When the cursor reports no ids, every non-deleted checked id stays in the delta and
            // is removed.
            if (!deltaIds.isEmpty() && ids != null) {
                deltaIds.removeAll(ids);
            }
            // we should update the aggregated conversations prior to removing them
            updateAggregatedConversations(c, deltaIds);
            // update deletedIds with deltas
            deletedIds.addAll(deltaIds);
            removeConversations(deletedIds);
        }
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<Conversation> getConversations() {
        synchronized (lock) {
            return conversations.values();
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return String.format("%s:%s", super.toString(), conversations);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (lock) {
            // Only this hash goes into the parcel. The map is stashed in the static cache under
            // it, so it can be restored only in this process, and only by the first read.
            cachedHashCode = hashCode();
            out.writeInt(cachedHashCode);
            ConversationCheckedSet.parcelCache.put(cachedHashCode, conversations);
        }
    }

    public static final ClassLoaderCreator<ConversationCheckedSet> CREATOR =
            new ClassLoaderCreator<ConversationCheckedSet>() {
                @Override
                public ConversationCheckedSet createFromParcel(Parcel in, ClassLoader loader) {
                    return new ConversationCheckedSet(in, loader);
                }

                @Override
                public ConversationCheckedSet createFromParcel(Parcel source) {
                    return new ConversationCheckedSet(source, null);
                }

                @Override
                public ConversationCheckedSet[] newArray(int size) {
                    return new ConversationCheckedSet[size];
                }
            };

    private ConversationCheckedSet(Parcel in, ClassLoader classLoader) {
        // Note: Conversations are NOT written to the parcel; instead, the HashMap stored
        // at runtime is retrieved from the parcel cache by its hash code.
        synchronized (lock) {
            cachedHashCode = in.readInt();
            // A missing or empty cache entry yields an empty set. No observers exist yet, so the
            // put calls below notify nobody.
            final HashMap<Long, Conversation> parcelSet
                    = ConversationCheckedSet.parcelCache.get(cachedHashCode);
            if (parcelSet != null && !parcelSet.isEmpty()) {
                for (final Conversation conversation : parcelSet.values()) {
                    put(conversation.id, conversation);
                }
            }
            // The entry is removed after reading, so a second read of the same parcel gives an
            // empty set.
            ConversationCheckedSet.parcelCache.remove(cachedHashCode);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationCheckedSet thatSet = (ConversationCheckedSet) o;
        // Only hashes are compared, computed first if needed. An unparcelled set keeps the
        // writer's hash and so equals the original, whatever either holds.
        return hashCode() == thatSet.hashCode();
    }

    @Override
    public int hashCode() {
        synchronized (lock) {
            if (cachedHashCode == -1) {
                // Includes the lock's identity hash, so separate instances with equal contents
                // normally differ. A computed value of -1 is recomputed on every call.
                cachedHashCode = Objects.hash(lock, conversations, conversationIds, observers);
            }
            return cachedHashCode;
        }
    }
}
