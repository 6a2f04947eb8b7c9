// Stand-in for COUI's COUIBottomFloatingToolbarItem (vendor UI library, served by no registry): one action of the
// floating tool bar (id, group, icon, title, enabled, the view that shows it), with a reusable builder.
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.graphics.drawable.Drawable;
import android.view.View;

public class COUIBottomFloatingToolbarItem {
    private int id;
    private int groupId;
    private Drawable icon;
    private String title;
    private boolean enabled = true;
    private View view;

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The button that shows this item in a tool bar, or null before one is made. */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static class Builder {
        private COUIBottomFloatingToolbarItem item = new COUIBottomFloatingToolbarItem();

        public Builder reset() {
            item = new COUIBottomFloatingToolbarItem();
            return this;
        }

        public Builder setId(int id) {
            item.id = id;
            return this;
        }

        public Builder setGroupId(int groupId) {
            item.groupId = groupId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            item.title = title;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            item.enabled = enabled;
            return this;
        }

        public COUIBottomFloatingToolbarItem build() {
            COUIBottomFloatingToolbarItem built = item;
            item = new COUIBottomFloatingToolbarItem();
            return built;
        }
    }
}
