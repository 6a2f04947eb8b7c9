/*
 * Declares what a conversation list needs from its host. It covers opening, removing, selecting,
 * marking read and flagging conversations, and entering and leaving action mode. It also shares
 * the conversation cursor and its observers, and keeps parcelable list state under string keys.
 */
package com.android.email.ui;

import android.database.DataSetObserver;
import android.os.Parcelable;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;

/**
 * Callbacks used by the conversation list
 */
public interface ConversationListCallbacks {
    void removeConversation(Conversation conversation);
    Conversation getCurrentConversation();
    void openConversation(Conversation conversation);

    boolean canSwitchFolder(Folder folder, boolean checkAuth);

    void markConversationRead(Conversation conversation, boolean read);

    void setConversationFlagged(Conversation conversation, boolean flagged);

    void onCabModeEntered();
    void onCabModeExited();
    /**
     * Optional hook with an empty default, so implementers that ignore list refreshes need not
     * override it.
     */
    default void onListRefresh() {
    }

    void onListChanged();

    void deselectAll();

    /**
     * Optional per-conversation check notification; the empty default lets hosts track selection
     * only through the other selection methods.
     */
    default void onConversationChecked(Conversation conversation, boolean checked) {
    }

    void invalidateList();

    boolean hasSelection();

    void registerCursorObserver(DataSetObserver observer);

    void unregisterCursorObserver(DataSetObserver observer);

    ConversationCursor getCursor();

    void registerDataSetObserver(DataSetObserver observer);

    void putSavedState(String listStateKey, Parcelable state);

    Parcelable getSavedState(String listStateKey);

    void removeSavedState(String key);

    void selectConversation(Conversation conversation, boolean visible, boolean isSelected);

    void hideLoading();

    /** The list of the folder was shown or hidden; true when the folder is the current one. */
    boolean onListVisibilityChanged(Folder folder, boolean visible);
}
