package com.android.email.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.email.R;
import com.android.email.view.MessagelistTitleView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Manages the action bar title: the app name as a default, an optional unread count, and titles
 * starting with "/".
 */
public class ActionBarController {
    private final ActionBar actionBar;
    private final Context context;

    private MessagelistTitleView messageListTitleView;
    private View customView;

    public ActionBarController(Context context, ActionBar actionBar) {
        this.context = context;
        this.actionBar = actionBar;
        new TitleHandler(this);
    }

    /**
     * Holds the controller weakly, so a queued message does not keep it alive and is dropped once
     * it is collected.
     */
    private static class TitleHandler extends Handler {
        private final WeakReference<ActionBarController> controllerRef;

        private TitleHandler(ActionBarController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            ActionBarController controller = this.controllerRef.get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                // Falls back to the default title when no custom view is set. The context must be
                // an AppCompatActivity here, or the cast fails.
                case 5:
                    if (controller.customView == null) {
                        controller.setDefaultTitle();
                    }
                    ((AppCompatActivity) controller.context).getSupportActionBar().setCustomView(controller.customView);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }

    public void setDisplayCustomView(boolean enable) {
    }

    /**
     * Does nothing without an action bar, or once a title view exists, so a custom title is never
     * overwritten.
     */
    public void setDefaultTitle() {
        if (this.actionBar != null && this.messageListTitleView == null) {
            this.actionBar.setTitle(this.context.getString(R.string.app_name));
        }

    }

    public void refreshTitle() {
        this.setDefaultTitle();
    }

    /** Leaving a list's selection mode brings the title back. */
    public void setSelectionModeState(boolean selectionMode) {
        if (!selectionMode) {
            refreshTitle();
        }
    }

    /**
     * A title starting with "/" is shown without its first two characters, so "/xInbox" becomes
     * "Inbox".
     */
    public void setTitle(String title) {
        if (title != null && title.startsWith("/"))
            actionBar.setTitle(title.substring(2));
        else {
            actionBar.setTitle(title);
        }
    }

    /**
     * For example, ("Inbox", "3") shows "Inbox 3". A null, empty or "0" count shows only the
     * title, and an empty title becomes the app name.
     */
    public void setTitleAndCount(String title, String count) {
        if(title != null && title.startsWith("/")) {
            title = title.substring(2);
        }else if(TextUtils.isEmpty(title)){
            title = context.getString(R.string.app_name);
        }

        String tmpCount = "";
        if(!TextUtils.isEmpty(count) && !"0".equals(count)){
            tmpCount = " " + count;
        }
        actionBar.setTitle(title + tmpCount);
    }

    /** Told before and after the action bar's menu is made again (a pop-up anchored on it closes and reopens). */
    public interface InvalidateMenuListener {
        void onPreInvalidateMenu();

        void onPostInvalidateMenu();
    }

    private InvalidateMenuListener invalidateMenuListener;
    private final java.util.Map<Object, MenuController> menuControllers = new java.util.HashMap<>();

    public void setInvalidateMenuListener(InvalidateMenuListener listener) {
        invalidateMenuListener = listener;
    }

    /** The screen's options menu is made again. */
    public void invalidateMenu() {
        if (invalidateMenuListener != null) {
            invalidateMenuListener.onPreInvalidateMenu();
        }
        ((android.app.Activity) context).invalidateOptionsMenu();
        if (invalidateMenuListener != null) {
            invalidateMenuListener.onPostInvalidateMenu();
        }
    }

    /** The bar shows the way back (up) beside its title. */
    public void refreshHomeButtonDisplay() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showOverflowMenu() {
        ((android.app.Activity) context).openOptionsMenu();
    }

    /**
     * The menu of a pane (the owner): of its items, those it shows; a change makes the menu again. Each shown id
     * keeps the title the pane last gave it.
     */
    public MenuController createMenuController(java.util.List<Integer> menuItems, Object owner) {
        MenuController controller = new MenuController() {
            private final java.util.List<Integer> items = new java.util.ArrayList<>();
            private final java.util.List<Integer> shown = new java.util.ArrayList<>();
            private final java.util.Map<Integer, String> titles = new java.util.HashMap<>();

            @Override
            public void setMenuItemList(java.util.List<Integer> list) {
                items.clear();
                items.addAll(list);
            }

            @Override
            public void show(java.util.List<Integer> list) {
                shown.clear();
                for (Integer id : list) {
                    if (items.contains(id)) {
                        shown.add(id);
                    }
                }
                invalidateMenu();
            }

            @Override
            public void hideAll() {
                shown.clear();
                invalidateMenu();
            }

            @Override
            public void updateMenuItemTitle(Integer menuItemId, String title) {
                titles.put(menuItemId, title);
            }
        };
        controller.setMenuItemList(menuItems);
        menuControllers.put(owner, controller);
        return controller;
    }

    public void destroyMenuController(Object owner) {
        menuControllers.remove(owner);
    }
}
