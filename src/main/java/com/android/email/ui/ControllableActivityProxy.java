/*
 * Stands in for a ControllableActivity by forwarding each overridden call to the wrapped delegate
 * and returning its result unchanged; it also acts as a ConversationPagedListAdapter.Listener.
 * onAttachmentShown is the one override that does not forward. Interface methods the class does
 * not override, such as isTwoPane, setSearchEnabled, setAccount, refreshFolders and loadMore,
 * never reach the delegate.
 */
package com.android.email.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;

public class ControllableActivityProxy implements ControllableActivity, ConversationPagedListAdapter.Listener {
    /**
     * Public and not final, so it can be swapped at any time; each call reads it afresh, and while
     * it is null every forwarding method throws NullPointerException.
     */
    public ControllableActivity delegate;

    /**
     * No null check here, so a null delegate only fails when a call is first forwarded.
     */
    public ControllableActivityProxy(ControllableActivity delegate) {
        this.delegate = delegate;
    }
    @Override
    public FolderSelector getFolderSelector() {
        return delegate.getFolderSelector();
    }

    @Override
    public ActivityController getActivityController() {
        return delegate.getActivityController();
    }

    @Override
    public FolderController getFolderController() {
        return delegate.getFolderController();
    }

    @Override
    public OutFolderController getOutFolderController() {
        return delegate.getOutFolderController();
    }

    @Override
    public ColorSearchController getColorSearchController() {
        return delegate.getColorSearchController();
    }

    @Override
    public Context getActivityContext() {
        return delegate.getActivityContext();
    }

    /**
     * The delegate's boolean is returned as is, so whether the item counts as handled is decided
     * entirely there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate.onOptionsItemSelected(item);
    }

    /**
     * Ignores the attachment, which may be null, and tells the delegate nothing.
     */
    @Override
    public void onAttachmentShown(@Nullable Attachment att) {

    }

    @NonNull
    @Override
    public ViewMode getViewMode() {
        return delegate.getViewMode();
    }

    @Override
    public ConversationListCallbacks getConversationListCallbacks() {
        return delegate.getConversationListCallbacks();
    }

    @Override
    public DrawerController getDrawerController() {
        return delegate.getDrawerController();
    }

    @Override
    public BitmapCache getBitmapCache() {
        return delegate.getBitmapCache();
    }

    @Override
    public KeyboardNavigationController getKeyboardNavigationController() {
        return delegate.getKeyboardNavigationController();
    }

    /**
     * The caller picks T; if it does not match the view found, the cast at the call site fails
     * with ClassCastException.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        return delegate.findViewById(id);
    }

    @Override
    public Context getApplicationContext() {
        return delegate.getApplicationContext();
    }

    @Override
    public ContentResolver getContentResolver() {
        return delegate.getContentResolver();
    }

    @Override
    public Intent getIntent() {
        return delegate.getIntent();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return delegate.getMenuInflater();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return delegate.getSupportFragmentManager();
    }

    @Override
    public Window getWindow() {
        return delegate.getWindow();
    }

    @Override
    public Folder getFolder() {
        return delegate.getFolder();
    }

    @Override
    public AccountController getAccountController() {
        return delegate.getAccountController();
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return delegate.getAppCompatActivity();
    }

    @Override
    public ConversationCheckedSet getCheckedConversations() {
        return delegate.getCheckedConversations();
    }

    /**
     * Both the resolver and the cache are passed on exactly as given.
     */
    @Override
    public ContactResolver getContactResolver(ContentResolver contentResolver, BitmapCache bitmapCache) {
        return delegate.getContactResolver(contentResolver, bitmapCache);
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        delegate.supportInvalidateOptionsMenu();
    }

    @Override
    public ContactLoaderCallbacks getContactLoaderCallbacks() {
        return delegate.getContactLoaderCallbacks();
    }

    @Override
    public ConversationUpdater getConversationUpdater() {
        return delegate.getConversationUpdater();
    }

    @Override
    public AggregationController getAggregationController() {
        return delegate.getAggregationController();
    }
}
