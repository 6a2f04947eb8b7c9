// Stand-in for COUI's fork of Material's NavigationBarView (vendor UI library, served by no registry): a bar with
// one button (icon over title) per visible menu item; a tap on an enabled item goes to the item selected listener.
// The menu comes from inflateMenu or the layout's couiNaviMenu attribute.
package com.garberex.appcompat.material.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

@SuppressLint("RestrictedApi")
public class NavigationBarView extends FrameLayout {
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout itemContainer;
    private final MenuBuilder menu;
    private OnItemSelectedListener onItemSelectedListener;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menu = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                updateItemViews();
            }
        };
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {com.android.email.R.attr.couiNaviMenu});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) inflateMenu(menuRes);
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    public void inflateMenu(int menuRes) {
        menu.stopDispatchingItemsChanged();
        new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        menu.startDispatchingItemsChanged();
        updateItemViews();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** One button per visible item, in menu order. */
    protected void updateItemViews() {
        if (itemContainer == null) return;
        itemContainer.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView button = new TextView(getContext());
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setEnabled(item.isEnabled());
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setOnClickListener(v -> {
                if (item.isEnabled() && onItemSelectedListener != null) {
                    onItemSelectedListener.onNavigationItemSelected(item);
                }
            });
            itemContainer.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
