/*
 * Keeps one process-wide cache of the messages shown in a single chat, tied to an account, a
 * mailbox and a chat key. Messages sit in a Guava table whose row key is the display position and
 * whose column key is the message id. putAtEnd appends at the next position, and put inserts only
 * when the position, the id and the item are all new. removeRowSafely and removeColumnSafely
 * delete one cell, then restore shifts every later row down by one, so positions stay 0 to
 * size()-1 with one cell per row.
 */
package com.velberia.mail.chat;

import android.content.Context;

import com.android.emailcommon.provider.Mailbox;
import com.google.common.collect.HashBasedTable;

/**
 * new structure of cache;
 */
public class ChatCache {
    public int chatKey;
    public long accountKey;
    public long mailboxKey;
    /**
     * Created lazily by getInstance and shared by every caller; init and clear reset it in place
     * instead of replacing it.
     */
    private static ChatCache chatCache = null;
    public ChatViewUtils.ChatLayoutConfig namesInfo;
    /**
     * Each row is meant to hold exactly one cell, because getRow, removeRow and restore read only
     * the first column of a row.
     */
    public HashBasedTable<Integer, Long, ChatMessage> hashTable = HashBasedTable.create();

    /**
     * Swaps in a new empty table, so every message cached for the previous chat is dropped, and
     * rebuilds namesInfo from the given context.
     */
    public void init(String query, int chatKey, Context context, long accountKey2,
            long mailboxKey2) {
        this.chatKey = chatKey;
        this.accountKey = accountKey2;
        this.mailboxKey = mailboxKey2;
        this.hashTable = HashBasedTable.create();
        this.namesInfo = new ChatViewUtils.ChatLayoutConfig(context);
    }

    private ChatCache() {

    }

    public static ChatCache getInstance() {
        if (chatCache == null) {
            chatCache = new ChatCache();
        }
        return chatCache;
    }

    public boolean checkAccount(long theaccountKey) {
        return this.accountKey == theaccountKey;
    }

    /**
     * True when the new mailbox is the cached one or the account's outbox; the outbox id is looked
     * up on each call from the cached accountKey.
     */
    public boolean checkMailBox(long newMailBoxKey, Context context) {
        // mailbox type 4: outbox
        long outBoxKey = Mailbox.findMailboxOfType(context, this.accountKey, Mailbox.TYPE_OUTBOX);
        if ((this.mailboxKey == newMailBoxKey) || (outBoxKey == newMailBoxKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the keys to -1 and empties the table, but keeps the table object and namesInfo.
     */
    public void clear() {
        chatKey = -1;
        accountKey = -1;
        mailboxKey = -1;
        if (hashTable != null) {
            hashTable.clear();
        }
    }

    /*
     * ======put data======
     */
    public void putAtEnd(ChatMessage chatCacheItem) {
        putAtEnd(chatCacheItem.id, chatCacheItem);
    }

    /**
     * Uses the current row count as the new position, so with rows 0 to 2 the item goes to row 3.
     * This relies on rows being contiguous from 0, and unlike put it does not check whether the id
     * is already cached.
     */
    public void putAtEnd(long messageId, ChatMessage chatCacheItem) {
        int position = hashTable.rowKeySet().size();
        hashTable.put(position, messageId, chatCacheItem);
    }

    /**
     * The item is silently ignored when its position, its message id or the same item already
     * exists, which keeps each row and each column to a single cell.
     */
    public void put(int position, long messageId, ChatMessage chatCacheItem) {
        // must ensure the value is unique in the Table
        if ((!hashTable.containsRow(position)) && (!hashTable.containsColumn(messageId))
                && (!hashTable.containsValue(chatCacheItem))) {
            hashTable.put(position, messageId, chatCacheItem);
        }
    }

    /*
     * ======contains======
     */
    public boolean contains(int position, long messageId) {
        return hashTable.contains(position, messageId);
    }

    /*
     * ======get data======
     */
    public ChatMessage getRow(int position) {
        ChatMessage item = null;
        if (containsRow(position)) {
            long messageId = hashTable.row(position).keySet().iterator().next();
            item = get(position, messageId);
        }
        return item;
    }

    public ChatMessage getColumn(long messageId) {
        ChatMessage item = null;
        if (containsColumn(messageId)) {
            int position = hashTable.column(messageId).keySet().iterator().next();
            item = get(position, messageId);
        }
        return item;
    }

    public ChatMessage get(int position, long messageId) {
        return hashTable.get(position, messageId);
    }

    /*
     * ======remove data======
     */
    public boolean removeRowSafely(int position) {
        boolean isContain = false;
        if (containsRow(position)) {
            long messageId = hashTable.row(position).keySet().iterator().next();
            removeSafely(position, messageId);
            isContain = true;
        }
        return isContain;
    }

    public boolean removeColumnSafely(long messageId) {
        boolean isContain = false;
        if (containsColumn(messageId)) {
            int position = hashTable.column(messageId).keySet().iterator().next();
            removeSafely(position, messageId);
            isContain = true;
        }
        return isContain;
    }

    /**
     * Removal and the shift of later rows must run together; removing alone would leave a gap that
     * putAtEnd, getRow and restore do not expect.
     */
    private void removeSafely(int position, long messageId) {
        remove(position, messageId);
        restore(position);
    }

    private void removeRow(int position) {
        long messageId = hashTable.row(position).keySet().iterator().next();
        remove(position, messageId);
    }

    @SuppressWarnings("unused")
    private void removeColumn(long messageId) {
        int position = hashTable.column(messageId).keySet().iterator().next();
        remove(position, messageId);
    }

    @SuppressWarnings("unused")
    private void removeValue(ChatMessage chatCacheItem) {
        hashTable.remove(chatCacheItem, chatCacheItem.id);
    }

    // with messageId/position not changed
    private void remove(int position, long messageId) {
        hashTable.remove(position, messageId);
    }

    public boolean containsColumn(long messageId) {
        return hashTable.containsColumn(messageId);
    }

    public boolean containsRow(int position) {
        return hashTable.containsRow(position);
    }

    public boolean containsValue(ChatMessage chatCacheItem) {
        return hashTable.containsValue(chatCacheItem);
    }

    /*
     * ======other operation after data is removed======
     */
    public int size() {
        // Counts rows, which equals the number of messages while each row holds one cell.
        return hashTable.rowMap().size();
    }

    /**
     * Moves each row after the removed position up by one. Example: rows 0, 1 and 2 with row 1
     * removed give size 2; index 1 moves row 2 to row 1, then index 2 is not below 2 and the loop
     * stops, leaving rows 0 and 1. Within a pass, removeRow and put cancel out, so the bound stays
     * at the new row count.
     */
    private void restore(int position) {
        for (int index = position; index < size(); index++) {
            ChatMessage chatCacheItem = getRow(index + 1);
            removeRow(index + 1);
            put(index, chatCacheItem.id, chatCacheItem);
        }
    }

}
