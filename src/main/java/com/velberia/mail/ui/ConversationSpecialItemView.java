package com.velberia.mail.ui;

import android.app.LoaderManager;
import android.os.Bundle;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Folder;
import com.android.email.ui.AdapterCallback;

/**
 * A view of the WPS list shown among its conversation rows (the contact card, the news entrance,
 * the search bar), written from its implementers: the list binds it to its loaders, tells it of
 * the folder and cursor, of its adapter, of the selection mode and visibility, and asks whether it
 * shows now and where. A view that needs none of it keeps the defaults: shown, first, taps its own.
 */
public interface ConversationSpecialItemView {
    default void bindFragment(LoaderManager loaderManager, Bundle savedInstanceState) {
    }

    /** The list shows the folder with the cursor's conversations. */
    default void onUpdate(Folder folder, ConversationCursor cursor) {
    }

    /** The list is about to show the view. */
    default void onGetView() {
    }

    default boolean getShouldDisplayInList() {
        return true;
    }

    default void setAdapter(AdapterCallback adapter) {
    }

    /** The list stops showing the view. */
    default void cleanup() {
    }

    /** Its place among the list's rows. */
    default int getPosition() {
        return 0;
    }

    default void saveInstanceState(Bundle outState) {
    }

    /** Whether a tap on the view reaches the list as a row's tap. */
    default boolean acceptsUserTaps() {
        return false;
    }

    default void onCabModeEntered() {
    }

    default void onCabModeExited() {
    }

    default void onConversationSelected() {
    }

    default void onConversationListVisibilityChanged(boolean visible) {
    }
}
