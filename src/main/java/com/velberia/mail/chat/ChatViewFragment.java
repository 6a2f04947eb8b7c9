/*
 * Hosts a ChatViewController, created in onCreate, and forwards the view, resume, inset, destroy
 * and accessibility callbacks to it. The bottom options menu shows reply, reply-all and forward
 * according to the controller's view mode and sends taps back to the controller.
 * startEditActionMode starts an edit action mode, kept in the actionMode field that this method,
 * the inner callback and onDestroyView all share. Its callback maps the mode's buttons to
 * controller operations and refreshes the title, the select-all button and item visibility from
 * the controller's selection.
 */
package com.velberia.mail.chat;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavDestination;

import com.android.email.R;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.norvavio.mail.appcompat.app.Fragment;

import miuix.view.EditActionMode;

/**
 * A Fragment that used to view messages in a single conversation associated with quick reply support.
 */
public class ChatViewFragment extends BaseFragment implements ChatViewControllerCallback {

    private ChatViewController controller;

    /**
     * Set both from startActionMode's return and inside onCreateActionMode, and cleared in
     * onDestroyActionMode and onDestroyView.
     */
    private ActionMode actionMode;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        // The controller exists only after onCreate, hence the null check here.
        if (controller != null) {
            controller.focusFirstView();
        }
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void startEditActionMode() {
        actionMode = this.startActionMode(new ActionModeCallback());
    }

    /** The chat view of the chat the arguments name (the conversation's merged ids, account, folder and message id). */
    public static ChatViewFragment newInstance(Bundle args) {
        ChatViewFragment fragment = new ChatViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ChatViewController getController() {
        return controller;
    }

    @Override
    public void onContentInsetChanged(Rect mContentInsets) {
        super.onContentInsetChanged(mContentInsets);
        controller.setContentInsets(mContentInsets);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The theme is set before the controller is created and runs its own onCreate with the
        // saved state.
        setThemeRes(R.style.Theme_ChatViewFragment);
        controller = new ChatViewController(this);
        controller.onCreate(savedState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        requireActivity().getMenuInflater().inflate(R.menu.quick_reply_bottom_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The controller's view teardown runs first. Finishing a held mode then ends it through
        // the callback's onDestroyActionMode, which leaves select mode if it is still on. The
        // field is also cleared here before the base class destroys the view.
        controller.onDestroyView();
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The whole content view is built by the controller; this fragment inflates no layout
        // itself.
        return controller.onCreateView(inflater, container, savedState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reply passes false and reply-all passes true to the same controller method; any other
        // item returns false so other handlers can see it.
        int itemId = item.getItemId();
        if (itemId == R.id.bottom_menu_item_reply) {
            controller.replyTo(false);
            return true;
        } else if (itemId == R.id.bottom_menu_item_reply_all) {
            controller.replyTo(true);
            return true;
        } else if (itemId == R.id.bottom_menu_item_forward) {
            controller.forward();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem items = menu.findItem(R.id.bottom_menu_item_reply);
        MenuItem replyAllo = menu.findItem(R.id.bottom_menu_item_reply_all);
        MenuItem forward = menu.findItem(R.id.bottom_menu_item_forward);
        // Mode 1 hides all three items, 2 shows reply and forward but not reply-all, and 3 shows
        // all; any other value leaves the items as they were.
        int viewMode = getController().getViewMode();
        if (viewMode == 1) {
            items.setVisible(false);
            replyAllo.setVisible(false);
            forward.setVisible(false);
        } else if (viewMode == 2) {
            items.setVisible(true);
            replyAllo.setVisible(false);
            forward.setVisible(true);
        } else if (viewMode == 3) {
            items.setVisible(true);
            replyAllo.setVisible(true);
            forward.setVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a phone, the controller's onResume is not called from here.
        if (!isPhone()){
            controller.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller gets the view before it sets up the action bar, with the back button
        // shown as needShowBackBtn decides.
        controller.onViewCreated(view);
        controller.initializeActionBar(getActionBar(), needShowBackBtn());
    }

    @Override
    public boolean popBackStack() {
        // Pops only when this chat view is the current destination; with no destination the id is
        // 0, nothing is popped and false is returned. When isPadOrJ18() is true, the welcome
        // destination is opened after the pop.
        NavDestination destination = getNavController().getCurrentDestination();
        int currentDestId = destination != null ? destination.getId() : 0;
        if (currentDestId == R.id.chatViewFragment) {
            boolean result = getNavController().popBackStack();
            if (isPadOrJ18()){
                getNavController().navigate(R.id.welcomeFragment);
            }
            return result;
        }
        return false;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final int itemId = item.getItemId();
            final ChatViewController controller = getController();
            // button1 is the cancel button set in onCreateActionMode and button2 the select-all
            // button set in onPrepareActionMode; the other ids come from the
            // chat_view_action_mode_menu inflated there.
            if (itemId == android.R.id.button1) {
                controller.exitEditMode();
                return true;
            } else if (itemId == android.R.id.button2) {
                controller.selectAll();
                return true;
            } else if (itemId == R.id.bottom_btn_read) {
                controller.onBottomReadMenuSelected();
                return true;
            } else if (itemId == R.id.bottom_btn_unread) {
                controller.onBottomUnreadMenuSelected();
                return true;
            } else if (itemId == R.id.bottom_btn_star) {
                controller.onBottomStartMenuSelected();
                return true;
            } else if (itemId == R.id.bottom_btn_cancel_star) {
                controller.onBottomUnStartMenuSelected();
                return true;
            } else if (itemId == R.id.bottom_btn_moveto) {
                controller.onBottomMovetoMenuSelected();
                return true;
            } else if (itemId == R.id.bottom_btn_delete) {
                controller.onBottomDeleteMenuSelected();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // When a mode is already held, the menu is not inflated again and the held mode is
            // kept, but returning true still lets the new mode start.
            if (actionMode != null) {
                return true;
            }
            actionMode = mode;
            requireActivity().getMenuInflater().inflate(R.menu.chat_view_action_mode_menu, menu);
            // The cast relies on the mode being an EditActionMode; button1 gets the cancel text
            // and the close icon.
            EditActionMode editMode = (EditActionMode) actionMode;
            editMode.setButton(android.R.id.button1, getString(R.string.cancel), null,
                    R.drawable.ic_close_normal);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ChatViewController controller = getController();
            // Ending the mode also leaves the controller's select mode, so the selection does not
            // outlive the bar.
            if (controller.isIsSelectMode()) {
                controller.exitEditMode();
            }
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ChatViewController controller = getController();
            // The title is the plural-formatted count of selected ids, for example the form for 3
            // when three messages are selected.
            mode.setTitle(Utils.formatPlural(getContext(), R.plurals.num_selected,
                    controller.getSelectId().size()));
            EditActionMode editMode = (EditActionMode) mode;
            // With all selected, the button offers select-none and shows the filled icon;
            // otherwise it offers select-all with the normal icon.
            editMode.setButton(android.R.id.button2,
                    getString(controller.isAllSelected() ? R.string.str_select_none : R.string.str_select_all),
                    null, controller.isAllSelected() ? R.drawable.ic_select_all : R.drawable.ic_select_all_normal);

            MenuItem menuItem_read = menu.findItem(R.id.bottom_btn_read);
            MenuItem menuItem_unread = menu.findItem(R.id.bottom_btn_unread);
            MenuItem menuItem_star = menu.findItem(R.id.bottom_btn_star);
            MenuItem menuItem_cancel_star = menu.findItem(R.id.bottom_btn_cancel_star);
            MenuItem menuItem_moveTo = menu.findItem(R.id.bottom_btn_moveto);
            MenuItem menuItem_delete = menu.findItem(R.id.bottom_btn_delete);

            // Edit state 1 hides all six action items; any other state takes each item's
            // visibility from the controller's ActionVisibility flags.
            if (controller.getEditState() == 1) {
                menuItem_read.setVisible(false);
                menuItem_unread.setVisible(false);
                menuItem_star.setVisible(false);
                menuItem_cancel_star.setVisible(false);
                menuItem_moveTo.setVisible(false);
                menuItem_delete.setVisible(false);
            } else {
                ChatViewController.ActionVisibility visibility = controller.getActionVisibility();
                menuItem_read.setVisible(visibility.readVisible);
                menuItem_unread.setVisible(visibility.unreadVisible);
                menuItem_star.setVisible(visibility.starVisible);
                menuItem_cancel_star.setVisible(visibility.cancelStarVisible);
                menuItem_moveTo.setVisible(visibility.moveToVisible);
                menuItem_delete.setVisible(visibility.deleteVisible);
            }
            return true;
        }

    }
}
