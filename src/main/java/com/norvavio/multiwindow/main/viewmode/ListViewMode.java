/*
 * Keeps list screen state for the life of the view model: the opened conversation, whether the
 * list sits at its top, and whether the search bar still waits to become the header. These are
 * plain fields without LiveData, so changing them notifies nobody.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;

import androidx.annotation.NonNull;

import com.android.email.providers.Conversation;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class ListViewMode extends BaseViewModel {

    // 当前打开Conversation
    private Conversation openedConversationData;
    // list滑动状态
    private boolean isScrollTop = true;

    public ListViewMode(@NonNull Application application) {
        super(application);
    }

    public Conversation getOpenedConversationData() {
        return openedConversationData;
    }

    public void setOpenedConversationData(Conversation openedConversationData) {
        this.openedConversationData = openedConversationData;
    }

    public boolean getScrollTop() {
        return isScrollTop;
    }

    public void setScrollTop(boolean isScrollTop) {
        this.isScrollTop = isScrollTop;
    }

    /**
     * Starts true; nothing here sets it back, so callers must clear it once the header is
     * attached.
     */
    private boolean isHeaderPending = true;

    /** Whether the search bar still waits to become the list's header (true until it is attached). */
    public boolean isHeaderPending() {
        return isHeaderPending;
    }

    public void setHeaderPending(boolean isHeaderPending) {
        this.isHeaderPending = isHeaderPending;
    }
}
