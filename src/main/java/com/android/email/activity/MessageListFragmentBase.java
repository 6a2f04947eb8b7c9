package com.android.email.activity;

import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;

/**
 * Most methods are no-op defaults, so a subclass overrides only what it supports. The mailbox, its
 * ID, the data-loaded state and the inbox check must be provided.
 */
public abstract class MessageListFragmentBase extends Fragment {

    /**
     * The Amazon list's callback, which no subclass here takes (the Amazon MessageListFragment is not in the tree;
     * the Meizu fragment of that name neither extends this base nor shares its callback).
     */
    public void setCallback(Object listener) {}

    public abstract Mailbox getMailbox();

    /**
     * for Search functionality
     */
    public Mailbox getSearchedMailbox() {
        // Null by default, meaning no searched mailbox.
        return null;
    }

    public MessageListContext getListContext() {
        return null;
    }

    public void setSelectedMessage(long messageId, boolean scroll) {}

    /** The account the list shows; -1 where it shows none. */
    public long getAccountId() {
        return -1L;
    }

    /** The list's mailbox could not be found: by default nothing more is shown. */
    public void onMailboxRetrievalFailed() {}

    /**
     * Shows the list area ({@code R.id.listContainer}) in place of the loading indicator
     * ({@code R.id.progressContainer}), or the indicator again, as the platform's list fragment does.
     */
    public void setListShown(boolean shown) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final View progress = view.findViewById(R.id.progressContainer);
        final View list = view.findViewById(R.id.listContainer);
        if (progress != null) {
            progress.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (list != null) {
            list.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public abstract long getMailboxId();

    public abstract boolean hasDataLoaded();

    public void startSearch() {}

    public void cancelSearch() {}
    
    public void tryShowSearchBar(boolean preventDefault) { }

    public abstract boolean isInboxList();

    public void updateHighlight() {}

    public void onVisibilityChanged(boolean visibile) {}

    public boolean isInEditMode() {
        return false;
    }

    public void toggleEditMode() {}

    public void disableScrollbars() {}

    public void notifyRefreshComplete(long lastSyncTime) {}

    public void scrollToTop() {}

    public void cancelEdit() {}

    public void showCheckmark(boolean isChecked) {}
    
    /**
     * Returns false by default, so no key event is reported as handled.
     */
    public boolean handleKeyEvent(KeyEvent event) { return false; }
}
