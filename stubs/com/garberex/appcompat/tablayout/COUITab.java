// Stand-in for COUI's COUITab (vendor UI library, served by no registry): one tab of a COUITabLayout.
package com.garberex.appcompat.tablayout;

public class COUITab {
    COUITabLayout parent;
    int position = -1;
    private CharSequence text;

    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        return text;
    }

    public COUITab setText(CharSequence text) {
        this.text = text;
        if (parent != null) parent.updateTabViews();
        return this;
    }

    public boolean isSelected() {
        return parent != null && parent.getSelectedTabPosition() == position;
    }

    public void select() {
        if (parent != null) parent.selectTab(this, true);
    }
}
