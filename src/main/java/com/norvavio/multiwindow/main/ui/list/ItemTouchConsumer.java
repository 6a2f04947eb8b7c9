/*
 * Callbacks a swipe handler reads from its host: selection mode, current folder, context and swipe
 * result.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.content.Context;

import com.email.sdk.api.Folder2;

public interface ItemTouchConsumer {
    boolean isInCabMode();

    Folder2 getFolder();

    Context getContext();

    void onSwiped(ConversationItemView view, int swipeOp);
}
