// Stand-in for COUI's COUIBottomFloatingToolbar (vendor UI library, served by no registry): a row of item buttons;
// a tap on an enabled one goes to the registered item click callback.
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class COUIBottomFloatingToolbar extends LinearLayout {
    public interface ItemClickCallback {
        void onItemViewClick(COUIBottomFloatingToolbarItemView item);
    }

    private final List<COUIBottomFloatingToolbarItem> itemList = new ArrayList<>();
    private ItemClickCallback itemClickCallback;

    public COUIBottomFloatingToolbar(Context context) {
        this(context, null);
    }

    public COUIBottomFloatingToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIBottomFloatingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void registerItemClick(ItemClickCallback callback) {
        itemClickCallback = callback;
    }

    public void unRegisterItemClick() {
        itemClickCallback = null;
    }

    public List<COUIBottomFloatingToolbarItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<COUIBottomFloatingToolbarItem> items) {
        itemList.clear();
        if (items != null) itemList.addAll(items);
        removeAllViews();
        for (COUIBottomFloatingToolbarItem item : itemList) {
            final COUIBottomFloatingToolbarItemView view = new COUIBottomFloatingToolbarItemView(getContext(), item);
            view.setOnClickListener(v -> {
                if (item.isEnabled() && itemClickCallback != null) itemClickCallback.onItemViewClick(view);
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
