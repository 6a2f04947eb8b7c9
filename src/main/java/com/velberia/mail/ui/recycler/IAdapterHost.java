/*
 * Declares what the recycler list's helpers ask of the screen hosting them: activities, account
 * and folder, the selection tracker, CAB-mode state, paging and check-animation listeners.
 * ItemTouchEventDelegate reads getControllableActivity once when built and isInCabMode on each
 * intercepted event.
 */
package com.velberia.mail.ui.recycler;

import android.app.Activity;

import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.ControllableActivity;
import com.velberia.mail.ui.recycler.selection.ItemCheckAnimListener;

public interface IAdapterHost {

    ControllableActivity getControllableActivity();

    /**
     * The defaults return null or do nothing, so callers must allow for an implementer that does
     * not override them.
     */
    default Activity getActivity() {
        return null;
    }

    default Account getAccount(){return null;}

    default Folder getFolder(){return null;}

    int getCheckCurrentWidth();

    void loadMore();

    boolean isInCabMode();

    String getFromContactEmail();

    default String getFromContactName() {
        return null;
    }

    ISelectionTracker getSelectionTracker();

    default void onConversationSelected(Conversation conversation, int poistion){}

    void registerItemCheckAnimListener(ItemCheckAnimListener listener);

    void unRegisterItemCheckAnimListener(ItemCheckAnimListener listener);

}
