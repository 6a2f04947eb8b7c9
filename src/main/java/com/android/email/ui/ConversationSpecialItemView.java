package com.android.email.ui;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Folder;

/**
 * A view shown among the conversation list's rows (a tip, a card, a guide). It is told when the
 * list's folder or cursor changes and when the list's modes change.
 */
public interface ConversationSpecialItemView {
    /** The list shows the folder with the cursor's conversations. */
    void onUpdate(Folder folder, ConversationCursor cursor);

    void setAdapter(AdapterCallback adapter);

    /** Whether the list shows it now. */
    boolean getShouldDisplayInList();

    /** Its place among the list's special items; the first place unless it says otherwise. */
    default int getPosition() {
        return 0;
    }

    default void onConversationSelected() {
    }

    default void onConversationListVisibilityChanged(boolean visible) {
    }

    default void onCabModeEntered() {
    }

    default void onCabModeExited() {
    }

    /** The list stops showing it. */
    default void cleanup() {
    }

    /** The list goes away. */
    default void destroy() {
    }
}
