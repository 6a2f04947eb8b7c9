package com.android.email.messageview.util;

import com.google.android.collect.Maps;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

/**
 * A Map-like data structure that maps from one key to multiple values.  Values for the same key are
 * stored in a queue.
 */
public class DequeMap<K, V> {

    /**
     * A key's queue is created on first add and kept after it empties, until clear().
     */
    private final Map<K, Deque<V>> mMap = Maps.newHashMap();

    public void add(K key, V item) {
        Deque<V> pile = mMap.get(key);
        if (pile == null) {
            pile = new LinkedList<V>();
            mMap.put(key, pile);
        }
        // add() appends at the tail and poll() takes from the head, so each key is first-in,
        // first-out.
        pile.add(item);
    }

    /**
     * Remove the item at the head of the queue keyed by {@code key} and return it.
     * @return null if there is no queue for {@code key} or it is empty.
     */
    public V poll(K key) {
        Deque<V> pile = mMap.get(key);
        return pile == null ? null : pile.poll();
    }

    /**
     * Like poll() but leaves the item queued.
     */
    public V peek(K key) {
        Deque<V> pile = mMap.get(key);
        return pile == null ? null : pile.peek();
    }

    public void clear() {
        mMap.clear();
    }

    public interface Visitor<V> {

    }
}
