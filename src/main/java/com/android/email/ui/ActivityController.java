/*
 * Declares the single contract a mail activity controller fulfils, gathering list, folder,
 * account, undo, connectivity, keyboard and attachment-popup callbacks into one type alongside
 * hooks named after the activity's own lifecycle callbacks. Callers reach fragments, the checked
 * set, the cursor and the current account through it. The default methods return null, false or do
 * nothing, so an implementation without search, tablet, split-screen or refresh support may leave
 * them out. Callers of those default getters must cope with null.
 */
package com.android.email.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.LayoutRes;

import java.util.Collection;

import com.android.email.EmailConnectivityManager;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.ConversationListFooterView;
import com.android.email.browse.UndoCallback;
import com.android.email.event.KeyEventController;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.ui.attachment.LocalAttachmentPopupWindow;

/**
 * Controller that controls the behavior of the mail activity.
 * Implementations provide the activity lifecycle hooks, the view mode and the
 * visibility state of the conversation list.
 */
public interface ActivityController extends LayoutListener, ViewMode.ModeChangeListener,
        ConversationListCallbacks, ConversationSetObserver,
        ConversationCursor.ConversationListener, FolderSelector, UndoListener,
        ConversationUpdater, ErrorListener, FolderController, AccountController,
        SwipeGuideController, ConversationPositionTracker.Callbacks,
        ConversationListFooterView.FooterViewClickListener, RecentFolderController,
        OutFolderController, FragmentLauncher, KeyboardNavigationController,
        EmailConnectivityManager.OnConnectivityChangeListener,
        LocalAttachmentPopupWindow.Callback {

    /**
     * Returns null unless overridden, so callers must check before using the mode.
     */
    default public ViewMode getViewMode() {return null;}

    /**
     * Null by default as well, like getViewMode.
     */
    default public KeyEventController getKeyEventController() { return null; }

    public void onBackFromConversation();

    void setCurrentConversation(Conversation conversation);

    void onFolderChanged();

    /**
     * The three search hooks default to doing nothing and to reporting no search, so a controller
     * that does not override them always answers false from isInSearch.
     */
    default public void setSearchMode(boolean enabled) {}

    default void onSearchStarted() {}

    default public boolean isInSearch() { return false; }

    public void refreshUi();

    void onConversationSelected(Conversation conversation);

    /**
     * These three getters have no default, so each implementation supplies them, but nothing in
     * this interface promises that the returned fragment or controller is non-null.
     */
    FolderListFragment getFolderListFragment();

    ConversationListFragment getConversationListFragment();

    DrawerController getDrawerController();

    public boolean isConversationListVisible();

    public boolean onBackPressed();

    /** The list's account and folder now shown; null where the controller keeps none. */
    default com.android.email.ConversationListContext getCurrentListContext() { return null; }

    public boolean isDrawerOpen();

    public void setSwipeEnabled(boolean enabled);

    public void onStateChanged(boolean enabled, int state);

    public boolean onUpPressed();

    public void onNavigateUp();

    public boolean isAccountChanging();

    public boolean isInSelectionMode();

    public ConversationCheckedSet getCheckedSet();

    public boolean isConversationMode();

    /**
     * Tablet and split-screen queries default to false and null; callers must check
     * getSplitScreenHelper for null unless the implementation overrides it.
     */
    default public boolean isTablet() { return false; }

    default public SplitScreenHelper getSplitScreenHelper() { return null; }

    default public boolean isSplitScreenEnabled() { return false; }

    /**
     * A refresh request does nothing unless overridden.
     */
    default public void onRefresh() {}

    public View.OnClickListener getNavigationClickListener();

    public void setListAdapter(AnimatedRecyclerAdapter adapter);

    public void onFolderSelected();

    /** The cursor of the conversation list that is shown. */
    ConversationCursor getConversationListCursor();

    /**
     * Unlike getCurrentListContext, this has no default, so each implementation must supply the
     * account itself.
     */
    Account getCurrentAccount();

    /** The action that deletes (actionId) the conversations, chained to the undo callback. */
    DestructiveAction getDestructiveAction(int actionId, Collection<Conversation> target,
            boolean isBatch, UndoCallback undoCallback);

    View.OnClickListener getNavigationOnClickListener();

    boolean isAggregating();

    void exitAggregation();

    boolean isScrollDisabled();

    void onConnectivityChanged(boolean isLargeScreen, int count);

    void onConversationEmptyVisibilityChanged(boolean show, int listSize);

    void refreshConversationList();

    void showConversationPane(Conversation conversation);

    void showUndoBar(ToastBarOperation op);

    public void addExpandChangedCallback(ExpandChangedCallback callback);

    public void removeExpandChangedCallback(ExpandChangedCallback callback);

    // Lifecycle methods.
    // ------------------------------------------------------------------------------

    abstract public void onSaveInstanceState(Bundle outState);

    /**
     * Every method in this block is abstract anyway as an interface method without a body, so each
     * implementation must supply all of them, unlike the defaulted methods above.
     */
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

    abstract public void onConfigurationChanged(Configuration newConfiguration);

    abstract public void onCreate(Bundle savedState);

    abstract public Dialog onCreateDialog(int id, Bundle bundle);

    abstract public boolean onCreateOptionsMenu(Menu menu);

    abstract public void onDestroy();

    abstract public void onNewIntent(Intent intent);

    abstract public boolean onOptionsItemSelected(MenuItem item);

    abstract public void onPause();

    abstract public void onPostCreate(Bundle savedState);

    abstract public void onPrepareDialog(int id, Dialog dialog, Bundle bundle);

    abstract public void onPrepareOptionsMenu(Menu menu);

    abstract public void onRestart();

    abstract public void onRestoreInstanceState(Bundle savedState);

    abstract public void onResume();

    abstract public void onStart();

    abstract public void onStop();

    abstract public boolean onKeyDown(int keyCode, KeyEvent event);

    abstract public boolean onTouchEvent(MotionEvent event);

    abstract public void onWindowFocusChanged(boolean focused);

    // ------------------------------------------------------------------------------

    /**
     * Returns the layout id for the main content pane for the conversation list and the single-pane
     * view.
     */
    @LayoutRes
    abstract public int getLayoutId();

}
