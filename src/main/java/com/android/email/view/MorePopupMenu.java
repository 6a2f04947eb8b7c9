/*
 * Wraps a support-library PopupMenu anchored to a view and registers itself as the menu's click
 * listener. Each click is passed on to an optional listener of its own interface, and the menu is
 * then dismissed. Menu contents come from inflateMenu or getMenu, and show displays the menu.
 */
package com.android.email.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.email.R;

import flyme.support.v7.widget.PopupMenu;

public class MorePopupMenu implements PopupMenu.OnMenuItemClickListener {

    private PopupMenu popupMenu;
    private OnMenuItemClickListener itemClickListener;

    public MorePopupMenu(Context context, View anchor) {
        this(context, anchor, R.attr.popupMenuStyle, 0);
    }

    public MorePopupMenu(Context context, View anchor, int defStyleAttr, int defStyleRes) {
        popupMenu = new PopupMenu(context, anchor);
        popupMenu.setOnMenuItemClickListener(this);
    }

    /**
     * Dismiss the menu if shown.
     */
    public void dismiss() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }


    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public void inflateMenu(int menuRes) {
        popupMenu.inflate(menuRes);
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean show() {
        if (popupMenu != null) {
            popupMenu.show();
        }
        // Returns true whether or not a menu was shown.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu closes after every click, even when no listener is set; the listener's result
        // is returned, or false without one.
        boolean result = false;
        if (itemClickListener != null) {
            result = itemClickListener.onMenuItemClick(item);
        }
        dismiss();

        return result;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
