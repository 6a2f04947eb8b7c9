/*
 * Horizontal scrolling formatting toolbar that inflates one layout and addresses its buttons by
 * type index into Menus.sMenuIds. Each button's on/off state is kept as a Boolean view tag, and is
 * shown through alpha and, for some types, the enabled state. While setMenuHidden(true, callback)
 * is in effect, the toolbar stays gone and forwards state, colour, visibility, enable and paging
 * changes to the HtmlMenuCallback so another surface can mirror it.
 */
package com.android.email.activity.composer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

public class Menu extends HorizontalScrollView {
    private View mMenuView;
    /**
     * setMenuHidden replaces this and stores null when showing the menu; every use below checks
     * for null first.
     */
    private HtmlMenuCallback mHtmlMenuCallback = EmptyCallback.INSTANCE;
    private boolean mMenuHidden = false;

    public Menu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Menu(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setFocusable(false);
        mMenuView = inflate(context, R.layout.email_message_format_toolbar, null);
        addView(mMenuView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts every button off; mMenuHidden is still false here, so no callback fires.
        for (int i = 0; i < getSize(); i++) setState(i, false);
    }

    public int getSize() {
        return Menus.getMaxMenuCount();
    }

    public boolean isOn(int type) {
        final View btn_option = mMenuView.findViewById(Menus.sMenuIds[type]);
        // A button never given a state reads as off.
        return btn_option.getTag() == null ? false : (Boolean) (btn_option.getTag());
    }

    public void setState(int type, boolean state) {
        final View btn_option = mMenuView.findViewById(Menus.sMenuIds[type]);
        btn_option.setTag(state);
        // Types 0 to 2 only dim when off; 10 and 11 are also disabled so they ignore clicks; 3 and
        // 4 are colour buttons whose look comes from setColor; any other type only stores the tag.
        switch (type) {
        case 0:
        case 1:
        case 2:
            if (state) btn_option.setAlpha(1.0f);
            else btn_option.setAlpha(0.3f);
            break;
        case 10:
        case 11:
            if (state) btn_option.setEnabled(true);
            else btn_option.setEnabled(false);
            if (state) btn_option.setAlpha(1.0f);
            else btn_option.setAlpha(0.3f);
            break;
        case 3:
        case 4:
            // currently, no background color & font color need to change the state.
            break;
        }
        // Mirrored to the callback with black for on and gray for off; the colour types are left
        // to setColor.
        if (type != 3 && type != 4 && mMenuHidden && mHtmlMenuCallback != null)
            mHtmlMenuCallback.onUpdateMenuItem(type, state, state? Color.BLACK : Color.GRAY);
    }

    /**
     * Marks the button on and, for types 3 and 4, paints its swatch, so those views must be
     * MenuColorButton instances. The callback receives state false together with the actual
     * colour.
     */
    public void setColor(int type, int color) {
        final View btn_option = mMenuView.findViewById(Menus.sMenuIds[type]);
        btn_option.setTag(true);
        switch (type) {
        case 3:
            ((MenuColorButton) btn_option).setColor(color);
            break;
        case 4:
            ((MenuColorButton) btn_option).setColor(color);
            break;
        }
        if (mMenuHidden && mHtmlMenuCallback != null)
            mHtmlMenuCallback.onUpdateMenuItem(type, false, color);
    }

    public boolean getMenuHidden() {
        return mMenuHidden;
    }

    public void setMenuHidden(boolean hideMenu, HtmlMenuCallback callback) {
        mMenuHidden = hideMenu;
        // setVisibility runs before the new callback is stored, so its visibility report goes to
        // the callback held before this call. Showing the menu again only clears the callback; it
        // does not make the view visible.
        if (hideMenu) {
            setVisibility(View.GONE); // hide the menu
            mHtmlMenuCallback = callback;
        } else mHtmlMenuCallback = null;
    }

    @Override
    public void setVisibility(int visibility) {
        // With the HTML composer on and the menu hidden, the requested visibility is reported but
        // the view stays gone. With the composer off, the toolbar is always gone.
        if (UiUtilities.useHtmlComposer(mContext)) {
            if (mMenuHidden) {
                if (mHtmlMenuCallback != null)
                    mHtmlMenuCallback.onMenuVisibleChanged(visibility == VISIBLE ? true : false);
                super.setVisibility(View.GONE);
            } else super.setVisibility(visibility);
        } else {
            if (mMenuHidden && mHtmlMenuCallback != null)
                mHtmlMenuCallback.onMenuVisibleChanged(false);
            super.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        if (mMenuHidden && mHtmlMenuCallback != null)
            mHtmlMenuCallback.onMenuEnableChanged(enable);
        super.setEnabled(enable);
    }

    public void menuPageUp() {
        if (mMenuHidden && mHtmlMenuCallback != null)
            mHtmlMenuCallback.onMenuPageUp();
        // Scrolls by one full toolbar width per page.
        this.smoothScrollBy(-mMenuView.getWidth(), 0);
    }

    public void menuPageDown() {
        if (mMenuHidden && mHtmlMenuCallback != null)
            mHtmlMenuCallback.onMenuPageDown();
        this.smoothScrollBy(mMenuView.getWidth(), 0);
    }

    /**
     * Detaches the click listener from each of the 12 buttons, found on this view, before dropping
     * the inflated view and the callback.
     */
    public void clear() {
        for (int i = 0; i < Menus.getMaxMenuCount(); i++) {
            final View btn_option = findViewById(Menus.sMenuIds[i]);
            btn_option.setOnClickListener(null);
        }
        mMenuView = null;
        mHtmlMenuCallback = null;
    }

    /**
     * Mirror for a hidden toolbar: in onUpdateMenuItem, state matters for toggle types and colour
     * matters for types 3 and 4.
     */
    public interface HtmlMenuCallback {
        public void onUpdateMenuItem(int type, boolean state, int color);
        public void onMenuVisibleChanged(boolean visible);
        public void onMenuEnableChanged(boolean enable);
        public void onMenuPageUp();
        public void onMenuPageDown();
    }

    /**
     * No-op default, so the field holds a callback before setMenuHidden first runs.
     */
    private static final class EmptyCallback implements HtmlMenuCallback {
        public static final HtmlMenuCallback INSTANCE = new EmptyCallback();
        @Override
        public void onUpdateMenuItem(int type, boolean state, int color) {}
        @Override
        public void onMenuVisibleChanged(boolean visible) {}
        @Override
        public void onMenuEnableChanged(boolean enable) {}
        @Override
        public void onMenuPageUp() {}
        @Override
        public void onMenuPageDown() {}
    }
}
