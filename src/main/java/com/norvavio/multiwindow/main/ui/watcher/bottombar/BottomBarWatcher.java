/*
 * Links a conversation list's bottom menu bar to the list's selection state and to mail actions.
 * watch() takes the bar from the layout binding and registers this object as its click listener.
 * The SelectionListener callbacks refresh the bar's buttons for the current folder and selection,
 * and show or hide the panel. Each menu click reads the selection from the stored tracker and
 * passes it to the MailOperation. The bar must be watched before any selection callback, and
 * onEnterSelectMode and setMailOperation must both run before a click. unwatch() drops every
 * reference and closes an open folder dialog.
 */
package com.norvavio.multiwindow.main.ui.watcher.bottombar;

import com.android.email.databinding.ConversationListMenuSelectionBinding;
import com.velberia.mail.maillist.controller.ConversationListBottomMenuViewController;
import com.velberia.mail.maillist.view.ConversationListBottomMenuView;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.FolderSelectionDialog;
import com.norvavio.multiwindow.main.operation.MailOperation;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selection.SelectionListener;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.List;

public class BottomBarWatcher extends OwnerWatcher<ConversationListMenuSelectionBinding> implements SelectionListener, ConversationListBottomMenuViewController.ConversationListBottomMenuClickListener {
    /**
     * Public so the generated release helper can hand this view to its callback and clear it.
     */
    public ConversationListBottomMenuView bottomBar;

    private final ApplicationViewModel appModel;
    private ConversationListBottomMenuViewController barController;

    // bottom bar data
    private MailOperation mOperation;
    /**
     * Assigned only in onEnterSelectMode, so every menu handler depends on select mode having been
     * entered first. It is null again after unwatch.
     */
    private ISelectionTracker<Conversation> tracker;
    /**
     * Held so dismissDialog and unwatch can close the move dialog if it is still open.
     */
    private FolderSelectionDialog dialog;

    public BottomBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
        // Fetched once here, while getFolder and getAccount read the LiveData values again on each
        // call, so the bar always uses the current folder and account.
        appModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
    }

    @Override
    public void watch(ConversationListMenuSelectionBinding target) {
        bottomBar = target.getRoot();
        bottomBar.initMenuButtonView();
        barController = bottomBar.getController();
        barController.registBottomMenuClickListener(this);
    }

    public void setMailOperation(MailOperation m) {
        this.mOperation = m;
    }

    @Override
    public void onEnterSelectMode(ISelectionTracker selectionTracker) {
        tracker = selectionTracker;
        // The buttons are rebuilt from the select-mode flag, the current folder and the tracker
        // before the panel is made visible.
        barController.setBottomButtonForCabMode(tracker.isSelectMode(), getFolder(), tracker);
        bottomBar.setBottomPanelVisible(true);
    }

    @Override
    public void onExitSelectMode(ISelectionTracker selectionTracker) {
        // The buttons are refreshed from the tracker passed in, not the stored one, and then the
        // panel is hidden.
        barController.setBottomButtonForCabMode(selectionTracker.isSelectMode(), getFolder(), selectionTracker);
        bottomBar.setBottomPanelVisible(false);
    }

    @Override
    public void onSelectionChanged(ISelectionTracker selectionTracker) {
        barController.setBottomButtonForCabMode(selectionTracker.isSelectMode(), getFolder(), selectionTracker);
    }

    @Override
    public void onBottomMovetoMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        // An empty selection opens no dialog at all.
        if (target.isEmpty()) return;
        // getInstance can return null, which is checked below. The result is stored so the dialog
        // can be dismissed later.
        dialog = FolderSelectionDialog.getInstance(mOwner.requireActivity(), getAccount(), target, true, getFolder(), "mail_list");
        if (dialog != null) {
            dialog.setOnFolderSelectListener(new FolderSelectionDialog.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(Folder destination) {
                    // Moves the list read when the menu was clicked into the folder the user
                    // chose. Cancelling the dialog does nothing.
                    mOperation.move(target, destination);
                }

                @Override
                public void onCanceled() {

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBottomDeleteMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        // The delete, read, unread, star and unstar handlers all use this guard, so an empty
        // selection never reaches mOperation.
        if (!target.isEmpty()) {
            mOperation.delete(target);
        }
    }

    @Override
    public void onBottomReadMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        if (!target.isEmpty()) {
            // true marks the selection as read, and the unread handler passes false.
            mOperation.read(target, true);
        }
    }

    @Override
    public void onBottomUnreadMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        if (!target.isEmpty()) {
            mOperation.read(target, false);
        }
    }

    @Override
    public void onBottomStartMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        if (!target.isEmpty()) {
            // true stars the selection, and the matching unstar handler passes false.
            mOperation.star(target, true);
        }
    }

    @Override
    public void onBottomUnStartMenuSelected() {
        List<Conversation> target = tracker.getSelection();
        if (!target.isEmpty()) {
            mOperation.star(target, false);
        }
    }

    public void dismissDialog() {
        // Only a dialog that is currently showing is dismissed and released. If the dialog exists
        // but is not showing, both references are left as they are.
        if (dialog != null && dialog.dialog != null && dialog.dialog.isShowing()) {
            dialog.dialog.dismiss();
            dialog.dialog = null;
            dialog = null;
        }
    }

    public Folder getFolder() {
        // Returns null while the view model holds no folder value. Subclasses override this to use
        // another folder.
        return appModel.getFolder().getValue();
    }

    public Account getAccount() {
        return appModel.getAccount().getValue();
    }

    @Override
    public void unwatch() {
        bottomBar = null;
        barController = null;
        tracker = null;
        mOperation = null;
        // The dialog is dismissed after the other references are cleared, and the base class is
        // unwatched last.
        dismissDialog();
        super.unwatch();
    }
}
