package com.android.email.ui;

import android.content.ContentResolver;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.browse.ConversationListFooterView;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.ui.attachment.LocalAttachmentPopupWindow;

/**
 * Apart from getViewMode and getSupportFragmentManager, the getters declared here default to null
 * and the actions to no-ops. Implementers override only what they support, and callers must handle
 * null.
 */
public interface ControllableActivity extends RestrictedActivity, UndoListener,
        ConversationListFooterView.FooterViewClickListener,
        RecyclerRelatedControllableActivity,
        LocalAttachmentPopupWindow.Callback {
    /**
     * @return UI elements that the controller depend on, among others.
     */
    public @NonNull ViewMode getViewMode();

    default public FolderSelector getFolderSelector() {
        return null;
    }

    default public ActivityController getActivityController() {
        return null;
    }

    default public FolderController getFolderController() {
        return null;
    }

    default public OutFolderController getOutFolderController() {
        return null;
    }

    default public ColorSearchController getColorSearchController() {
        return null;
    }

    default public ConversationListCallbacks getConversationListCallbacks() {
        return null;
    }

    default public DrawerController getDrawerController() {
        return null;
    }

    /**
     * Defaults to null, so a caller that needs a cache must check the result.
     */
    @Override
    default public BitmapCache getBitmapCache() {
        return null;
    }

    /**
     * Declared without a default, so every implementer must supply a fragment manager.
     */
    public FragmentManager getSupportFragmentManager();

    /** The activity's menu handling, which the list's navigation bar hands its items to. */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * @param enabled If true, search actions will be enabled, else disabled.
     */
    default public void setSearchEnabled(boolean enabled) {
    }

    /**
     * Returns whether we are the mode where the conversation list panel and conversation view
     * panel can both be visible (e.g. tablet, horizontal tablet).  In contrast, on phone or
     * vertical tablet, only one is allowed to be visible.
     */
    default public boolean isTwoPane() {
        // Single pane unless an implementer overrides this.
        return false;
    }

    default public Folder getFolder() {
        return null;
    }

    @Override
    default public AccountController getAccountController() {
        return null;
    }

    default public ConversationCheckedSet getCheckedConversations() {
        return null;
    }

    @Override
    default public ContactResolver getContactResolver(ContentResolver contentResolver, BitmapCache bitmapCache) {
        return null;
    }

    default public KeyboardNavigationController getKeyboardNavigationController() {
        return null;
    }

    default public ContactLoaderCallbacks getContactLoaderCallbacks() {
        return null;
    }

    default public ConversationUpdater getConversationUpdater() {
        return null;
    }

    /**
     * No-op by default, so the account is not changed unless an implementer acts on it.
     */
    default void setAccount(Account account, int startFlag) {

    }

    default void refreshFolders() {

    }

    /** Loads more of the folder's conversations, past those shown. */
    default void loadMore(Folder folder) {
    }

    default public AggregationController getAggregationController() {
        return null;
    }
}
