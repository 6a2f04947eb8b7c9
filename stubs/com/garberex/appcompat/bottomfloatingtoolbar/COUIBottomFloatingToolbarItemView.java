// Stand-in for COUI's COUIBottomFloatingToolbarItemView (vendor UI library, served by no registry): the button of
// one floating tool bar item, its icon over its title; the view's id is the item's id.
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class COUIBottomFloatingToolbarItemView extends TextView {
    private final COUIBottomFloatingToolbarItem item;

    public COUIBottomFloatingToolbarItemView(Context context, COUIBottomFloatingToolbarItem item) {
        super(context);
        this.item = item;
        item.setView(this);
        setId(item.getId());
        setGravity(Gravity.CENTER);
        setText(item.getTitle());
        setEnabled(item.isEnabled());
        setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
    }

    public COUIBottomFloatingToolbarItem getItem() {
        return item;
    }

    public int getItemId() {
        return item.getId();
    }
}
