package com.android.email.ui;

import android.content.DialogInterface;
import android.database.DataSetObserver;

import com.android.email.browse.UndoCallback;
import com.android.email.providers.Conversation;

import java.util.Collection;

/**
 * Changes conversations for the screens: read and starred state, folders, and deletion.
 */
public interface ConversationUpdater {
    /** Sets a column of the conversations to a value, for the list of the given flags. */
    void updateConversation(int viewModeFlags, Collection<Conversation> conversations,
            String column, boolean value);

    /** Sets a column of the conversations to a value, from the navigation item navId. */
    void updateConversations(int navId, Collection<Conversation> conversations, String column,
            boolean value);

    void markConversationsRead(int viewModeFlags, Collection<Conversation> conversations,
            boolean read, boolean viewed);

    /** Marks one conversation read; false when it could not be marked. */
    boolean markConversation(Conversation conversation, int viewModeFlags);

    void delete(int actionId, Collection<Conversation> conversations, DestructiveAction action,
            boolean isBatch);

    /** The action that the menu item actionId performs on the checked conversations. */
    DestructiveAction getBatchAction(int actionId, UndoCallback undoCallback);

    void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean isMoveTo);

    void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean isMoveTo, int moveSource);

    void assignFolder(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean ignoreErrors, int mode);

    void finishFolderChange();

    void finishFolderOperations();

    void exitCabMode();

    void registerConversationListObserver(DataSetObserver observer);

    void unregisterConversationListObserver(DataSetObserver observer);

    /** The listener of the confirmation dialog that a destructive action opened, if any. */
    DialogInterface.OnClickListener getConfirmListener();

    /**
     * After a star was taken off on the conversation screen: back to the list where the folder
     * shows only starred conversations (the Huawei pad's contact pane). Updaters that show no
     * conversation have nothing to leave.
     */
    default void backToListAfterRemoveStarIfNeeded() {
    }
}
