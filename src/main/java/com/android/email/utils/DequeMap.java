/*
 * Groups values into per-key FIFO queues held in a hash map. Each queue is created on the first
 * add for its key, and lookups on a key with no queue return null.
 */
package com.android.email.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Deque;
import java.util.Map;

/**
 * A map from a key to a collection of {@link java.util.Deque} deques.
 */
public class DequeMap<K, V> {

    private final Map<K, Deque<V>> mQueues = Maps.newHashMap();

    /**
     * Lazily creates a linked-list queue for a new key, then appends the value at the tail.
     */
    public void add(K key, V value) {
        Deque<V> queue = mQueues.get(key);
        if (queue == null) {
            queue = Lists.newLinkedList();
            mQueues.put(key, queue);
        }
        queue.add(value);
    }

    public V peek(K key) {
        Deque<V> queue = mQueues.get(key);
        return queue == null ? null : queue.peek();
    }

    public V poll(K key) {
        Deque<V> queue = mQueues.get(key);
        return queue == null ? null : queue.poll();
    }

    /**
     * Visits every queued value, with keys in hash-map order and each key's values from head to
     * tail.
     */
    public void visitAll(Visitor<V> visitor) {
        for (Map.Entry<K, Deque<V>> entry : mQueues.entrySet()) {
            for (V item : entry.getValue()) {
                visitor.visit(item);
            }
        }
    }

    public interface Visitor<V> {
        public void visit(V item);
    }
}
