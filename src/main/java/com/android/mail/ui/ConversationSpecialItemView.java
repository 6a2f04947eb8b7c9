package com.android.mail.ui;

import android.app.LoaderManager;
import android.os.Bundle;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Folder;
import com.android.email.ui.AdapterCallback;

/**
 * A view of the Huawei build shown among the conversation list's rows (a tip): the list asks whether it shows at a
 * position, binds it to its fragment's loaders, tells it of the folder and cursor, of its adapter, of the list's
 * selection mode and visibility, and lets it keep its state (written from its implementer, ConversationTipsView).
 */
public interface ConversationSpecialItemView {
    /** The list is about to show the view. */
    void onGetView();

    /** Whether the view shows at the position of the list. */
    boolean getShouldDisplayInList(int position);

    void bindFragment(LoaderManager loaderManager, Bundle savedInstanceState);

    /** The list shows the folder with the cursor's conversations. */
    void onUpdate(Folder folder, ConversationCursor cursor);

    void setAdapter(AdapterCallback adapter);

    /** The list stops showing the view. */
    void cleanup();

    /** Whether a tap on the view reaches it. */
    boolean acceptsUserTaps();

    void saveInstanceState(Bundle outState);

    void onCabModeEntered();

    void onCabModeExited();

    void onConversationListVisibilityChanged(boolean visible);

    void onConversationSelected();
}
