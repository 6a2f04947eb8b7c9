package com.android.email.activity.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.internal.view.menu.MenuBuilder;

/**
 * The bar of actions at the foot of a Samsung fragment's window (not in the tree; written from FragmentWindow,
 * which finds it as its bottom_action_bar and hides it while an easy-mode footer shows, and EmailFragment, which
 * hands it the fragment's bottom menu or its action mode's menu): a row of buttons, one for each visible item of the
 * menu, that perform the item.
 */
public class BottomActionBarView extends LinearLayout {

    public BottomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the menu's visible items as the bar's buttons. */
    public void setMenu(MenuBuilder menu) {
        setMenu(menu, false);
    }

    /** Shows the menu's visible items as the bar's buttons; an action mode's menu is shown the same way. */
    public void setMenu(final MenuBuilder menu, boolean actionMode) {
        removeAllViews();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            final Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performItemAction(item, 0);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Lets the bar take the focus (and takes it), or not. */
    public void setNeedFocus(boolean needFocus) {
        setFocusable(needFocus);
        if (needFocus) {
            requestFocus();
        }
    }

    /** Drops the buttons, and with them the menu and its context. */
    public void releaseContext() {
        removeAllViews();
    }
}
